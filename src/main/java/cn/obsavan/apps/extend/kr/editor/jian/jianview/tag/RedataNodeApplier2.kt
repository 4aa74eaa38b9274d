/*
 * Node callback that passes every received node, unfiltered, to the card's applyData.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node

internal class RedataNodeApplier2(private val view: JianCardDataView) : (Node) -> Unit {
    override fun invoke(it: Node) {
        view.applyData(it)
    }
}

/*
 * Callback that hands any Node it receives straight to the owner's loadData.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node

internal class LoadNodeAction(
    private val owner: JianNodeDataView
) : (Node) -> Unit {

    override fun invoke(it: Node) {
        owner.loadData(it)
    }
}

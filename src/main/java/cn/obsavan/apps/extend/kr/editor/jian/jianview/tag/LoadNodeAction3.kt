/*
 * Passes every Node it is invoked with to loadData on the owning JianNodeDataView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node

internal class LoadNodeAction3(
    private val owner: JianNodeDataView
) : (Node) -> Unit {

    override fun invoke(it: Node) {
        owner.loadData(it)
    }
}

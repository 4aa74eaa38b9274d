/*
 * Node callback that loads only ParTypeNode values into the owner and then calls scheduleUpdate.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParTypeNode

internal class LoadParTypeNode(
    private val owner: JianNodeDataView
) : (Node) -> Unit {


    override fun invoke(it: Node) {
        val l = it

        // Any other Node type is ignored, so nothing is loaded and no update is scheduled.
        if (l is ParTypeNode) {
            owner.loadData(l)
            owner.scheduleUpdate()
        }
    }
}

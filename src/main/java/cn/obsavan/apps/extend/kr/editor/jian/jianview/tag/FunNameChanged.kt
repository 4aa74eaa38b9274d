/*
 * Writes an edited function name into the node, then asks the view to schedule an update.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.NFunNode

internal class FunNameChanged(private val node: NFunNode,private val vg:JianNodeDataView): (String)-> Unit {
    override fun invoke(it: String) {
        node.name = it
        vg.scheduleUpdate()
    }
}

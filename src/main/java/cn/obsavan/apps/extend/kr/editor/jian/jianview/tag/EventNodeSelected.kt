/*
 * Applies a node picked in the dialog to the event node. It copies the picked node's name and
 * parameter list, updates the label, and rebuilds the parameter views inside the container.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node

internal class EventNodeSelected(private val node: NEventNode,private val textView:TextView,private val vg:JianNodeDataView): (Node)-> Unit {
    override fun invoke(it: Node) {
        // Any other node type is ignored, so the node and its views stay unchanged.
        if(it !is NEventNode)return
        node.name = it.name
        node.pars.clear()
        node.pars.addAll(it.pars)
        textView.text = it.name
        // keep the first 4 and the last 4 children, drop the old parameter views between them
        while (vg.childCount>8){
            vg.removeViewAt(4)
        }
        // Insertion starts at 4, so the new parameter views fill the slot that the loop just
        // emptied, in their list order.
        var index = 4
        for (par in it.pars){
            vg.addView(vg.createTag(par,false),index++)
        }
    }

}

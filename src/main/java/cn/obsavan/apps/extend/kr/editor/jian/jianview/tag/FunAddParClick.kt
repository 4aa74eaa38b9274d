/*
 * Appends a generic parameter tag just before the last 7 children of the function view. Every
 * parameter after the first gets a comma label in front of it, and each new tag gets the
 * long-press move and delete menu.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode

internal class FunAddParClick(private val vg:JianNodeDataView,private val addButton:TextView): (View) -> Unit {
    override fun invoke(it: View) {
        // len counts the parameter views plus the separator views, taken as everything beyond 11
        // children; it is read before the comma is added.
        var len = vg.childCount - 11
        if(len>0){
            // a separator goes in front of every parameter after the first
            vg.addView(vg.createLabel(",", 0, "", 0, false),vg.childCount-7)
            if(len>1)
                // For example, with two parameters and one comma, childCount is 14, so len is 3
                // and (3+1)/2 gives 2, naming the new parameter 参数2; the first parameter gets len
                // 0.
                len = (len + 1) / 2
        }
        val parView = vg.createTag(ParNode("参数$len",ParTypeNode("通用")), false)
        vg.addView(parView,vg.childCount-7)
        with(vg) { parView.setOnLongClickRecursive(FunItemMenuClickAlt(vg, parView)) }
        addButton.requestLayout()
    }
}

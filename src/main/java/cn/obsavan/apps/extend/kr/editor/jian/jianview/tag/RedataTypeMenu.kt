/*
 * Handles a pick from the type menu by writing a value into the TypeProp node and its label, or by
 * opening a file picker.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.Node
import p1.TypeProp

/**
 * Type menu: 0-1 preset types, 2 linear panel, 3 plugin, 4 pick a file.
 */
internal class RedataTypeMenu(private val obj: Node, private val types: List<String>, private val thisApply: TextView, private val view: JianCardDataView, private val x: Float, private val y: Float) : (Int) -> Unit {
    override fun invoke(i1: Int) {
            // For 0 and 1, the entry's own string is stored and the label reads it back from the
            // node.
            if(i1 in 0..1){
                (obj as TypeProp).setValue(types[i1])
                thisApply.text = (obj as TypeProp).value
            } else if(i1==2){
                val f1=(obj as TypeProp)
                f1.setValue("线性面板")
                thisApply.text = "线性面板"
            } else if(i1==3){
                // The label uses the string resource, while the node stores the fixed literal.
                thisApply.text= App.getString2(R.string.插件)
                (obj as TypeProp).setValue("插件")
            } else if(i1==4){
                // Both writes wait for RedataPickedPath; indexes above 4 do nothing.
                view.jianCtx!!.pickFile(x, y, "jian",false,
                    RedataPickedPath(thisApply, obj)
                )
            }
    }
}

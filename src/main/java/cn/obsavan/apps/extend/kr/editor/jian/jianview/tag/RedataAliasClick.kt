/*
 * Click handler for the alias field: when a reference is set, it opens an edit dialog that writes
 * the result back through RedataAliasSetter.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.Node
import p1.NameProp

/**
 * Edits the alias; a reference must be chosen first.
 */
internal class RedataAliasClick(private val obj: Node, private val view: JianCardDataView, private val thisApply: TextView) : (View) -> Unit {
    override fun invoke(it: View) {
        // obj must be a NameProp, or the cast throws ClassCastException.
        if((obj as NameProp).ref.isEmpty()) DiaUtils.showMessage("请先选择引用文件再修改别名！") else {
            view.showEditViewDialog(
                thisApply, RedataAliasSetter(obj, thisApply))
        }
    }
}

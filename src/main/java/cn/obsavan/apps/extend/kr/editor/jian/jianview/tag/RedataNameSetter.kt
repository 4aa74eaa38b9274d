package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.Node
import p1.NameProp

/**
 * Sets the reference and refreshes both the reference and alias texts.
 */
internal class RedataNameSetter(private val obj: Node, private val thisApply: TextView, private val view: JianCardDataView) : (String) -> Unit {
    override fun invoke(it: String) {
        obj as NameProp
        obj.setRef(it)
        thisApply.text = obj.ref
        // Alias is read after setRef, so field 3 shows it as setRef left it.
        view.getTextView(3)?.text=obj.alias
    }
}

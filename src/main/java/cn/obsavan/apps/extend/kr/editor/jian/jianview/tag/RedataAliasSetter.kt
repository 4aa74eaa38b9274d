package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import p1.JianNode
import p1.NameProp

internal class RedataAliasSetter(private val obj: JianNode, private val thisApply: TextView) : (String) -> Unit {
    override fun invoke(it: String) {
        val e = obj as NameProp
        // The node is updated before the text. Any string is stored, including an empty one.
        e.alias = it
        thisApply.setText(it)
    }
}

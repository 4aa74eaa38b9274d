package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.JianNode
import p1.TextProp

internal class RedataTextSetter(private val obj: JianNode) : (String) -> Unit {
    override fun invoke(it: String) {
        // The cast throws ClassCastException unless the node is a TextProp.
        val x = obj as TextProp
        x.text=it
    }
}

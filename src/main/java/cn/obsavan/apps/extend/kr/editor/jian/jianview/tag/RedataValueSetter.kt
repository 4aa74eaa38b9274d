package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.JianNode
import p1.ValueProp

internal class RedataValueSetter(private val obj: JianNode) : (String) -> Unit {
    /**
     * Throws ClassCastException unless the node is a ValueProp.
     */
    override fun invoke(it: String) {
        (obj as ValueProp).setValue(it)
    }
}

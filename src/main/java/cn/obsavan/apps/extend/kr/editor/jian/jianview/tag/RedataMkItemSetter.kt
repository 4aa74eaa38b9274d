package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.JianNode
import p1.MkItem

internal class RedataMkItemSetter(private val obj: JianNode) : (String) -> Unit {
    /**
     * Throws ClassCastException unless the node is an MkItem.
     */
    override fun invoke(it: String) {
        (obj as MkItem).setValue(it)
    }
}

package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import p1.JianNode
import p1.TagProp

/**
 * Sets the chosen category name on the tag and shows it.
 */
internal class RedataListSetter(private val obj: JianNode, private val ls: List<String>, private val thisApply: TextView) : (Int) -> Unit {
    /**
     * i1 must index ls. An out-of-range index throws before anything changes.
     */
    override fun invoke(i1: Int) {
        (obj as TagProp).setCategoryName(ls[i1])
        thisApply.text=ls[i1]
    }
}

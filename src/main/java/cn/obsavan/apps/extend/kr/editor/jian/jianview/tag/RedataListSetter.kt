package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.Node
import p1.TagProp

/**
 * Sets the chosen category name on the tag and shows it.
 */
internal class RedataListSetter(private val obj: Node, private val ls: List<String>, private val thisApply: TextView) : (Int) -> Unit {
    /**
     * i1 must index ls. An out-of-range index throws before anything changes.
     */
    override fun invoke(i1: Int) {
        (obj as TagProp).setCategoryName(ls[i1])
        thisApply.text=ls[i1]
    }
}

/*
 * Writes an edited alias into a NameProp node and mirrors it on the given TextView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.Node
import p1.NameProp

internal class RedataAliasSetter(private val obj: Node, private val thisApply: TextView) : (String) -> Unit {
    override fun invoke(it: String) {
        // The cast throws unless obj is a NameProp.
        val e = obj as NameProp
        e.alias = it
        thisApply.setText(it)
    }
}

package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import p1.JianNode
import p1.TypeProp

/**
 * Shows the picked path in dotted form and stores it as the type.
 */
internal class RedataPickedPath(private val thisApply: TextView, private val obj: JianNode) : (String) -> Unit {
    override fun invoke(it: String) {
        // Only the display uses dots, so a/b/c shows as a.b.c, while the stored value keeps the
        // slashes.
        thisApply.setText(it.replace("/",".", ignoreCase = false))
        (obj as TypeProp).setValue(it)
    }
}

package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.Node
import p1.TypeProp

/**
 * Shows the picked path in dotted form and stores it as the type.
 */
internal class RedataPickedPath(private val thisApply: TextView, private val obj: Node) : (String) -> Unit {
    override fun invoke(it: String) {
        // Only the display uses dots, so a/b/c shows as a.b.c, while the stored value keeps the
        // slashes.
        thisApply.setText(it.replace("/",".", ignoreCase = false))
        (obj as TypeProp).setValue(it)
    }
}

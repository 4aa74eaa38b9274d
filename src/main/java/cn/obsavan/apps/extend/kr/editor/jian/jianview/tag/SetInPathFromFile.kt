/*
 * Stores the raw string as the InNode path, while the label shows it with slashes turned into
 * dots, so a/b is shown as a.b.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView

import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.Node

internal class SetInPathFromFile(
    private val textView: TextView,
    private val obj: Node
) : (String) -> Unit {


    override fun invoke(it: String) {
        textView.text = it.replace("/", ".")
        (obj as InNode).path = it
    }
}

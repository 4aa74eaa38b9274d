/*
 * Stores an entered string as a TextProp node's text; no view is updated.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import p1.TextProp

internal class RedataTextSetter(private val obj: Node) : (String) -> Unit {
    override fun invoke(it: String) {
        val x = obj as TextProp
        x.text=it
    }
}

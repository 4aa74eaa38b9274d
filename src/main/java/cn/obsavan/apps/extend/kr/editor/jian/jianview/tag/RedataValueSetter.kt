/*
 * Stores an entered string through setValue on a ValueProp node; no view is refreshed.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import p1.ValueProp

internal class RedataValueSetter(private val obj: Node) : (String) -> Unit {
    override fun invoke(it: String) {
        (obj as ValueProp).setValue(it)
    }
}

/*
 * Stores an entered string as an MkItem node's value; other node types fail the cast.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import p1.MkItem

internal class RedataMkItemSetter(private val obj: Node) : (String) -> Unit {
    override fun invoke(it: String) {
        (obj as MkItem).setValue(it)
    }
}

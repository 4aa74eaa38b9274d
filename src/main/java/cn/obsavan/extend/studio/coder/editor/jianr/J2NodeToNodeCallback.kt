/*
 * Lets a Node callback be used where a J2Node callback is expected, passing each value through
 * unchanged.
 */
package cn.obsavan.extend.studio.coder.editor.jianr

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node

internal class J2NodeToNodeCallback(
    val callback: (Node) -> Unit
) : (J2Node) -> Unit {
    override fun invoke(it: J2Node) {
        callback.invoke(it)
    }
}

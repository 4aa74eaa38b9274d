/*
 * Turns a callback that takes any Node into one that takes a J2Node, handing each J2Node straight
 * through.
 */
package cn.nr19.jian_view.editor.jianr

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node

class J2NodeCallback(private val callback: (Node) -> Unit) : (J2Node) -> Unit {
    override fun invoke(node: J2Node) {
        callback(node)
    }
}

/*
 * Adapts a one-argument node callback to the dialog's two-argument signature by dropping the
 * second node; a null callback does nothing.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import cn.nr19.jian.token.Node

internal class NodeSelectedCallback(private val callback: ((Node) -> Unit)?) : (Node, Node?) -> Unit {
    override fun invoke(par0: Node, node: Node?) {
        callback?.invoke(par0)
    }
}

/*
 * Fits a one-node callback to the two-node selection signature, dropping the second node and doing
 * nothing when callback is null.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.nr19.jian.token.Node

class DataSelectCallback(
    private val callback: ((Node) -> Unit)?
) : (Node, Node?) -> Unit {
    override fun invoke(p1: Node, p2: Node?) {
        callback?.invoke(p1)
    }
}

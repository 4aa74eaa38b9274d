package cn.wellalix.utils.m3u8

import cn.nr19.jian.token.Node
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianERView

/**
 * Posted by JianERView.insertNodeAsync: adds a line for the node at index on the UI thread
 * (-1 puts it before the "+" button).
 */
class AddNodeTask(private val view: JianERView, private val node: Node, private val index: Int) : Runnable {
    override fun run() {
        JianERView.addNodeLine(view, node, index)
    }
}

package cn.nr19.jian_view.editor.jianr

import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.ActivityUtils

/**
 * Opens the object selector for [data] at (x, y) over the top activity; the chosen node goes to
 * [callback]. Posted by [JianEditViewContext.showObjectSelect].
 */
class ObjectSelectTask(
    private val data: Node,
    private val ctx: JianEditViewContext,
    private val x: Float,
    private val y: Float,
    private val superData: LeiNode,
    private val callback: (Node) -> Unit
) : Runnable {
    override fun run() {
        val activity = ActivityUtils.getTopActivity()
        JianObjectSelectDialog(activity, JianViewUtils.statusBarHeight, ctx).show(x, y, data, superData, 2) { node, _ ->
            callback(node)
        }
    }
}

/*
 * Shows a VarSelectDialog inside a titleless Dialog placed at given screen coordinates, then waits
 * for the picker to call back through this listener. show keeps the callback and the Dialog.
 * onSelected passes the picked node to that callback and then calls complete, which dismisses the
 * Dialog and forgets it. The callback is not cleared and is replaced by the next show.
 */
package app.jian.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import jian.JianContext

/**
 * 节点选择弹窗：在 x、y 处显示 VarSelectDialog，选中的节点交给 show 的 callback
 *
 * @param width 弹窗宽度，不大于 0 时按内容宽度
 * @param ctx 编辑环境
 */
class NodeDialogHelper(val context: Context, val width: Int, val ctx: JianContext) : VarSelectListener {

    private var dialog: Dialog? = null
    private var callback: ((Node) -> Unit)? = null

    /**
     * @param node 当前节点，有则先显示到选择路径中
     * @param leiNode 所在类
     * @param type 内容类型，交给 VarSelectDialog.setup
     */
    fun show(x: Float, y: Float, node: Node?, leiNode: LeiNode, type: Int, callback: (Node) -> Unit) {
        this.callback = callback
        val view = VarSelectDialog(context)
        view.listener = this
        view.setup(leiNode, type)
        if (node != null) view.handleNode(node)

        val dia = Dialog(context)
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dia.setContentView(view)
        // With gravity TOP or START, lp.x and lp.y count from the window's top-left corner, so x
        // and y land where given. A null window leaves the default placement.
        dia.window?.let { window ->
            window.setGravity(Gravity.TOP or Gravity.START)
            val lp = window.attributes
            lp.x = x.toInt()
            lp.y = y.toInt()
            lp.width = if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        dialog = dia
        dia.show()
    }

    override fun document(): JianContext = ctx

    override fun editorContext(): JianContext = ctx

    override fun onSelected(node: Node, parentFun: Node?) {
        // parentFun is ignored. The callback gets the node before the Dialog closes.
        callback?.invoke(node)
        complete()
    }

    override fun complete() {
        dialog?.dismiss()
        dialog = null
    }
}

/*
 * Shows a node-picker view in a dialog near a tapped point and passes each selection back to the
 * caller. The view's listener is set inside the dialog setup block. Its onSelect hands both nodes
 * to callback, complete dismisses the dialog and clears the listener, and jianContext returns the
 * editor context given at construction. After cData is loaded, the view is primed with the
 * starting node: a GFunNode or VarNode whose name has a dot is parsed as a path, and any other
 * non-null node is selected directly.
 */
package cn.nr19.jian_view.editor.jianr.selectdialog

import android.content.Context
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.VarNode
import cn.nr19.jian_view.editor.jianr.JianEditViewContext

class JianObjectSelectDialog(
    val context: Context,
    val type:Int,
    jianListListener: JianEditViewContext
){

    private val editListener = jianListListener

    fun show(
        x:Float, y:Float,
        node: Node?,
        cData: LeiNode,
        selectType:Int,
        callback:(Node,Node?)->Unit
    ) {
        // When y is more than 60 dp (in pixels) from the top, the dialog is lifted by 50 dp, so a
        // y of 200 dp becomes 150 dp while a y of 50 dp stays.
        val ny = if(y > DisplayUtils.dpToPx(60)) y- DisplayUtils.dpToPx(50) else y
        val richView = JianObjSelectView(context)
        DiaUtils.showDialogAt(richView,x,ny, DiaUtils.getPercentSize(this.type,-7), -2) { p ->
            richView.listener = object : JianObjSelectListener {
                override fun onSelect(par0: Node, node: Node?) {
                    callback.invoke(par0,node)
                }

                override fun complete() {
                    p.dismiss()
                    // Drops the view's reference to this listener, and with it the captured
                    // callback, once the dialog is gone.
                    richView.listener = null
                }

                override fun jianContext(): JianEditViewContext {
                    return this@JianObjectSelectDialog.editListener
                }

            }

            richView.showJianData(cData,selectType)

            // Dotted names are parsed as a path; plain names select the node directly
            if(node is GFunNode) {
                if (!node.name.contains(".")) {
                    richView.onNodeSelected(node)
                    // Leaves only the setup block, skipping parseCode; the dialog stays open.
                    return@showDialogAt
                }

                richView.parseCode(node.name)
            }else if(node is VarNode) {
                if (!node.name.contains(".")) {
                    richView.onNodeSelected(node)
                    return@showDialogAt
                }

                richView.parseCode(node.name)
            }else{
                // A null node leaves nothing selected by this block, so the view shows only cData.
                if(node != null){
                    richView.onNodeSelected(node)
                }
            }
        }
    }
}

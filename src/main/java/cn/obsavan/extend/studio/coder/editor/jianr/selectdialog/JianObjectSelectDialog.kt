/*
 * Opens a JianObjSelectView in a dialog placed near a screen point and fills it with the fields
 * from cData for the given type. It then preselects the node being edited. The user's choice goes
 * to the caller's callback. complete() closes the dialog and detaches the listener.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.content.Context
import cn.obsavan.extend.studio.coder.editor.jianr.JianListListener
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.dp
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.VarNode

/**
 * 选择器
 * @param context context
 */
class JianObjectSelectDialog(val context: Context, val anchorOffset: Int, val jianListListener: JianListListener) {
    /**
     * @param cData 节点字段
     * @param node 当前节点
     */
    fun show(x: Float, y: Float, node: Node?, cData: LeiNode, type:Int, callback:(Node, Node?) -> Unit) {
        // Lifts the dialog by 50dp only when y is above 60dp. For example, y = 100dp places it at
        // 50dp, while y = 40dp stays unchanged.
        var myTop = y
        if(myTop>60.dp)
            myTop-=50.dp
        val view = JianObjSelectView(context)
        DiaUtils.showDialogAt(view,x,myTop, dia_w = DiaUtils.dialogWidth(anchorOffset, -7) ,dia_h =  -2){handle->
            view.listener = object : JianObjSelectListener{
                override fun onSelected(par0: Node,node:Node?) {
                    callback.invoke(par0,node)
                }

                override val jianListListener: JianListListener
                    get() = this@JianObjectSelectDialog.jianListListener

                override fun complete() {
                    handle.dismiss()
                    // Clearing the listener stops the view from holding on to this callback and
                    // the dismissed handle.
                    view.listener = null
                }
            }
            // Data is loaded first, and only then is the current node preselected.
            view.loadJianData(cData,type)
            // A function or variable with a dotted name such as "a.b" is resolved through
            // parseAndShow. Plain names and other node types are shown directly. A null node
            // preselects nothing.
            if(node is GFunNode){
                if(!node.name.contains(".")) {
                    view.showNode(node)
                }else{
                    view.parseAndShow(node.name)
                }
            }else if(node is VarNode){
                if(!node.name.contains(".")){
                    view.showNode(node)
                }else{
                    view.parseAndShow(node.name)
                }
            }else if(node != null)
                view.showNode(node)
        }
    }
}

/*
 * Runs one of two deferred actions chosen by kind, casting its four untyped constructor arguments
 * to the types that branch needs. Kind 0 hands them to the owner's startParser2. Any other kind
 * rebuilds a GFunNode's parameters from the node view's child rows and stores it on the dialog
 * item. Arguments that do not match the kind throw on the cast.
 */
package cn.obsavan.extend.studio.mk

import android.view.View
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.ParTypeNode
import app.jian.dialog.VarSelectDialog
import functions.Action
import kotlin.jvm.internal.Ref
import app.ui.widget.LeiNodeView

class ActionTask(
    val owner:Any,
    val target:Any,
    val node:Any,
    val extra:Any,
    val kind:Int
): Action<Any> {
    override operator fun invoke(): Any {
        // The when expression is the result: kind 0 returns whatever startParser2 returns, and
        // every other kind returns a Boolean.
        return when(kind){
            0 ->{
                (owner as MKV).startParser2(
                    target as JianLeiApi,
                    node as ARRNode,
                    extra as MKV.LoadCallback
                )
            }
            else ->{
            val nodeView = owner as LeiNodeView
                val dialog = target as VarSelectDialog
                val item = node as VarSelectDialog.VarItem
                val actionRef = extra as Ref.ObjectRef<*>

                val obj = nodeView.nObj
                var treatAsCommon = true

                if (obj is GFunNode) {
                    val gFunNode = obj
                    // Parameters are cleared first so they hold only the current child rows, with
                    // no duplicates from an earlier run.
                    gFunNode.pars.clear()

                    // Child 0 is skipped; with childCount 3, only children 1 and 2 are read.
                    for (i in 1 until nodeView.childCount) {
                        val value = nodeView.getChildAt(i)?.findViewById<View>(R.id.value)

                        val x = if (value is JianNodeDataView) {
                            value
                        } else {
                            null
                        }
                        // Rows without a JianNodeDataView under R.id.value add nothing, so there
                        // can be fewer parameters than childCount - 1.
                        if (x != null) {
                            gFunNode.pars.add(x.getNodeOrDefault())
                        }
                    }
                }

                // The button is hidden whether or not the node turns out valid.
                dialog.btnParContinue.visibility = View.GONE
                if (obj is GFunNode) {
                    item.node = obj
                    item.setName(dialog.nodeLabel(obj, dialog.resolveClass(actionRef.element as ParTypeNode)))
                    treatAsCommon = false
                } else {
                    DialogUtils.showAlert("内容无效")
                }
                // Returns false after the item was updated, and true when the node was not a
                // GFunNode and the alert was shown.
                treatAsCommon
            }
        }
    }
}

/*
 * Adapts a KrJian to MkListener. Context requests go to krJian.krListener. Picking a variable
 * lists the NVarNode names from the editor's current LeiNode. Picking a function offers a fixed
 * three-item menu before handing off to KrMkFunEditUtils.editFun. Several overrides only call the
 * interface defaults.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.ECode
import cn.obsavan.extend.studio.coder.editor.jianr.JianEditViewContext
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.mk.listener.MkListener
import cn.obsavan.extend.studio.utils.KrMkFunEditUtils
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NVarNode

class KrJianListener(private val krJian: KrJian)  : MkListener{

    override fun requestText(
        x: Float,
        y: Float,
        text: String,
        callback: (str: String) -> Unit
    ) {
        getKrContext().requestText(x,y,text,callback)
    }

    override fun createJianContext(): JianEditViewContext {
        return super.createJianContext()
    }
    override fun getSelectDialog(): JianObjectSelectDialog {
        return super.getSelectDialog()
    }
    override fun getKrContext(): KrContext {
        return krJian.krListener
    }

    override fun getValue(x: Float, y: Float, callback: (str: String)->Unit) {
        super.getValue(x,y,callback)
    }


    override fun getVar(x: Float, y: Float, callback: (str: String)->Unit) {
        // Only the tree's top-level nodes are scanned; e.g. [NVarNode a, other, NVarNode b] gives
        // the menu "a", "b", and choosing index 1 passes "b" to callback.
        val leiNode = krJian.jianView.getLeiNode()
        val list = ArrayList<String>()
        for (item in leiNode.nodes) {
            if (item is NVarNode) {
                list.add(item.name)
            }
        }
        // With no variables, a toast is shown and callback is never invoked.
        if (list.size == 0) App.toast("未定义变量")
        else {
            DiaUtils.showMenu(x, y, { callback(list[it]) },*list.toArray(arrayOf<String>()))
        }
    }

    override fun getFun(x: Float, y: Float, def: String, callback: (str: String)->Unit) {
        val list = ArrayList<String>()
        list.addAll(listOf("读源码", "打开", "其它"))
        // The chosen label is passed on together with def and callback, so editFun decides what
        // each label does.
        DiaUtils.showMenu(x, y, { i -> KrMkFunEditUtils.editFun(x, y, getKrContext(), list[i], def, callback) },*list.toArray(arrayOf<String>()))
    }

    override fun getLei(): LeiNode? {
        return null
    }

    override fun editCode(def: ECode, node: LeiNode?, callback: (code: ECode)->Unit) {
        super.editCode(def,node,callback)
    }
}

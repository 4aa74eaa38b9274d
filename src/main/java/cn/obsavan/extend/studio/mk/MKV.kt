package cn.obsavan.extend.studio.mk

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.JianView
import jianrun.JianRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import cn.obsavan.extend.studio.mk.FunctionSpecParser

class MKV(context: Context) : View(context){

    /**
     * Script work runs on IO and view changes switch to Main. Order matters: 功能 code is defined
     * before 界面操作 and view setup use it, and 事件 code runs only after the view exists.
     */
    suspend fun onInit(superIsScroll : Boolean){
        withContext(Dispatchers.IO) {
            // 界面 defaults to this view and is replaced by the 属性 object when one exists.
            mkv.runLei.createVar("界面",this)
            mkv.node.getEONObj("属性")?.let {
                mkv.runLei.createVar("界面",EON(it))
            }
            val n = mkv.node.get("界面")
            if(n!=null){
                withContext(Dispatchers.Main) {
                    initViewNode(n)
                }
            }

            mkv.node.getArrayObj("功能")?.datas?.forEach {
                if(it is EONNode){
                    JianRunner.runCode(FunctionSpecParser.fromNode(it, false).toCode("功能"), mkv.runLei,mkv.runLei.parserListener)
                }
            }
            mkv.node.getArrayObj("界面操作")?.let {
                startParser3View(mkv.runLei, it)
            }
            withContext(Dispatchers.Main) {
                val tag = mkv.runLei.getVar("界面")
                // Only an EON value is passed on. If 界面 was set to this view or a parsed view,
                // null is passed.
                onInitView(if(tag is EON) tag else null,superIsScroll)
            }


            mkv.node.getArrayObj("事件")?.datas?.forEach {
                if(it is EONNode){
                    JianRunner.runCode(FunctionSpecParser.fromNode(it, false).toCode("事件"), mkv.runLei,mkv.runLei.parserListener)
                }
            }

            // Each key and value is captured in the posted block, so clearing the map afterwards
            // doesn't affect pending registrations.
            for ((key,value) in mkv.runLei.listener) {
                App.runOnUi {
                    addListener(key, value, mkv.runLei)
                }
            }
            mkv.runLei.listener.clear()
        }
    }


    private suspend fun CoroutineScope.initViewNode(n : Node){
        val text = when(n){
            is StrNode ->{ n.value}
            is LayoutNode -> {n.code}
            else -> ""
        }
        // Only called inside a Main context, so this view can be added directly. Empty or
        // unsupported nodes show a placeholder instead of parsing.
        if(text.isEmpty()){
            val v = (View.inflate(context, R.layout.f_error, null) as TextView).also {
                it.text = "未定义界面"
            }
            onAddView(v)
            return
        }
        try {
            val view = JianRunner.parseView(text, mkv.runLei, null, false)
            mkv.runLei.createVar("界面",view)

            // A result that is not a JianView is stored in 界面 but never added.
            if(view is JianView){
                withContext(Dispatchers.Main) {
                    onAddView(view)
                    view.刷新视图(true)
                }
            }
        }catch (e : Exception){
            App.toast("失败")
            e.printStackTrace()
            withContext(Dispatchers.Main){
                val errMsg = "解析界面失败\n\n$e"
                val v = (View.inflate(context, R.layout.f_error, null) as TextView).also {
                    it.text = errMsg
                }
                onAddView(v)
            }
        }
    }



}

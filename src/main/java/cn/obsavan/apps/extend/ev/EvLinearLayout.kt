/*
 * A LinearLayout exposed to the script engine as the view type 线性面板. Almost every member passes
 * straight through to the E3V interface's default implementation with super<E3V>. The class's own
 * logic is limited to the 方向, 对齐 and 重力 properties and the 添加视图 function. Scripts reach that logic
 * through the annotated methods and through getPar, setPar and gFun. Changes to the view are
 * wrapped in ul { }, and any tag or function name the panel does not handle falls through to E3V.
 */
package cn.obsavan.apps.extend.ev

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.CallInfo
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.EventFn
import cn.obsavan.apps.extend.ev.ev.EvData
import expose.ScriptEvent
import expose.ScriptFun
import expose.ScriptPar
import host.PageHost
import java.lang.reflect.InvocationTargetException

/**
 * 视图-线性面板
 */
@SuppressLint("ViewConstructor")
class EvLinearLayout(context: Context): LinearLayout(context),E3V {

    /**
     * The qualified super<E3V> call selects the interface implementation explicitly, and the other
     * pass-through overrides below use the same pattern.
     */
    override fun dismissDialog() {
        super<E3V>.dismissDialog()
    }
    override fun onKill() {
        super<E3V>.onKill()
    }
    override fun setItemInfo(id: Long, parserFilePath: String) {
    }

    override fun upViewData(force: Boolean) {
        super<E3V>.upViewData(force)
    }

    @ScriptFun
    override fun  刷新视图()
    {
        super<E3V>.刷新视图()
    }
    override fun repar() {
        super<E3V>.repar()
    }
    override var ev: EvData = EvData()

    @ScriptEvent
    override fun  点击(){}
    @ScriptEvent
    override fun  长按(){}

    /**
     * Scripts can also call this by name through gFun, which adds the view with the same ul {
     * addView } step, so any change here must be mirrored there.
     */
    @ScriptFun
    fun  添加视图(
            @ScriptPar("视图") ev: View
    )
    {
        ul {
            addView(ev)
        }
    }
    override val typeName: String
        get() = "线性面板"

    /**
     * The 方向 value is read live from orientation: VERTICAL reads back as 垂直, and every other value
     * reads back as 水平.
     */
    override fun getPar(tag: String): Any? {
        return when (tag) {
            "方向" ->{
                if (orientation== VERTICAL){
                    "垂直"
                } else {
                    "水平"
                }
            }
            else ->{
                super<E3V>.getPar(tag)
            }
        }
    }

    /**
     * 对齐 and 重力 share one gravity conversion. For 方向, only a value whose toStr result is exactly
     * 垂直 selects VERTICAL, so 水平, vertical or any other text gives HORIZONTAL. Handled tags return
     * this, and unhandled tags return whatever E3V.setPar returns.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "对齐","重力" -> ul { gravity=toGravity(value) }
            // the orientation change is handed on to the page host
            "方向" -> ul {
                if(toStr(value)=="垂直") App.withActivity { orientation= VERTICAL }
                else App.withActivity { orientation= HORIZONTAL }
            }
            else ->{
                return super<E3V>.setPar(tag,value)
            }
        }
        return this
    }

    /**
     * This panel always returns false here.
     */
    override fun onBack(): Boolean {
        return false
    }

    override fun setEditer2Sel(boolean: Boolean) = super<E3V>.setEditer2Sel(boolean)

    /**
     * Only 添加视图 is intercepted. If the first argument is not a View, the method returns null at
     * once without falling back to E3V, and a successful add returns true.
     */
    @Throws(E3Exception::class)
    override fun gFun(runData: E3Context, fn: CallInfo): Any? {
        when(fn.name){
            "添加视图"->{
                val it2b=fn.firstArg()
                if(it2b !is View) return null
                ul {
                    addView(it2b)
                }
                return true
            }
        }
        return super<E3V>.gFun(runData, fn)
    }

    override fun addEventListener(runData: E3Context, event: EventFn) = super<E3V>.addEventListener(runData,event)
    override fun onLoad(callback: ((errC: Int) -> Unit)?) = super<E3V>.onLoad(callback)
    override fun getChildView(name: String): View? = super<E3V>.getChildView(name)
    override fun getChildView(vg: ViewGroup, name: String): View? = super<E3V>.getChildView(vg,name)
    override fun runChildEvent(runData: E3Context, fn: EventFn, vararg any: Any?) = super<E3V>.runChildEvent(runData, fn, *any)
    override fun runChildEvent(runData: E3Context, x: Float, y: Float, fn: EventFn, vararg any: Any?) = super<E3V>.runChildEvent(runData, x, y, fn, *any)
    override fun un(callback: PageHost.() -> Unit) = super<E3V>.un(callback)
    override fun ul(callback: () -> Unit) = super<E3V>.ul(callback)
    override fun bindDialog(dialog: Dialog) = super<E3V>.bindDialog(dialog)
    override fun pause2(vg: ViewGroup) = super<E3V>.pause2(vg)
    override fun resume2(vg: ViewGroup) = super<E3V>.resume2(vg)
    override fun kill2(vg: ViewGroup) = super<E3V>.kill2(vg)
    override fun set2(key: String, value: Any?) = super<E3V>.set2(key,value)
    /**
     * Returns the layout itself as the View that E3V code works on.
     */
    override fun v(): View = this
    override fun onPause() = super<E3V>.onPause()
    override fun onResume() = super<E3V>.onResume()
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(info: CallInfo): Any? = super<E3V>.runSuperFun(info)

    override fun 重力(重力: String) = super<E3V>.重力(重力)
    @ScriptFun
    override fun 对齐(对齐: String) = super<E3V>.对齐(对齐)
    /**
     * These conversions feed setPar: toStr decides the orientation and toGravity turns the
     * alignment value into a gravity int.
     */
    override fun toInt(v: Any): Int = super<E3V>.toInt(v)
    override fun toFloat(v: Any): Float = super<E3V>.toFloat(v)
    override fun toStr(v: Any): String = super<E3V>.toStr(v)
    override fun toBoolean(v: Any): Boolean = super<E3V>.toBoolean(v)
    override fun toGravity(v: Any): Int = super<E3V>.toGravity(v)
    override fun toColor(v: Any): Int = super<E3V>.toColor(v)


}

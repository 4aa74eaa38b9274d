/*
 * A scrollable panel for scripts: a NestedScrollView whose only direct child is a vertical
 * EvLinearLayout, with every other view placed in that layout so the content scrolls as one
 * column. Script calls reach gFun, which handles "添加视图" itself and passes other names to the E3V
 * defaults. setPar applies the gravity, alignment and orientation keys to the inner layout and
 * forwards all other keys. Most remaining members only delegate to the E3V defaults.
 */
package cn.obsavan.apps.extend.ev

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.CallInfo
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.EventFn
import cn.obsavan.apps.extend.ev.ev.EvData

import java.lang.reflect.InvocationTargetException

import script.ScriptEvent
import script.ScriptFunction

@SuppressLint("ViewConstructor")
class EvScrollView(context: Context): NestedScrollView(context), E3V {
    /**
     * The inner layout that holds the content. A NestedScrollView may have only one direct child,
     * so this layout is that child.
     */
    val root = EvLinearLayout(context)

    override var ev = EvData()

    override fun getTypeName(): String {
        return "滚动面板"
    }

    override fun v(): View { return this }

    /**
     * This block runs after root is set, because root is declared above it. The addView override
     * can therefore recognise root and attach it directly instead of adding it to itself.
     */
    init {
        root.orientation = LinearLayout.VERTICAL
        addView(root)
    }

    override fun 重力(s: String) { super.重力(s) }
    @ScriptFunction
    override fun 对齐(s: String) { super.对齐(s) }

    override fun onResume() { super.onResume() }
    override fun onPause() { super.onPause() }
    override fun onBack(): Boolean { return false }
    override fun dismissDialog() { super.dismissDialog() }
    override fun addEventListener(runData: E3Context, listener: EventFn) { super.addEventListener(runData, listener) }

    @ScriptEvent
    override fun 点击() {}

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(fn: CallInfo): Any? { return super.runSuperFun(fn) }
    @Throws(E3Exception::class)
    override fun gFun(runData: E3Context, fn: CallInfo): Any? {
        // Returns null and adds nothing when the argument is not a View. Otherwise the view goes
        // through the addView override into root, and the call returns true.
        if(fn.name == "添加视图"){
            val v = fn.arg()
            if(v !is View) return null
            addView(v)
            return true
        }
        return super.gFun(runData, fn)
    }
    @ScriptFunction
    override fun 刷新视图() { super.刷新视图() }

    @ScriptEvent
    override fun 长按() {}
    override fun kill2(g: ViewGroup) { super.kill2(g) }
    override fun onKill() { super.onKill() }
    override fun pause2(g: ViewGroup) { super.pause2(g) }
    override fun resume2(g: ViewGroup) { super.resume2(g) }

    override fun upViewData(isDef: Boolean) {
        super.upViewData(isDef)
        // Only a non-default update also refreshes the inner layout.
        if(!isDef) root.upViewData(isDef)
    }

    override fun bindDialog(dialog: Dialog) {
        super.bindDialog(dialog)
    }

    override fun getPar(key: String): Any? { return super.getPar(key) }
    override fun set2(key: String, value: Any?) { super.set2(key, value) }

    override fun setPar(key: String, value: Any): Any? {
        when (key) {
            "重力", "对齐" -> {
                ul {
                    root.gravity = toGravity(value)
                }
            }
            "方向" -> {
                ul {
                    // Any value other than "水平", including an unknown one, falls back to vertical.
                    if(toStr(value) == "水平") App.withActivity { root.orientation = LinearLayout.HORIZONTAL }
                    else App.withActivity { root.orientation = LinearLayout.VERTICAL }
                }
            }
            else -> {return super.setPar(key, value)}
        }
        // Handled keys return this panel. Unhandled keys return whatever the E3V default returns.
        return this
    }

    override fun runChildEvent(runData: E3Context, x: Float, y: Float, fn: EventFn, vararg values: Any?) {
        super.runChildEvent(runData, x, y, fn, *values)
    }

    override fun runChildEvent(runData: E3Context, fn: EventFn, vararg values: Any?) {
        super.runChildEvent(runData, fn, *values)
    }

    override fun getChildView(p: ViewGroup, viewId: String): View? { return super.getChildView(p, viewId) }
    override fun getChildView(viewId: String): View? { return super.getChildView(viewId) }

    override fun setEditer2Sel(isFun: Boolean) {
        super.setEditer2Sel(isFun)
    }

    // Only the inner layout is attached to the scroll view itself; every other child goes into that layout.
    override fun addView(child: View) {
        ul {
            if(child == root) {
                super.addView(child)
                return@ul
            }
            root.addView(child)
        }
    }

    /**
     * The width and height are ignored. root is attached with the single-argument super call, and
     * any other child is added to root without size arguments.
     */
    override fun addView(child: View?, width: Int, height: Int) {
        ul {
            if(child == root) {
                super.addView(child)
                return@ul
            }
            root.addView(child)
        }
    }
    /**
     * Empty body, so calling this has no effect on the panel.
     */
    override fun setItemInfo(id: Long, parserFilePath: String) {
    }
}

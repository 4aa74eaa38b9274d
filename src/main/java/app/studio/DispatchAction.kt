/*
 * Routes one callback value to one of seven actions chosen by preference, casting arg1, arg2 and
 * p1 to the types that case needs. A value of the wrong type throws ClassCastException only when
 * invoke runs, not at construction. The cases show a position picker, strip a base path, pick a
 * list item, build a DialogRequest, add a page to a pager, store a setup value, or rebind a float
 * button. Any preference other than 0 to 5 takes the float-button branch.
 */
package app.studio

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.action3.CardActionCallback
import app.editor.FileHost
import app.fragment2.PageFragment
import app.jian.SetupItemBuilder
import app.page.fragment.TabPagerFragment
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.DialogRequest
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian_view.view.FloatBtn
import functions.ValueCallback2

class DispatchAction(val arg1: Any?, val arg2: Any?, val preference: Int): ValueCallback2<Any?, Unit> {
    override fun invoke(p1: Any?): kotlin.Unit {
        when(preference){
            0 -> {
                val thisRef: EvrAttrSetupView = arg1 as EvrAttrSetupView
                val setupLevel: SetupItemBuilder = arg2 as SetupItemBuilder
                val view: TextView = p1 as TextView
                // The picker opens at the text view's screen coordinates, and the picked value is
                // handed to a TextSetter built for the same builder and view in mode 0.
                EvrAttrSetupView.handShowPositionPicker(DisplayUtils.getScreenX(view), DisplayUtils.getScreenY(view)) { TextSetter(setupLevel, view, 0)(it) }
                Unit
            }
            1 -> {
                val host: ValueCallback2<Any?, Any?> = arg1 as ValueCallback2<Any?, Any?>
                val fileHost: FileHost = arg2 as FileHost
                // p1 must be a String path, and host receives it after FileHost.stripBasePath.
                host.invoke(fileHost.stripBasePath(p1 as String))
            }
            2 -> {
                val host: CardActionCallback = arg1 as CardActionCallback
                val page: ArrayList<Any> = arg2 as ArrayList<Any>
                // p1 is an index into the list, so an index out of range throws.
                host.invoke(page[p1 as Int])
            }
            3 -> {
                val key = arg1 as String
                val v = arg2 as String
                val act = p1 as AppCompatActivity
                // key is the page url that is cast, v its title.
                DialogRequest(v, key, 0).invoke(act)
                Unit
            }
            4 -> {
                val key = arg1 as OItem
                val p = arg2 as PageFragment
                // the router hands null for a link it can't open: that page is skipped
                val v = p1 as Page? ?: return
                // The item's a and v become the page's name and url before it is added.
                v.PAGE_NAME=key.a
                v.PAGE_URL=key.v

                // isAdded is checked while the write lock is held, so the check and the add happen
                // together for callers that use the same lock.
                p.writeLock.lock()
                if (!v.isAdded) {
                    p.adapter.addPage(v)
                }
                p.writeLock.unlock()
                Unit
            }
            5 -> {
                val key = arg1 as String
                val t = arg2 as SetupItemBuilder
                val v = p1 as String
                // Stores v under key in the builder's eon, then fires uplistener so the change is
                // picked up.
                val eon = t.eon
                eon.put(key, v)

                t.uplistener.invoke()
                Unit
            }
            else -> {
                // Removes fb from the fragment's float-button container when there is one, then
                // has the fragment bind its float button again.
                val key = arg1 as TabPagerFragment
                val fb = arg2 as FloatBtn
                val v = p1 as AppCompatActivity
                val parent = key.getFloatButton()
                parent?.removeView(fb)

                key.onBindFloatButton()
                Unit
            }
        }

    }
    /**
     * Shortcut for case 5: the key goes to arg1 and the builder to arg2.
     */
    constructor(t: SetupItemBuilder, key: String):this(key, t, 5)
}

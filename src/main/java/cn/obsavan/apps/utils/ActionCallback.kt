/*
 * Passes one incoming value to the wrapped callback, with kind choosing how. Kind 0 passes a Page,
 * or a new WebPage built from prefix when none is given. Kind 1 passes prefix on true and shows a
 * message on false.
 */
package cn.obsavan.apps.utils

import cn.wellalix.page.web.WebPage
import cn.obsavan.theme.app.Page
import functions.ValueCallback2

class ActionCallback(
    val callback: ValueCallback2<Any?, Any?>,
    val prefix: String,
    val kind: Int,
) : ValueCallback2<Any?, Unit> {
    override fun invoke(o: Any?) {
        var callback = callback
        when(kind){
            0->{
                val page = o as Page?
                if(page != null) {
                    callback(page)
                    return
                }
                callback(WebPage.create(prefix, "", 0, ""))
            }
            1->{
                val b = o as Boolean
                if(b) callback(prefix)else DialogUtils2.showMessage("加载图标失败")
            }
            else->{
                // Any other kind wraps the string as a call, so prefix f with "x" gives f("x").
                callback("$prefix(\"${o as String}\")")
            }
        }
    }
}

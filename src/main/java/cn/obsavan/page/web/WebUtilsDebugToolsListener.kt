/*
 * Passes element selections to the debug panel inside App.withActivity; only type 0 is handled,
 * setting the element code, and other types do nothing.
 */
package cn.obsavan.page.web

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.page.web.cf.OnElementToolsListener

class WebUtilsDebugToolsListener(val page: WebPage):OnElementToolsListener() {
    override fun selChange(type: Int, code: String) {
        App.withActivity { val ctx = this
            when(type){
                0 -> page.mDebugView?.setElementData(code)
            }
        }
    }

}

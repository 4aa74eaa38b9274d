/*
 * Callbacks for a web debug panel; close has a default that ends debugging on the WebKt returned
 * by getWeb.
 */
package cn.obsavan.page.web.debugview

import cn.wellalix.page.web.WebKt

interface OnWebDebugListener {

    fun full()

    fun exit(hideElem : String)

    fun select()

    fun patent()

    fun close(){
        getWeb().webData.closeDebug()
    }

    fun getUrl(): String?
    fun getWeb(): WebKt

}

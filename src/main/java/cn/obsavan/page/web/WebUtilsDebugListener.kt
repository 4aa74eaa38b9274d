/*
 * Drives the debug panel's buttons for one page. Element selection toggles on and off with the
 * button state kept in step, and moving to the parent needs an active selection. Full switches
 * between panel and web view, and exit closes the tools.
 */
package cn.obsavan.page.web

import android.view.View
import android.widget.RelativeLayout
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.debugview.OnWebDebugListener

class WebUtilsDebugListener(val mWeb: WebKt, private val page: WebPage): OnWebDebugListener {
    override fun getWeb(): WebKt = mWeb

    override fun getUrl(): String = page.getUrl()

    // 选择元素
    override fun select() {
        if (!mWeb.enableElementTools) {
            mWeb.openElementDebug()
            page.mDebugView?.setElementSelectButtonState(true)
        }else {
            mWeb.closeElementHide()
            page.mDebugView?.setElementSelectButtonState(false)
        }
    }

    // 选择上级
    override fun patent() {
        if (!mWeb.enableElementTools){
            App.toastRes(R.string.请先选中元素)
            return
        }
        mWeb.evaluateJavascript("javascript:m_to_parent()")
    }

    // 切换全屏/小窗
    override fun full() {
        // Hiding the web view anchors the panel below statebar, and showing it removes that rule.
        // Both branches need mDebugView with RelativeLayout params, since !! throws otherwise.
        val lp = page.mDebugView!!.layoutParams as RelativeLayout.LayoutParams?
        if ((mWeb as View).visibility == View.GONE) {
            (mWeb as View).visibility = View.VISIBLE
            lp!!.removeRule(RelativeLayout.BELOW)
        } else {
            lp!!.addRule(RelativeLayout.BELOW, R.id.statebar)
            (mWeb as View).visibility = View.GONE
        }
    }

    override fun exit(hideElem: String) {
        WebUtils.closeElementDebugTools(page)
    }
}

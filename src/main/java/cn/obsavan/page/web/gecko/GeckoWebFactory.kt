/*
 * Builds the Gecko-backed page. If construction throws, the error is printed and shown as a toast,
 * and a system WebView page (MWebKt) with the same listener and page sign is returned instead.
 */
package cn.obsavan.page.web.gecko

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.page.web.webview.MWebKt
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import cn.wellalix.page.web.WebKt

/** 创建火狐内核网页；火狐内核不可用时报告原因并改用系统 WebView。 */
object GeckoWebFactory {

    fun 创建火狐或失败页(ctx: Context, listener: WebEvent, pageSign: String): WebKt =
        try {
            GeckoWebKt(ctx, listener, pageSign)
        } catch (t: Throwable) {
            handleError(t)
            MWebKt(ctx, listener, pageSign)
        }

    @JvmStatic
    fun handleError(t: Throwable): Any {
        t.printStackTrace()
        App.toast(t.message ?: t.toString())
        return Unit
    }
}

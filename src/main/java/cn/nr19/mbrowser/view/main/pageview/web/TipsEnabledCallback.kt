/*
 * Ignores the Context and calls the enable-tips listener with true on every invocation.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context

/**
 *
 * 开启提示
 *
 **/

class TipsEnabledCallback(private val enableTipsListener: (enable: Boolean)->Unit) : (Context) -> Unit {
    override fun invoke(it: Context) {
        enableTipsListener.invoke(true)
    }
}

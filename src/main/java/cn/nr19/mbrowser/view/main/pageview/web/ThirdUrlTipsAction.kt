/*
 * Passes a TipsEnabledCallback to App.withActivity; that callback reports true to the listener.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.obsavan.apps.App

class ThirdUrlTipsAction(private val enableTipsListener: (enable: Boolean)->Unit) : () -> Unit {
    override fun invoke() {
        App.withActivity(TipsEnabledCallback(enableTipsListener))
    }
}

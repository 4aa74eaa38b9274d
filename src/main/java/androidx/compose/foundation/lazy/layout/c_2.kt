package androidx.compose.foundation.lazy.layout

import app.action2.UrlRouter
import cn.nr19.jian.`object`.EON
import cn.obsavan.page.home.HomeLayoutSetupView

/**
 * Two-argument callback bound to two captured values; [selector] picks what it does.
 */
class c_2(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val selector: Int) :
    Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (selector) {
            // A parsed user script: its source opens in the script creation page.
            3 -> UrlRouter.openInApp("m:webscript-create?script=" + UrlRouter.cacheText(first as String))
            // The chosen scan-button icon tag is stored, saved and the section redrawn.
            5 -> {
                val scan = first as EON
                val view = second as HomeLayoutSetupView
                scan.put("图标", p2 as Int)
                view.updateData("扫码按钮", scan)
                view.setupScanSettings(scan)
            }
        }
    }
}

package cn.obsavan.apps.utils

/**
 * A page loaded a media address while the floating video is on: the address is played in the
 * floating window, titled with the page's name and sent with the page's request headers.
 */
object SniffTips {
    @JvmStatic
    fun show(pageName: String, url: String?, headers: Map<String, String>?) {
        FloatPlayerManager.`openFloatPage$default`(url, pageName, headers, 0)
    }
}

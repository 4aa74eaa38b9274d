/*
 * Opens the URL in whichever app handles a VIEW intent. A null URL or one shorter than five
 * characters is ignored, and exceptions from startActivity are only printed.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 *
 * 用其他app打开链接
 *
 **/
class ThirdUrlFallbackOpener(private val url: String?) : (Context) -> Unit {

    override fun invoke(it: Context) {
        try {
            if (url != null && url.length >= 5) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(url)
                it.startActivity(intent)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}

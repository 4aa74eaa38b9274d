package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import cn.obsavan.apps.luyou.PageMg

/**
 *
 * 其他app打开
 *
 **/

class ThirdUrlOpener(private val url: String?) : (Context)->Unit {

    override fun invoke(it: Context) {
        try {
            // Same VIEW intent as DownloadSystemOpener, but strings shorter than 5 characters are
            // skipped without opening anything.
            if (url != null && url.length >= 5) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(url)
                it.startActivity(intent)
            }
            // The page closes even when the URL was null or too short. An exception from
            // startActivity skips the close, and any exception is logged.
            PageMg.close()
        }catch (e: Exception){
            Log.w("ThirdUrlOpener", "Unable to open url in another app", e)
        }
    }
}

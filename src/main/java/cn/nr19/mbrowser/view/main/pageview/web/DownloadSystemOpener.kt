/*
 * Opens the download URL with a VIEW intent so the system picks a handler. A null URL or one
 * shorter than five characters is ignored, and launch exceptions are only printed.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 *
 * 系统打开下载地址
 *
 **/
class DownloadSystemOpener(private val downUrl: String?) : (Context) -> Unit {

    override fun invoke(it: Context) {
        try {
            if (downUrl != null && downUrl.length >= 5) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(downUrl)
                it.startActivity(intent)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}

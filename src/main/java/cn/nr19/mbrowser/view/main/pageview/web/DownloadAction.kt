/*
 * Turns a web download request into one of several hand-offs, chosen each time it is invoked.
 * Inline data:image URLs always go to WebUtils.downloadFile through the current activity. Other
 * URLs follow AppConfigUtils.downloadMode(): 0 uses the same in-app path, 1 passes the link to
 * WebUtils.openInIdm, 2 shares it as plain text with another app's package through
 * DownloadAdmAction, and any other value does nothing.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils

internal class DownloadAction(
    private val downUrl: String,
    private val name: String,
    private val userAgent: String,
    private val contentDisposition: String,
    private val mimetype: String,
    private val contentLength: Long
) : ()->Unit {
    override fun invoke() {

        // Checked before the mode, so an inline image is handled in-app even when mode 1 or 2 is
        // set.
        if(downUrl.startsWith("data:image")){
            App.withActivity {
                WebUtils.downloadFile(
                    this, name, downUrl, userAgent, contentDisposition, mimetype, contentLength
                )
            }
            return
        }

        val v = AppConfigUtils.downloadMode()
        when (v) {
            0 -> {
                App.withActivity {
                    WebUtils.downloadFile(
                        this, name, downUrl, userAgent, contentDisposition, mimetype, contentLength
                    )
                }
            }
            1 -> {
                WebUtils.openInIdm(downUrl)
            }
            2 -> {
                // Hand the link over to the ADM downloader app
                try {
                    val intent = Intent("android.intent.action.SEND")
                    intent.setPackage("com.dv.adm")
                    intent.type = "text/plain"
                    intent.putExtra("android.intent.extra.TEXT", downUrl)
                    App.withActivity(DownloadAdmAction(intent))
                } catch (e: Exception) {
                    App.toast("无法调用ADM下载器，请确认是否已安装")
                    e.printStackTrace()
                }
            }
        }
    }
}

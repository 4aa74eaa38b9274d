package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.KuoZhanSql

/**
 * Background task of ExtendUtils.installStr; [kind] 0 fetches the text of the .mqz extension at
 * [url] and installs it on the main thread the way a local .mqz file is installed
 * (ExtendUtils.installSafely). [callback] gets the installed record, or null when nothing could
 * be fetched or installed.
 */
class MqzInstallTask(
    val url: String,
    val callback: (value: KuoZhanSql?) -> Any?,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val text = NetRequestUtils.fetchHtml(0, url)
                App.runOnUi {
                    if (text == null) {
                        callback(null)
                    } else {
                        try {
                            ExtendUtils.installStr(text, callback)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DialogUtils2.showResultToast(e.toString(), false)
                            callback(null)
                        }
                    }
                }
            }
        }
    }
}

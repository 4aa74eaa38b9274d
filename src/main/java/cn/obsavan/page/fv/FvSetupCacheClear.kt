/*
 * Shows a dialog of checkboxes and, on confirm, clears each chosen kind of browser data from both
 * the system WebView and the Tencent X5 WebView. The class is a function value: invoking it with
 * an activity inflates the layout and wires the buttons. Each checkbox is read only when the
 * confirm button is clicked. Two throwaway WebViews serve the per-instance clear calls and are
 * destroyed before the X5 folder step. File and database deletion for the cache option runs on a
 * background thread, and the toast does not wait for it.
 */
package cn.obsavan.page.fv

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.CacheSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import com.tencent.smtt.sdk.QbSdk
import org.litepal.LitePal
import java.io.File
import app.files.FileUtils2

class FvSetupCacheClear(private val host: FvSetupHost) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val view = View.inflate(it, R.layout.fv_shezhi_delcache, null)
        DiaUtils.showViewDialog(view) { dia: Dialog, ctx: Activity ->
            val enter = view.findViewById<View>(R.id.enter)
            enter.setOnClickListener {
                dia.dismiss()
                // Neither WebView is attached to a layout; they exist only to reach instance
                // methods such as clearCache, clearFormData and clearSslPreferences.
                val sss = android.webkit.WebView(ctx)
                val wv = com.tencent.smtt.sdk.WebView(ctx)

                if (view.findViewById<CheckBox>(R.id.cache).isChecked) {
                    sss.clearCache(true)
                    sss.clearMatches()
                    sss.clearHistory()
                    QbSdk.clearAllWebViewCache(ctx, true)
                    // Disk and database work goes to a background thread, while the WebView calls
                    // above stay on the thread that created the WebViews.
                    App.runOnNormalThread {
                        val externalCacheDir = ctx.externalCacheDir
                        // externalCacheDir is null when external storage is unavailable, so that
                        // deletion is skipped.
                        if (externalCacheDir != null) FileUtils2.deleteAll(externalCacheDir)
                        androidx.compose.foundation.text.t_2.f(App.instance.cachePath)
                        FileUtils2.deletePath(AppData.cacheDir)
                        LitePal.deleteAll(CacheSql::class.java)
                        com.bumptech.glide.c_2.c(ctx).b()
                    }
                }

                if (view.findViewById<CheckBox>(R.id.form).isChecked) {
                    sss.clearFormData()
                    wv.clearFormData()
                    android.webkit.WebStorage.getInstance().deleteAllData()
                    WebViewDatabase.getInstance(host.context).run { clearFormData(); clearHttpAuthUsernamePassword() }
                    WebViewDatabase.getInstance(host.context).run { clearFormData(); clearHttpAuthUsernamePassword() }
                    com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                }

                if (view.findViewById<CheckBox>(R.id.ccookie).isChecked) {
                    // With a null callback, the result of the removal is not reported back.
                    android.webkit.CookieManager.getInstance().removeAllCookies(null)
                    android.webkit.WebStorage.getInstance().deleteAllData()
                    com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                    com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                }

                if (view.findViewById<CheckBox>(R.id.ssl).isChecked) {
                    sss.clearSslPreferences()
                    wv.clearSslPreferences()
                }

                // They are destroyed after the SSL step, the last one that uses them; the X5 step
                // below only touches files.
                sss.destroy(); wv.destroy()

                if (view.findViewById<CheckBox>(R.id.x5).isChecked) {
                    // X5 kernel folders next to the app's files dir
                    val gg = arrayOf("app_tbs", "app_tbs_64", "app_tbs_common_share")
                    for (g in gg) {
                        val filesDir = ctx.filesDir
                        // For a files dir of /x/files this yields "/x/", so the first path checked
                        // is /x/app_tbs; a folder is handed to deletion only if it exists.
                        val a = filesDir.parent?.toString()?.plus("/") ?: ""
                        val s = "$a$g"
                        val tbsFile = File(s)
                        if (tbsFile.exists()) { com.blankj.utilcode.util.j_2.j(s) }
                    }
                }

                // The toast is shown right after the background work is scheduled, so cache
                // deletion may still be running.
                App.toast("清理完毕")
            }
            view.findViewById<View>(R.id.cancel).setOnClickListener {
                dia.dismiss()
            }
            dia.show()
        }
    }
}

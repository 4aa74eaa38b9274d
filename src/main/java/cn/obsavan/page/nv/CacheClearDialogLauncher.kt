/*
 * Shows a dialog of checkboxes for clearing browser data and, when confirm is pressed, wipes each
 * checked category. The handler creates a temporary system WebView and an X5 WebView to reach
 * their per-instance clear methods, then runs the cache, form, cookie and SSL sections. It
 * destroys both views before deleting the X5 core directories and showing a toast. Cache files are
 * deleted through App.runOnNormalThread, so that work is not bound to finish before the toast
 * appears.
 */
package cn.obsavan.page.nv

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.CacheSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.utils.FileUtils
import com.tencent.smtt.sdk.QbSdk
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.litepal.LitePal
import app.files.FileUtils2

//缓存清理对话框
internal class CacheClearDialogLauncher(private val nvSetup: NvSetup) : (AppCompatActivity) -> Unit {
    override operator fun invoke(context: AppCompatActivity) {
        val view = View.inflate(context, R.layout.fv_shezhi_delcache, null)
        // The callback's context parameter shadows the activity, so everything inside uses the
        // dialog's context; both button listeners are attached before d.show().
        DiaUtils.showViewDialog(view) { d, context ->
            view.findViewById<View>(R.id.enter).setOnClickListener {
                d.dismiss()

                // These two views exist only to reach per-instance clear methods and must be
                // destroyed after the last section that uses them.
                val webView = WebView(context)
                val smtWebView = com.tencent.smtt.sdk.WebView(context)

                // Checkbox states are read at confirm time; with nothing checked, the views are
                // only created and destroyed before the toast.
                if (view.findViewById<CheckBox>(R.id.cache).isChecked) {

                    webView.clearCache(true) // 清除缓存+cache网页缓存 包括appcache
                    webView.clearMatches() //缓存的查找匹配项
                    webView.clearHistory() //网页加载历史
                    QbSdk.clearAllWebViewCache(context, true) //X5内核
                    App.runOnNormalThread{ //清理文件缓存
                        // externalCacheDir is null when shared storage is unavailable, and then
                        // this deletion is skipped.
                        context.externalCacheDir?.let { FileUtils2.deleteAll(it) }
                        androidx.compose.foundation.text.t_2.f(App.getStorage().dir)
                        FileUtils2.deletePath(AppData.cacheDir)
                        // Removes every row of the CacheSql table, not only files on disk.
                        LitePal.deleteAll(CacheSql::class.java)
                        com.bumptech.glide.c_2.c(context).b()
                    }
                }
                if (view.findViewById<CheckBox>(R.id.form).isChecked) {
                    //应用内
                    webView.clearFormData()
                    smtWebView.clearFormData()
                    //全局 兼容问题
                    WebStorage.getInstance().deleteAllData()
                    WebViewDatabase.getInstance(nvSetup.context).apply {
                        clearFormData()
                        clearHttpAuthUsernamePassword()
                    }
                    WebViewDatabase.getInstance(nvSetup.context).apply {
                        clearFormData()
                        clearHttpAuthUsernamePassword()
                    }
                    //X5内核
                    com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                }
                if (view.findViewById<CheckBox>(R.id.ccookie).isChecked) {
                    CookieManager.getInstance().removeAllCookies(null)
                    //全局 兼容问题
                    WebStorage.getInstance().deleteAllData()
                    //X5内核
                    com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                    com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                }
                if (view.findViewById<CheckBox>(R.id.ssl).isChecked) {
                    //应用内
                    webView.clearSslPreferences()
                    smtWebView.clearSslPreferences()
                }

                // Any clear call moved below these lines would act on a destroyed view.
                webView.destroy()
                smtWebView.destroy()

                if (view.findViewById<CheckBox>(R.id.x5).isChecked) {
                    val techs =
                        arrayOf("app_tbs", "app_tbs_64", "app_tbs_common_share").asList()
                    for (tech in techs) {
                        // The directories are siblings of filesDir: for /data/user/0/pkg/files,
                        // app_tbs resolves to /data/user/0/pkg/app_tbs; if filesDir has no parent,
                        // the empty prefix is joined instead.
                        val parent = context.filesDir.parent
                        val path = parent?.plus("/") ?: ""
                        val destinationPath = FileUtils.joinPath(path, tech)
                        if (File(destinationPath).exists())
                            com.blankj.utilcode.util.j_2.j(destinationPath)
                    }
                }

                App.toast("清理完毕");
            }
            view.findViewById<View>(R.id.cancel)
                .setOnClickListener { d.dismiss() }
            d.show()
        }
    }
}

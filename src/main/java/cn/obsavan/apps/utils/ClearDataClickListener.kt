/*
 * Handles a dialog button click in one of three ways chosen by mode, casting the untyped context,
 * content and extra fields differently in each branch. Mode 0 installs a web script: it copies
 * identity from an installed copy when there is one, writes the script text to the script's file
 * and saves the record. Any other mode clears browsing data according to the checkboxes in the
 * content view. It uses a temporary WebView for per-instance clears and the process-wide cookie,
 * storage and database singletons for the rest.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import cn.obsavan.apps.App
import cn.obsavan.apps.CacheCleaner
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvAttrView
import cn.obsavan.page.nv.SettingsPage
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.FileIOUtils

/**
 * 弹窗按钮的点击事件：安装网页脚本，或按勾选项清理浏览数据
 */
@Suppress("UNCHECKED_CAST")
class ClearDataClickListener(
    val dialog: Dialog,
    val context: Any?,
    val content: Any?,
    val extra: Any?,
    val mode: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // A null context means no local copy exists; a non-null one is the record being
                // replaced.
                val oldScript = context as WebScriptSql?
                val newScript = content as WebScriptSql
                // The script text comes wrapped in a Ref.ObjectRef, so what gets written is
                // whatever the caller holds in element at click time.
                val url = extra as Ref.ObjectRef<String>

                dialog.dismiss()
                // Copying sign, id and the base object id makes save() below update the existing
                // row instead of inserting a second script.
                if (oldScript != null){
                    newScript.sign = oldScript.sign
                    newScript.id = oldScript.id
                    newScript.assignBaseObjId(oldScript.id)
                }
                App.toast("安装成功")
                // newScript.filePath must already be set, since the text is written there before
                // the record is saved.
                FileIOUtils.writeFileFromString(newScript.filePath, url.element)
                newScript.save()
            }

            1 -> {
                val wein = context as Activity
                val view = content as View
                val atView = extra as FvAttrView

                dialog.dismiss()
                // This WebView is never attached to a layout; it only serves the instance-level
                // clear calls and is destroyed at the end of the branch.
                val webView = WebView(wein)

                if (view.findViewById<CheckBox>(R.id.cache).isChecked){
                    webView.clearCache(true)
                    webView.clearMatches()
                    webView.clearHistory()
                    // Cache cleaning runs off the UI thread with argument 1; the default branch
                    // passes 2.
                    App.runOnNormalThread(CacheCleaner(wein,1))
                }

                if (view.findViewById<CheckBox>(R.id.form).isChecked){
                    webView.clearFormData()
                    // Both the form and the cookie checkboxes delete all WebStorage data, so
                    // ticking either one clears web storage.
                    WebStorage.getInstance().deleteAllData()
                    WebViewDatabase.getInstance(atView.context).apply {
                        clearFormData()
                        clearHttpAuthUsernamePassword()
                    }
                }

                if (view.findViewById<CheckBox>(R.id.ccookie).isChecked){
                    // A null callback means the result of the removal is not reported.
                    CookieManager.getInstance().removeAllCookies(null)
                    WebStorage.getInstance().deleteAllData()
                }

                if (view.findViewById<CheckBox>(R.id.ssl).isChecked){
                    webView.clearSslPreferences()
                }
                webView.destroy()

                App.toast("清理完毕")
            }

            else -> {
                // Same clearing steps as mode 1, but extra is a SettingsPage and the toast text
                // comes from a string resource.
                val wein = context as Activity
                val view = content as View
                val atView = extra as SettingsPage

                dialog.dismiss()
                val webView = WebView(wein)

                if (view.findViewById<CheckBox>(R.id.cache).isChecked){
                    webView.clearCache(true)
                    webView.clearMatches()
                    webView.clearHistory()
                    App.runOnNormalThread(CacheCleaner(wein,2))
                }

                if (view.findViewById<CheckBox>(R.id.form).isChecked){
                    webView.clearFormData()
                    WebStorage.getInstance().deleteAllData()
                    WebViewDatabase.getInstance(atView.context).apply {
                        clearFormData()
                        clearHttpAuthUsernamePassword()
                    }
                }

                if (view.findViewById<CheckBox>(R.id.ccookie).isChecked){
                    CookieManager.getInstance().removeAllCookies(null)
                    WebStorage.getInstance().deleteAllData()
                }

                if (view.findViewById<CheckBox>(R.id.ssl).isChecked){
                    webView.clearSslPreferences()
                }
                webView.destroy()

                App.toast(App.getString2(R.string.清理完毕))
            }
        }
    }
}

/*
 * CallbackDispatcher is a one-argument function whose action is fixed at construction by the
 * integer kind and applied to the object captured in target. Each invoke call switches on kind and
 * casts target and the argument p1 to the types that branch expects. It then performs one UI or
 * page action, such as showing a loading dialog, confirming a JavaScript prompt, granting a Gecko
 * permission or returning a scan result. A kind whose target or argument has the wrong type fails
 * with ClassCastException at the cast. Any kind without its own branch, such as 1 to 5, 23 and 24,
 * falls to else, which treats target as a VideoParserWebView and stops it.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.ActionMode
import android.view.View
import android.webkit.JsPromptResult
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.WebDialogCallback
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.extend.CodeFormatView
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.ivue.VideoParserWebView
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.nv.SettingsPage
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.page.web.gecko.`GeckoWebKt$bindDelegates$5`
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.page.web.webview.MWebKt
import app.files.FileUtils2
import cn.nr19.u.view.list.list_ed.EdListItem
import app.files.CommonUtils
import app.settings.AppSettings
import app.action2.DialogHolder
import app.player.PlayerControlView
import app.fragment2.BaseTabFragment
import app.compat.UiDispatchRunnable

import java.util.Objects


import org.litepal.LitePal
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

/**
 * 按 kind 分发的单参数回调，target 为各处捕获的对象。
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * The result is Unit for most kinds, but kinds 9, 10, 13, 16, 20, 21, 22 and else return
     * whatever their single call returns.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val dialog = target as ItemListDialog
                val tabPage = p1 as BaseTabFragment
                // The page is opened before the dialog is dismissed, so the dialog stays up until
                // PageFactory.openPage has been called.
                PageFactory.openPage { androidx.camera.camera2.impl.x(tabPage, 14).invoke(it) }
                dialog.dismiss()
            }
            // Kinds 1 to 5, 23 and 24 were camera and Compose library lambdas calling members no
            // release has; they are mended out.
            6 -> {
                // Here target is a file path and the activity is only the context that
                // FileUtils2.openFile needs to open it.
                val path = target as String
                val act = p1 as androidx.appcompat.app.AppCompatActivity
                act.apply {
                    FileUtils2.openFile(this, path)
                }
                Unit
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val strs = target as Array<String>
                val act = p1 as androidx.appcompat.app.AppCompatActivity

                act.apply {
                    // Only one loading dialog is kept in DialogHolder. While the holder is
                    // set, every later call returns here without showing another dialog.
                    if (DialogHolder.dialog != null) {
                        // apply is inline, so this return leaves invoke itself, not just the
                        // lambda.
                        return Unit
                    }

                    val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.Translucent_NoTitle)
                    val view = View.inflate(this, R.layout.dialog_loading, null)

                    builder
                        .setView(view)
                        .setCancelable(false)

                    val dialog = builder.create()
                    // The dialog is stored before show, so the guard above already holds from this
                    // point on.
                    DialogHolder.dialog = dialog
                    dialog.show()

                    // Only the first string is used as the message; an empty array keeps whatever
                    // text the loading layout defines.
                    if (strs.isNotEmpty()) {
                        val text = view.findViewById<TextView>(R.id.text)
                        text.text = strs[0]
                    }

                    DialogHolder.dialog!!.window?.setBackgroundDrawableResource(R.color.touming)


                    val window = DialogHolder.dialog!!.window

                    val wLayoutParams = window!!.attributes
                    // An alpha of 0.8 makes the whole dialog window 80 percent opaque, and the
                    // attributes object must be assigned back to the window for the change to take
                    // effect.
                    wLayoutParams.alpha = 0.8f
                    window.attributes = wLayoutParams
                }
                Unit
            }
            8 -> {
                val fp = target as cn.obsavan.theme.def.so1.FpSoADataTipsView
                val i = p1 as Int
                fp.apply {
                    // Only choice 0 acts: it deletes every SearchHistorySql row through LitePal
                    // and then clears the shown keyword, while any other value does nothing.
                    if (i == 0) {
                        LitePal.deleteAll(SearchHistorySql::class.java)
                        setKeyword("")
                    }
                }
                Unit
            }
            // Completes the pending JavaScript prompt, with p1 as the reply text.
            9 -> (target as JsPromptResult).confirm(p1 as String)
            10 -> WebKt.onToggle(target as WebKt, p1 as Boolean)
            // If mSwipe is null the assignment is skipped and the refresh indicator is left as it
            // is.
            11 -> { (target as WebPage).mSwipe?.isRefreshing = false; Unit }
            12 -> {
                val self = target as CallbackDispatcher
                val activity = p1 as AppCompatActivity
                // Handler() binds to the calling thread's looper, so UiDispatchRunnable kind 4
                // runs on that thread 10000 ms (ten seconds) later with this dispatcher and the
                // activity.
                Handler().postDelayed(UiDispatchRunnable(self, activity, 4), 10000)
                Unit
            }
            13 -> (target as CodeFormatView).setTmp(p1 as String)
            14 -> {
                val org = target as Function0<*>
                val s = p1 as String
                s.trim().apply {
                    // The trimmed input must be 4 to 8 digits only: "1234" and " 12345678 " pass,
                    // while "123", "123456789" or "12a4" show a toast and return from invoke.
                    if (!matches("^\\d{4,8}$".toRegex())) {
                        App.toastRes(R.string.隐藏密码须为4到8位数字)
                        return Unit
                    }
                    App.run {
                        // A second input asks for the password again, and MultiActionLambda kind
                        // 18 receives the trimmed first entry, org and the new input.
                        DialogUtils2.showMultiLineInput(
                            getString2(R.string.确认隐藏密码),
                            getString2(R.string.隐藏密码须为4到8位数字)
                        ) { MultiActionLambda(this@apply, org, 18).invoke(it) }
                    }
                }
                Unit
            }
            15 -> {
                val mb = target as LinearLayoutCardEditor
                val inputStr = p1 as String
                // Empty input adds nothing, but whitespace-only input is still added because it is
                // not trimmed.
                if (inputStr.isEmpty()) return Unit
                val item = EdListItem(3, inputStr)
                mb.apply {
                    mChildView.listView.add(item)
                }
                Unit
            }
            // true grants the Gecko permission request and false rejects it.
            16 -> if (p1 as Boolean) (target as GeckoSession.PermissionDelegate.Callback).grant() else (target as GeckoSession.PermissionDelegate.Callback).reject()
            17 -> {
                val sc = target as WebScriptItem
                val tab = p1 as BaseTabFragment
                val page = tab.currentPage
                // Only WebPage and MsoPage tabs receive the script. An MsoPage gets it through the
                // web view from 当前Web, and nothing happens when that is null or when the page is
                // of any other type.
                if(page is WebPage) {
                    page.putScript(sc)
                } else if(page is MsoPage) {
                    val mWeb = page.当前Web()
                    if(mWeb != null) {
                        cn.obsavan.page.web.WebUtils.putScript(mWeb, sc) {}
                    }
                }
                Unit
            }
            // kind 18: nothing constructs it; MsoWebHolder isn't in the tree
            18 -> Unit
            19 -> {
                val nv = target as SettingsPage
                val ctx = p1 as androidx.appcompat.app.AppCompatActivity
                val view = View.inflate(ctx, R.layout.fv_shezhi_delcache, null)
                view.run {
                    // The inflated view and a WebDialogCallback kind 5 bound to it and the
                    // settings page go to MultiActionLambda kind 14. That lambda runs against
                    // App's current activity, not the ctx used to inflate.
                    val listener = WebDialogCallback(view, nv, 5)
                    App.run {
                        withActivity { MultiActionLambda(view, listener, 14).invoke(this) }
                    }
                }
                Unit
            }
            20 -> GeckoWebKt.onToggle(target as cn.obsavan.page.web.gecko.GeckoWebKt, p1 as Boolean)
            @Suppress("UNCHECKED_CAST")
            21 -> `GeckoWebKt$bindDelegates$5`.completeResult(target as GeckoResult<Boolean>, p1 as Boolean)
            22 -> MWebKt.onActionMode(target as cn.obsavan.page.web.webview.MWebKt, p1 as ActionMode)
            25 -> {
                val ctx = target as cn.obsavan.ativitity.ScanActivity
                val content = p1 as String
                // Blank content, including whitespace only, shows a short toast and keeps the
                // activity open. Otherwise the text goes back to the caller under the "result"
                // extra and the activity finishes.
                if(content.isBlank()) {
                    Toast.makeText(
                        ctx.applicationContext,
                        "未扫描到内容", Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val intent = Intent()
                    intent.putExtra("result", content)
                    ctx.setResult(11, intent)
                    ctx.finish()
                }
                Unit
            }
            // kind 26: nothing constructs it; HomePage.onItemClick(item) isn't in the tree
            26 -> Unit
            27 -> {
                val view = target as PlayerControlView
                val inner = p1 as View
                inner.run {
                    // Only the replay and exit buttons act: replay calls playUrl again with
                    // dkplayer's nUrl, exit toggles full screen, and any other view id is ignored.
                    when (id) {
                        R.id.btnCompleteReplay -> view.dkplayer.playUrl(view.dkplayer.nUrl, 0, null)
                        R.id.btnCompleteExit -> view.toggleFullScreen()
                    }
                }
                Unit
            }
            28 -> {
                val editer = target as NetItemEditer
                val self = editer
                val act = p1 as AppCompatActivity
                act.apply {
                    // Both fields are refilled from netItem's dizheng and qishi and the list is
                    // redrawn. The !! operators throw if either field has not been set.
                    self.tdPnraise!!.setText((self.netItem).dizheng.toString() ?: "")
                    self.tdPnStart!!.setText((self.netItem).qishi.toString() ?: "")
                    (self.listView).re()
                }
                Unit
            }
            else -> (target as VideoParserWebView).stop()
        }
    }
}

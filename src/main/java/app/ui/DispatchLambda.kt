/*
 * Packs many unrelated callbacks into one Function1 class, choosing the action in invoke by kind.
 * For each kind, the captured first and second values and the argument p1 are cast to that kind's
 * own types, and a mismatch throws ClassCastException. Most kinds do their work and return Unit.
 * Kinds 11, 12, 24 and 26 instead return the result of the call they delegate to. Kinds 21 and 22
 * both delete extension plugins, skip the two protected signs, and share switchOffDeletedPlugin to
 * turn off a deleted plugin.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.os.Message
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.dispatch.ActionCallback
import app.settings.AppSettings
import app.settings.WebDavConfig
import app.dialog.PopupManager
import app.action.DispatchTask
import app.fragment.ButtonDialogFragment
import app.fragment.ClickDispatcher
import app.action2.UrlRouter
import app.fragment2.BaseTabFragment
import app.files.CommonUtils
import app.files.FileUtils2
import app.files.ViewHelper
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.`WebKt$showMenu$1$1`
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.OpenAppTipsCallback
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.ErrorReporter
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DismissHandler
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.apps.utils.MultiActionFunction
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.extend.LogView
import cn.obsavan.gecko.火狐合成锁
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.ExtensionPopupState
import cn.obsavan.page.compose.ScriptLine
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.page.extend.BatchManagerView
import cn.obsavan.page.extend.DebugCodePage
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.ParseLogView
import cn.obsavan.page.extend.WebResListView
import cn.obsavan.page.ivue.MenuView
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.gecko.`GeckoWebKt$bindDelegates$4`
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoView
import java.io.File

/**
 * Callback that runs one of several actions, chosen by [kind], on the two captured
 * values [first] and [second] and the invocation argument.
 */
class DispatchLambda(
    val first: Any?,
    val second: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Fixes kind 25, which returns Unit without reading either value.
     */
    constructor(second: Ref.ObjectRef<String>, first: View) : this(first, second, 25)

    override fun invoke(p1: Any?): Any? {
        val a1 = first
        val c = second
        when (kind) {
            0 -> {
            val anchor = a1 as View
            val k = c as BottomMenuFragment
            val b2 = p1
        val it = b2 as BaseTabFragment
    // Returns Unit without showing a menu when the tab has no current page or the page has no
    // bookmark.
    val page = it.currentPage ?: return Unit

    val bookmarkBean = MenuRegistry.findBookmark(page) ?: return Unit
    // The anchor's screen coordinates place the list card next to the view that was tapped.
    val x = ViewHelper.getScreenX(anchor)
    val y = ViewHelper.getScreenY(anchor)
    val items = ArrayList<ListItem>()
    for (item in arrayOf(App.getString2(R.string.编辑), App.getString2(R.string.删除))) {
        items.add(ListItem(item))
    }
    App.withActivity { ListCardBuilder(items, 0, x, y, MultiActionLambda(1, bookmarkBean, false, k)).invoke(this) }
    return Unit
            }
            // Kinds 1 to 8 were camera, Compose and lifecycle library lambdas calling members no
            // release has; they are mended out.
            9 -> {
            val resultMsg = a1 as Message
            val transport = resultMsg.obj as WebView.WebViewTransport
            // The new window gets a fresh WebView with a default client, is put into the
            // transport, and sendToTarget hands it back to the WebView that asked for it.
            val newView = WebView(p1 as AppCompatActivity)
            newView.webViewClient = object : WebViewClient() {}
            transport.webView = newView
            resultMsg.sendToTarget()
            return Unit
            }
            10 -> {
            val callback = a1
            val origin = c
            val it = p1
            // p1 reports whether location permission was granted. Only then is the origin allowed,
            // with retain set to true so the grant is remembered.
            if (!(it as Boolean)) {
                App.toast(App.getString(R.string.没有位置权限))
            } else {
                (callback as GeolocationPermissions.Callback).invoke(origin as String, it, true)
            }
            return Unit
            }
            11 -> {
            return `WebKt$showMenu$1$1`.onMenuSelected(a1 as String, c as WebKt, p1 as Int)
            }
            12 -> {
            val inlined1 = a1
            val href = c
            val it = p1
            val page = inlined1 as WebPage
            return WebUtils.openThirdUrl(page.getUrl(), href as String) {
                page.createTipsTextView()
                page.mTipsView?.show(OpenAppTipsCallback(page, href), "请求打开APP", "打开", "拒绝")
            }
            }
            13 -> {
            val d = a1 as String
        val dir = c as File
        // The flag is set before reporting, so any later call, including one made while the report
        // is in progress, is skipped.
        if (CrashHandler.reported) return Unit
        CrashHandler.reported = true

        val reason = (p1 as String).ifBlank { "用户确认反馈崩溃" }
        // A missing fingerprint becomes an empty string, and a missing or non-numeric crashAt
        // becomes timestamp 0.
        val fp = CrashHandler.extractField(d, "fingerprint") ?: ""
        val ts = CrashHandler.extractField(d, "crashAt")?.toLongOrNull() ?: 0L
        ErrorReporter.reportCrash("crash", reason, d, fp, ts, DispatchTask(dir, 19), cn.obsavan.gecko.CallbackAdapter(5))
        return Unit
            }
            14 -> {
            val k = a1 as LogView
        val l = c as String
        // The log is shown as HTML, so newlines become <br>. The whole buffer is parsed again on
        // every append, then the view scrolls to the bottom.
        var logStr = l.replace("\n","<br>")
        k.text.append(logStr).append("<br>")
        k.textView.text=Html.fromHtml(k.text.toString())
    k.fullScroll(View.FOCUS_DOWN)
    return Unit
            }
            15 -> {
            val item = a1 as ListItem
        val it = c as PopupManager.DismissableDialog
        // This local shadows second. Only button 1 opens the code page, with item.url as tmp, and
        // dismisses the dialog. Any other button leaves the dialog open.
        val c = p1 as Int
        if (c == 1) {

    val name = item.url
    UrlRouter.openInApp("m:code?tmp=$name")
    it.dismiss()
}
return Unit
            }
            16 -> {
            val popupState = c as ExtensionPopupState
            val geckoView = p1 as GeckoView
            // Failures while releasing the session are ignored. The popup view is cleared only if
            // it is still this same GeckoView, so a newer view stays in place.
            runCatching { geckoView.releaseSession() }
if (popupState.视图 === geckoView) {
    popupState.视图 = null
}
if (popupState.显示中) {
    popupState.页面?.let { 火狐合成锁.申请(it, "extPopupViewGone") }
}
return Unit
            }
            17 -> {
            val b = a1 as ScriptLine
        val h = c as Function0<*>
        val id = b.id
        val values = ContentValues()
        values.put("enable", if (p1 as Boolean) 1 else 0)
        // The row is updated before the cache is synced so that the sync reads the new enable
        // value. h runs last to refresh the caller.
        LitePal.update(WebScriptSql::class.java, values, id)
    WebScriptCache.syncWebScript(id)
    h.invoke()
    return Unit
            }
            18 -> {
            val t = a1 as BackupPage
        val config = c as WebDavConfig
        val card = p1 as BackupPage.BookmarkCard
        val h_ = androidx.compose.material3.e(t,4,card,config)
        // Asks for confirmation before deleting; h_ carries the page, card and config into that
        // action.
        App.withActivity(ConfirmOrEditAction(null, App.getString2(R.string.删除确认), App.getString2(R.string.确定), App.getString2(R.string.取消), h_,0))
        return Unit
            }
            19 -> {
            val t = a1 as DebugCodePage
        val b = c as Function1<Any?, Any?>
        val helpPanel = HelpPanel(t.context)
        val c1 = androidx.camera.camera2.adapter.d(helpPanel,b, 13)
        if (CommonUtils.dpToPx(390) > CommonUtils.dpToPx(800)) {
            CommonUtils.dpToPx(800)
        }
        val blo = ButtonDialogFragment.create(false)
        // The completion handler is assigned before blo is passed to App.withActivity, so it is
        // already set when creation completes.
        blo.onCreateCompleteEvent = androidx.compose.foundation.text.input.internal.selection.f(blo,4,helpPanel,c1)
        App.withActivity(ActionCallback(blo,11))
    return Unit
            }
            20 -> {
            val logView = a1 as ParseLogView
        val message = c as String
        // Error lines are wrapped in a red font tag before the whole log is parsed as HTML again.
        logView.logBuilder.append("<font color='#B00020'>${message.replace("\n","<br>")}</font>").append("<br>")
        logView.textView.text = Html.fromHtml(logView.logBuilder.toString())
    return Unit
            }
            21 -> {
            val item = a1 as ListItem
        val fvExtend = c as FvExtend
        // Only p1 == 0 deletes. A plugin whose sign equals either protected value is kept, while a
        // null or blank sign can be deleted. The page refresh runs for any p1 == 0, even when
        // nothing was deleted.
        if (p1 == 0) {
    val tabb = item.id
    val plugin = LitePal.find(KuoZhanSql::class.java, tabb)
    if (plugin != null) {
        val sign = plugin.sign
        // Built-in search engines (both official signs) are kept
        if (sign == null || sign.isBlank() || sign != "93b8c5ebdce8cd94fc47f2b9b84c5620" && sign != "93b8c5ebce8cd94fc47f2b9b84c5620") {
    FileUtils2.deletePath(AppData.extendsDirOf(tabb.toLong()))
    plugin.delete()
    switchOffDeletedPlugin(plugin)
}
    }
    fvExtend.refreshPages()
}
return Unit
            }
            22 -> {
            val b = c
        val mm = a1 as List<ListItem>
        val tt = b as BatchManagerView
        val listView = tt.listView
        // Protected plugins are counted and skipped. For example, three items with one protected
        // delete two and show the toast once. The list redraw and th.start run once, after the
        // loop.
        if (p1 == 0) {
    var skipped = 0
    for (item in mm) {
        val plugin = LitePal.find(KuoZhanSql::class.java, item.id)
        val sign = plugin?.sign
        if (sign != null && !sign.isBlank() && (sign == "93b8c5ebdce8cd94fc47f2b9b84c5620" || sign == "93b8c5ebce8cd94fc47f2b9b84c5620")) {
            skipped++
            continue
        }
        FileUtils2.deletePath(AppData.extendsDirOf(item.id.toLong()))
        LitePal.delete(KuoZhanSql::class.java, item.id)
        if (plugin != null) switchOffDeletedPlugin(plugin)
        // The loop breaks right after the remove, so the modified list is not iterated again and
        // no ConcurrentModificationException is thrown.
        for (c in listView.list) {
            if (c.id == item.id) {
                listView.list.remove(c)
                break
            }
        }
    }
    listView.re()
    tt.th.start(1, 5)
    if (skipped > 0) {
    App.toast("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。")
}
}
return Unit
            }
            23 -> {
            val context = a1 as Context
        val becrossfade = c as WebResListView.ResItem
        val tabb = p1 as Int
        // 0 sends the URL to a video player and 1 sends it to a browser. Any other value does
        // nothing.
        when(tabb){
    0 -> {
        WebUtils.sengVideoPlayer(context,null, becrossfade.getUrl(),"没有可调用的App")
    }
    1 -> {
        WebUtils.sengBrowser(context,null, becrossfade.getUrl(),"没有可调用的App")
    }
}
return Unit
            }
            24 -> {
            return WebUtils.sengHideElementRule(c as WebKt, a1 as AdReg)
            }
            // kind 25: nothing constructs it; WebUtils.handleTextResult isn't in the tree
            25 -> {
            return Unit
            }
            26 -> {
            return `GeckoWebKt$bindDelegates$4`.showButtonPrompt(a1 as GeckoSession.PromptDelegate.ButtonPrompt, c as GeckoResult<GeckoSession.PromptDelegate.PromptResponse>, p1 as AppCompatActivity)
            }
            27 -> {
            val pp = a1 as View
        var str = c as Function2<Any?, Any?, Any?>
        val mm = p1 as Activity
        // The content view is set after show() so that pp replaces the layout the AlertDialog
        // installs when shown.
        val dialog = AlertDialog.Builder(mm).create()
        dialog.show();
        dialog.setContentView(pp)
        val display = mm.getWindowManager().getDefaultDisplay()
        dialog.setOnDismissListener(DismissHandler(dialog, 1))
        val window = dialog.getWindow();
        // Clearing this flag lets the soft keyboard appear for input fields inside pp.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        str.invoke(dialog, mm)
        return Unit
            }
            28 -> {
            val vv = a1 as MenuView
        val item = c as ListItem
        val v = View.inflate(vv.context,vv.layoutInt,null)
        MenuView.bindItem(v,item)
        // childCount is read before addView, so it equals the new item's index. For example, the
        // third item added gets 2.
        v.setOnClickListener(ClickDispatcher(vv, vv.childCount, 0))
        vv.addView(v)
        (v.layoutParams as LinearLayout.LayoutParams).weight = 1f
        (v.layoutParams as LinearLayout.LayoutParams).width = 0
    return Unit
            }
            else -> {
            // Handles every kind not matched above. The engine config is passed to k first and
            // then to curN.
            val k = a1 as Function1<Any?, Any?>
        val curN = c as MultiActionFunction
        val tabb = p1 as io.ktor.client.engine.HttpClientEngineConfig
        k.invoke(tabb)
        curN.invoke(tabb)
        return Unit
            }
        }
    }
}

/**
 * Only type 4 plugins are switched off. The ad-block sign turns off both ad settings, and any
 * other plugin is disabled and removed from the running plugins, with onKill called if it was
 * there.
 */
private fun switchOffDeletedPlugin(plugin: KuoZhanSql) {
    if (plugin.type == 4) {
        if (plugin.sign=="ADBLOCKZZIIOOADBLOCK"){
            AppSettings.adBlockEnabled = false
            AppSettings.noAdMode = false
        }else{
            plugin.enable = false
            App.getSettings().notifier.plugins.remove(plugin.id)?.onKill()
        }
    }
}

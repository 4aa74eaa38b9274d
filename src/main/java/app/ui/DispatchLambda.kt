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
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.util.Function
import androidx.camera.camera2.adapter.CoroutineAdaptersKt
import androidx.camera.camera2.impl.UseCaseManager
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.InfiniteTransitionKt
import androidx.compose.foundation.AbstractClickableNode
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.GestureConnection
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolder
import androidx.compose.material3.ScaffoldKt
import androidx.compose.material3.internal.MutableWindowInsets
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import app.dispatch.ActionCallback
import app.settings.AppSettings
import app.settings.WebDavConfig
import app.dialogs.ItemDialog
import app.action.DispatchTask
import app.fragment.ButtonDialogFragment
import app.popup.ClickDispatcher
import app.action2.UrlRouter
import app.fragment2.BaseTabFragment
import app.files.CommonUtils
import app.files.FileUtils2
import app.util.getScreenX
import app.util.getScreenY
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.`WebKt$showMenu$1$1`
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.`WebPage$ininWeb$1`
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
import cn.obsavan.page.compose.PopupController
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
import kotlinx.coroutines.k1
import kotlinx.coroutines.l0_2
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
     * Argument order is swapped against the primary constructor: the String holder becomes second
     * and the View first, matching the casts in kind 25.
     */
    constructor(second: Ref.ObjectRef<String>, first: View) : this(first, second, 25)

    /**
     * Each branch casts the captured values to the types its kind expects, so a kind paired with
     * other types throws ClassCastException. Delegating branches return the callee's result; the
     * rest return Unit.
     */
    override fun invoke(p1: Any?): Any? {
        val a1 = first
        val c = second
        when (kind) {
            0 -> {
            val b1 = a1 as View
            val k = c as BottomMenuFragment
            val b2 = p1
        val it = b2 as BaseTabFragment
    // With no current page, or no bookmark for it, nothing is shown.
    val page = it.currentPage() ?: return Unit

    val bookmarkBean = MenuRegistry.findBookmark(page) ?: return Unit
    val x = b1.getScreenX()
    val y = b1.getScreenY()
    val items = ArrayList<Any>()
    // List order fixes the positions the menu reports: edit first, delete second.
    for (item in arrayOf(App.getString2(R.string.编辑), App.getString2(R.string.删除))) {
        items.add(item)
    }
    App.withActivity(ListCardBuilder(items, 0, x, y, ActionLambda(1, bookmarkBean, false, k)))
    return Unit
            }
            1 -> {
            val inlined1 = a1
            val inlined2 = c
            val it = p1
            return CoroutineAdaptersKt.e(inlined1 as CallbackToFutureAdapter.Completer<Any?>, inlined2 as l0_2<*>, it as Throwable?)
            }
            2 -> {
            return UseCaseManager.b(a1 as UseCaseManager, c as k1, p1 as Throwable?)
            }
            3 -> {
            return InfiniteTransitionKt.b(a1 as InfiniteTransition, c as InfiniteTransition.TransitionAnimationState<*, *>, p1 as DisposableEffectScope)
            }
            4 -> {
            return AbstractClickableNode.c(a1 as MutableInteractionSource, c as PressInteraction.Cancel, p1 as Throwable?)
            }
            5 -> {
            return ClickableKt.c(a1 as PointerInputChange, c as Ref.BooleanRef, p1 as GestureConnection)
            }
            6 -> {
            return LazySaveableStateHolder.Companion.a(a1 as SaveableStateRegistry, c as SaveableStateHolder, p1 as Map<*, *>)
            }
            7 -> {
            return ScaffoldKt.b(a1 as MutableWindowInsets, c as WindowInsets, p1 as WindowInsets)
            }
            8 -> {
            return Transformations.b(a1 as MediatorLiveData<Any?>, c as Function<Any?, Any?>, p1)
            }
            9 -> {
            return MVueChromeClient.openWindow(a1 as Message, c as MVueChromeClient, p1 as AppCompatActivity)
            }
            10 -> {
            val inlined1 = a1
            val inlined2 = c
            val it = p1
            return MVueChromeClient.answerGeolocation(inlined1 as GeolocationPermissions.Callback, inlined2 as String, it as Boolean)
            }
            11 -> {
            return `WebKt$showMenu$1$1`.onMenuSelected(a1 as String, c as WebKt, p1 as Int)
            }
            12 -> {
            val inlined1 = a1
            val inlined2 = c
            val it = p1
            return `WebPage$ininWeb$1`.openInActivity(inlined1 as WebPage, inlined2 as String, it as AppCompatActivity)
            }
            13 -> {
            val d = a1 as String
        val dir = c as File
        // The flag is set before reporting, so a second invocation sends nothing even if the first
        // report fails.
        if (CrashHandler.reported) return Unit
        CrashHandler.reported = true

        // A blank reason falls back to the default text.
        val reason = (p1 as String).ifBlank { "用户确认反馈崩溃" }
        // A missing fingerprint becomes an empty string; a missing or non-numeric crashAt becomes
        // 0.
        val fp = CrashHandler.extractField(d, "fingerprint") ?: ""
        val ts = CrashHandler.extractField(d, "crashAt")?.toLongOrNull() ?: 0L
        ErrorReporter.reportCrash("crash", reason, d, fp, ts, DispatchTask(dir, 19), DefaultCallback(24))
        return Unit
            }
            14 -> {
            val k = a1 as LogView
        val l = c as String
        // Newlines become <br> because Html.fromHtml treats them as plain whitespace. The whole
        // buffer is parsed again on each append, so the cost grows with log length.
        var logStr = l.replace("\n","<br>")
        k.text.append(logStr).append("<br>")
        k.textView.text=Html.fromHtml(k.text.toString())
    // Scrolls to the end so the newest line stays visible.
    k.fullScroll(View.FOCUS_DOWN)
    return Unit
            }
            15 -> {
            val b1 = a1 as ListItem
        val it = c as ItemDialog.DismissableDialog
        val c = p1 as Int
        // Only choice 1 opens the code page and closes the dialog; other choices leave it open.
        if (c == 1) {

    val name = b1.url
    UrlRouter.openInApp("m:code?tmp=$name")
    it.dismiss()
}
return Unit
            }
            16 -> {
            val k1 = c as PopupController
            val k3 = p1 as GeckoView
            // A failed release must not stop the popup state from being reset below.
            runCatching { k3.releaseSession() }
// Checks identity, so a different view assigned to the popup in the meantime is kept.
if (k1.view === k3) {
    k1.view = null
}
if (k1.active) {
    k1.webHolder?.let { 火狐合成锁.申请(it, "extPopupViewGone") }
}
return Unit
            }
            17 -> {
            val b = a1 as ScriptLine
        val h = c as Function0<*>
        val id = b.id
        val values = ContentValues()
        // Stored as 1/0. The cache is synced after the database write so it reads the new value,
        // and h runs last.
        values.put("enable", if (p1 as Boolean) 1 else 0)
        LitePal.update(WebScriptSql::class.java, values, id)
    WebScriptCache.syncWebScript(id)
    h.invoke()
    return Unit
            }
            18 -> {
            val t = a1 as BackupPage
        val b2 = c as WebDavConfig
        val mm2 = p1 as BackupPage.BookmarkCard
        val h_ = androidx.compose.material3.e(t,4,mm2,b2)
        App.withActivity(ConfirmOrEditAction(null, App.getString2(R.string.删除确认), App.getString2(R.string.确定), App.getString2(R.string.取消), h_,0))
        return Unit
            }
            19 -> {
            val t = a1 as DebugCodePage
        val b = c as Function1<Any?, Any?>
        val b2 = HelpPanel(t.context)
        val c1 = androidx.camera.camera2.adapter.d(b2,b, 13)
        if (CommonUtils.dpToPx(390) > CommonUtils.dpToPx(800)) {
            CommonUtils.dpToPx(800)
        }
        val blo = ButtonDialogFragment.create(false)
        blo.onCreateCompleteEvent = androidx.compose.foundation.text.input.internal.selection.f(blo,4,b2,c1)
        App.withActivity(ActionCallback(blo,11))
    return Unit
            }
            20 -> {
            val k1 = a1 as ParseLogView
        val k2 = c as String
        k1.tt.append("<font color='#B00020'>${k2.replace("\n","<br>")}</font>").append("<br>")
        k1.tT.text = Html.fromHtml(k1.tt.toString())
    return Unit
            }
            21 -> {
            val b1 = a1 as ListItem
        val kk3 = c as FvExtend
        // Only choice 0 deletes; the pages are refreshed afterwards.
        if (p1 == 0) {
    val tabb = b1.id
    val plugin = LitePal.find(KuoZhanSql::class.java, tabb)
    if (plugin != null) {
        val sign = plugin.sign
        // Built-in search engines (both official signs) are kept
        if (sign == null || sign.isBlank() || sign != "93b8c5ebdce8cd94fc47f2b9b84c5620" && sign != "93b8c5ebce8cd94fc47f2b9b84c5620") {
    // Files are removed before the database row.
    FileUtils2.deletePath(AppData.extendsDirOf(tabb))
    plugin.delete()
    // The type 4 plugin with this sign is switched off through the ad-block settings. Any other
    // type 4 plugin is disabled, and onKill runs if the runner held it.
    if (plugin.type == 4) {
        if (plugin.sign=="ADBLOCKZZIIOOADBLOCK"){
            AppSettings.adBlockEnabled = false
            AppSettings.noAdMode = false
        }else{
            plugin.enable = false
            App.getSettings().extendRunner.plugins.remove(plugin.id)?.onKill()
        }
    }
}
    }
    kk3.refreshPages()
}
return Unit
            }
            22 -> {
            val b = c
        val mm = a1 as List<ListItem>
        val tt = b as BatchManagerView
        val listView = tt.listView
        if (p1 == 0) {
    var skipped = 0
    for (b2 in mm) {
        val plugin = LitePal.find(KuoZhanSql::class.java, b2.id)
        val sign = plugin?.sign
        // Same protected signs as single deletion. Skipped entries stay in the database and in the
        // list.
        if (sign != null && !sign.isBlank() && (sign == "93b8c5ebdce8cd94fc47f2b9b84c5620" || sign == "93b8c5ebce8cd94fc47f2b9b84c5620")) {
            skipped++
            continue
        }
        LitePal.delete(KuoZhanSql::class.java, b2.id)
        // The loop breaks right after remove, so iteration never continues over the modified list.
        for (c in listView.list) {
            if (c.id == b2.id) {
                listView.list.remove(c)
                break
            }
        }
    }
    // The list is redrawn once, after all deletions.
    listView.re()
    tt.selectionCounter.update(1, 5)
    if (skipped > 0) {
    App.toast("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。")
}
}
return Unit
            }
            23 -> {
            val b1 = a1 as Context
        val becrossfade = c as WebResListView.ResItem
        val tabb = p1 as Int
        // 0 sends the URL to a video player, 1 to a browser; any other value does nothing.
        when(tabb){
    0 -> {
        WebUtils.sengVideoPlayer(b1,null, becrossfade.url,"没有可调用的App")
    }
    1 -> {
        WebUtils.sengBrowser(b1,null, becrossfade.url,"没有可调用的App")
    }
}
return Unit
            }
            24 -> {
            return WebUtils.handleAdReg(a1 as AdReg, c as WebKt, p1 as AppCompatActivity)
            }
            25 -> {
            return WebUtils.handleTextResult(c as Ref.ObjectRef<String>, a1 as View, p1 as String)
            }
            26 -> {
            return `GeckoWebKt$bindDelegates$4`.showButtonPrompt(a1 as GeckoSession.PromptDelegate.ButtonPrompt, c as GeckoResult<GeckoSession.PromptDelegate.PromptResponse>, p1 as AppCompatActivity)
            }
            27 -> {
            val pp = a1 as View
        var str = c as Function2<Any?, Any?, Any?>
        val mm = p1 as Activity
        val dialog = AlertDialog.Builder(mm).create()
        // show() comes first because AlertDialog installs its own layout when it is first shown,
        // which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(pp)
        val display = mm.getWindowManager().getDefaultDisplay()
        dialog.setOnDismissListener(DismissHandler(dialog, 1))
        val window = dialog.getWindow();
        // Clearing this flag lets the soft keyboard open for input fields in the custom view.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Receives the dialog and the activity only after the dialog is shown and set up.
        str.invoke(dialog, mm)
        return Unit
            }
            28 -> {
            val vv = a1 as MenuView
        val b2 = c as ListItem
        val v = View.inflate(vv.context,vv.layoutInt,null)
        MenuView.bindItem(v,b2)
        // childCount is read before addView, so it equals the index the new view gets.
        v.setOnClickListener(ClickDispatcher(vv, vv.childCount, 0))
        vv.addView(v)
        (v.layoutParams as LinearLayout.LayoutParams).weight = 1f
        (v.layoutParams as LinearLayout.LayoutParams).width = 0
    return Unit
            }
            else -> {
            // Any kind not listed above. k runs before curN, both with the same argument.
            val k = a1 as Function1<Any?, Any?>
        val curN = c as MultiActionFunction
        val tabb = p1 as io.ktor.client.engine.f
        k.invoke(tabb)
        curN.invoke(tabb)
        return Unit
            }
        }
    }
}

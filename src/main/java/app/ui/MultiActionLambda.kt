/*
 * Implements a single function object that runs one of many small UI and data actions, chosen by
 * the integer kind given at construction. Each instance captures up to two values, holds them as
 * untyped fields, and casts them back to concrete types inside the branch for its kind. The invoke
 * argument carries the value the caller hands over, such as a chosen menu index, an activity, a
 * typed string or a flag. Branch 12 returns its delegate's result, branch 19 returns the script
 * result, and every other path returns Unit.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.camera.camera2.config.b_2
import androidx.camera.camera2.impl.x
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.OpenAppTipsCallback
import cn.obsavan.apps.App
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.StringResolver
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.DismissHandler
import cn.obsavan.apps.utils.EmptyListCallback
import cn.obsavan.apps.utils.FileOrAppPicker
import cn.obsavan.apps.utils.SheetContentFunction
import cn.obsavan.apps.utils.UiActionLambda
import cn.obsavan.apps.utils.ActionHandler
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView
import cn.obsavan.extend.studio.mk._theme.nav.NavItemConverter
import cn.obsavan.extend.studio.mk._theme.nav.NavPanelEditor
import cn.obsavan.extend.studio.mk._theme.nav.NavView
import cn.obsavan.factory.VersionFactory
import cn.obsavan.gecko.卸载火狐内核
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.gecko.浏览内核
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.ScriptToggleLambda
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.def.so1.FpSoADataTipsView
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLei2
import app.renroto.JianEval
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node

import app.action2.DialogHolder
import app.action2.UrlRouter
import app.page.search.SearchTipsPage
import app.dispatch.ActionCallback
import app.files.CommonUtils
import app.files.UrlUtils
import app.files.ViewHelper
import app.fragment2.BaseTabFragment
import app.list.DataItem
import app.settings.AppSettings
import app.settings.SetupPrefs

import web.video.WebVideoContainer

import pager.apiListView

import java.io.File
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref


import org.jsoup.Jsoup
import org.litepal.LitePal

class MultiActionLambda : (Any?) -> Any? {
    // kind selects which captured action this instance runs
    val kind: Int
    /**
     * Holds the first captured value; which type it must be depends on kind, and a wrong pairing
     * fails with ClassCastException when invoke runs.
     */
    val firstArg: Any?
    val secondArg: Any?
    constructor(kind: Int, firstArg: Any?, secondArg: Boolean, thirdArg: Any?) {
        this.kind = kind
        this.firstArg = firstArg
        // The Boolean parameter is not stored, so this constructor keeps only the first and third
        // arguments, with the third becoming secondArg.
        this.secondArg = thirdArg
    }
    constructor(firstArg: Any?, secondArg: Any?, kind: Int) {
        // This constructor stores its first two parameters in swapped order: the field firstArg
        // gets the constructor's second argument and secondArg gets its first, so callers must
        // pass them in that order.
        this.kind = kind
        this.firstArg = secondArg
        this.secondArg = firstArg
    }
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? {
        when (kind) {
            0 -> {
                val it = firstArg as ArrayList<ListItem>
                val th = secondArg as BottomMenuFragment
                val listView = ListView(th.ctx, null)
                // Builds one page of the bottom menu: a grid list view filled with the captured
                // items, with click and long click handlers that also get the fragment and list
                // view.
                listView.setupGrid(R.layout.o_it_z_duolie, 5)
                listView.nAdapter?.let {
                    it.selectedColor = App.getColor(R.color.select)
                }
                listView.nAdapter?.let {
                    it.textColor = App.getColor(R.color.name2)
                }
                listView.nAdapter?.let {
                    it.showSelectBg = true
                }
                listView.nAdapter?.let {
                    it.setOnItemClickListener(ListActionHandler(th, listView, 0))
                }
                listView.nAdapter?.let {
                    it.setOnItemLongClickListener(ListClickHandler(th, listView, 0))
                }
                listView.list.addAll(it)
                listView.re()
                listView.re()
                // The new page is appended to the fragment's adapter, and a matching indicator dot
                // is added below, so pages and dots stay in the same order.
                th.nAdapter.addPage(apiListView(listView))
                val color = App.getColor(R.color.msg)
                val indicator = View(th.ctx).apply {
                    setBackgroundColor(color)
                }
                th.indicatorFrame.addView(indicator)
                val layoutParams = indicator.layoutParams
                if (layoutParams is LinearLayout.LayoutParams) {
                    layoutParams.leftMargin = CommonUtils.dpToPx(1)
                    layoutParams.rightMargin = CommonUtils.dpToPx(1)
                    // Each dot is 6 dp wide with 1 dp on both sides, so it takes 8 dp of row
                    // width; margins apply only when the parent gives LinearLayout params.
                    layoutParams.width = CommonUtils.dpToPx(6)
                    indicator.layoutParams = layoutParams
                }
                th.mIndicatorList.add(indicator)
                // The first dot is recoloured on every call, so after any number of pages the
                // first one shows the selected colour and the others keep the message colour; the
                // list is never empty here because a dot was just added.
                th.mIndicatorList[0].setBackgroundColor(App.getColor(R.color.select))
            }
            1 -> {
                val it = firstArg as Bookmark
                val th = secondArg as BottomMenuFragment
                // Result 0 edits the bookmark and 1 asks for delete confirmation; any other index
                // does nothing.
                when (result as Int) {
                    0 -> BookmarkUtils.editBookmark(it.id.toInt()) { ActionCallback(th, 1).invoke(it) }
                    1 -> App.withActivity(ConfirmOrEditAction(null, App.getString2(R.string.删除确认), App.getString2(R.string.确定), App.getString2(R.string.取消), SwitchCallback(it, th, 0), 0))
                }
            }
            // Kinds 2 to 8 were lambdas of the Compose library's own internals (no release has
            // those members); they are mended out.
            9 -> {
                // Result is the activity to switch into fullscreen video; the captured callback is
                // stored in DialogHolder before the view, so it is in place when it is called with
                // true at the end.
                val it = result as AppCompatActivity
                val th = firstArg as WebVideoContainer
                @Suppress("UNCHECKED_CAST")
                DialogHolder.onResult = secondArg as functions.ValueCallback2<Boolean, Unit>
                // Sensor landscape lets the video turn to either landscape side as the device
                // rotates, while portrait stays blocked.
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                // The flags hide the status and
                // navigation bars, and the sticky immersive flag lets a swipe show them for a
                // moment without leaving fullscreen.
                @Suppress("DEPRECATION")
                it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Publishing the container through DialogHolder lets code outside this lambda
                // reach the fullscreen view.
                DialogHolder.view = th
                DialogHolder.onResult?.invoke(true)
            }
            10 -> {
                val th = secondArg as SearchTipsPage
                val it = firstArg as String
                val position = result as BaseTabFragment
                // Hides the keyboard first, then acts on the button label: the Open label opens
                // the typed text as a URL, the Search label runs it through the selected engine,
                // and any other label only hides the copy tip and shows the fragment.
                CommonUtils.toggleKeyboard(th.requireContext(), th.tdKeyword, true)
                if (th.btnSend.text.toString() == App.getString2(R.string.打开)) {
                    UrlRouter.openInApp(UrlUtils.resolveUrl(it, null))
                } else if (th.btnSend.text.toString() == App.getString2(R.string.搜索)) {
                    UrlRouter.openSearchEngine(th.selectedEngineId.toLong(), it, false)
                    val engineId = th.selectedEngineId
                    // With no-record mode on, the search still runs but leaves no history row.
                    if (!AppSettings.noRecordMode) {
                        val history = LitePal.where("value=?", it).findFirst(SearchHistorySql::class.java)
                        // A history row with the same text is reused and only its time is
                        // refreshed, so repeated searches never create duplicates; its stored
                        // engine id is left as it was.
                        if (history != null) {
                            history.time = System.currentTimeMillis()
                            history.save()
                        } else {
                            SearchHistorySql().apply {
                                value = it
                                time = System.currentTimeMillis()
                                searchEngineId = engineId
                            }.save()
                        }
                    }
                }
                th.btnCopyTips.visibility = View.GONE
                position.onShow()
            }
            11 -> {
                val it = secondArg as FpSoADataTipsView
                val th = firstArg as ArrayList<DataItem>
                th.apply {
                    it.tagListView.addTags(this)
                    // Scrolls down by the height of the first child, so the view needs at least
                    // one child by this point.
                    it.scrollTo(0, it.getChildAt(0).height)
                }
            }
            // Returns the menu handler's result unchanged, unlike the branches that return Unit.
            12 -> return WebKt.onMenuSelect(firstArg as ArrayList<*>, secondArg as WebKt, result as Int?)
            13 -> {
                val page = secondArg as WebPage
                // The tips view is created before use; if mTipsView is still null afterwards, the
                // safe call skips the prompt.
                page.createTipsTextView()
                page.mTipsView?.show(OpenAppTipsCallback(page, firstArg as String), "请求打开APP", "打开", "拒绝")
            }
            14 -> {
                val th = secondArg as View
                val position = firstArg as (Dialog, AppCompatActivity) -> Unit
                val it = result as AppCompatActivity
                val dialog: Dialog = AlertDialog.Builder(it).create()
                // setContentView comes after show, so the given view replaces the content the
                // AlertDialog puts in place when it is first shown.
                dialog.show()
                dialog.setContentView(th)
                @Suppress("DEPRECATION")
                it.windowManager.defaultDisplay
                // The dismiss handler is given the dialog itself, so cleanup on dismiss can refer
                // to the same dialog.
                dialog.setOnDismissListener(DismissHandler(dialog, 0))
                val window = dialog.window!!
                // AlertDialog sets this flag when its own content has no text fields; clearing it
                // lets the soft keyboard open for inputs in the custom view.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                // The captured callback receives the shown dialog and the activity, so it can
                // adjust or close the dialog.
                position.invoke(dialog, it)
            }
            15 -> {
                val page = result as String
                val it = firstArg as Page?
                val th = secondArg as String
                when {
                    // If the new address equals the captured one, the page reloads in place;
                    // otherwise only a WebPage loads the new address, other page types ignore it,
                    // and a null page does nothing.
                    page == th -> it?.onReload()
                    it is WebPage -> it.reload(page)
                }
            }
            16 -> {
                val it = secondArg as Ref.BooleanRef
                val th = firstArg as ComponentDialog
                val position = result as () -> Unit
                // The flag sits in a Ref so every call made through this instance reads and writes
                // the same value, which dismissOnce receives along with the callback.
                DialogUtils.dismissOnce(th, it, position)
            }
            17 -> {
                val it = firstArg as String
                val th = secondArg as File
                // Index 0 asks what happened before the crash and passes the answer, the crash
                // text and the file to DispatchLambda kind 13; any other index deletes the crash
                // file.
                when (result as Int) {
                    0 -> DialogUtils2.showInputDialog(App.getString2(R.string.崩溃反馈), App.getString2(R.string.崩溃前在做什么), "", 1) { v -> DispatchLambda(it, th, 13).invoke(v) }
                    else -> th.delete()
                }
            }
            18 -> {
                val it = secondArg as String
                val th = firstArg as () -> Unit
                val position = result as String
                // Only the confirmation is trimmed, so a first entry "ab " and a confirmation "ab"
                // differ and the password is not saved.
                val token = position.trim()
                if (it != token) {
                    App.toastRes(R.string.两次密码不一致)
                    return Unit
                }
                PrivateSpace.savePassword(it)
                val activity = App.instance.activity
                // The fingerprint setting is turned on only when an activity exists and weak
                // biometrics can authenticate; otherwise the password alone guards the space.
                if (
                    activity != null &&
                    BiometricManager.from(activity).canAuthenticate(
                        BiometricManager.Authenticators.BIOMETRIC_WEAK
                    ) == BiometricManager.BIOMETRIC_SUCCESS
                ) {
                    SetupPrefs.putSetupBoolean("私密空间_指纹",true)
                }
                PrivateSpace.unlocked = true
                // After saving, the space counts as unlocked and the unlock counter goes up before
                // the explanation shows and the callback runs.
                PrivateSpace.unlockCount++
                DialogUtils2.showMessage(App.getString2(R.string.私密空间说明))
                th.invoke()
            }
            // Runs the captured node with a context built from the API object, the node and the
            // result string, and returns what the block produces.
            19 -> return JianEval.runBlock(secondArg as J2Node, JianLei2(firstArg as JianLeiApi, secondArg, result as String))
            20 -> {
                val it = secondArg as EON
                val th = firstArg as QvLiuBiaoQian
                val arr = it.getArr("表项")
                if (arr != null) {
                    // Fills th.dataList from the item array; if the key holds no array, nothing is
                    // added.
                    th.toDataList(th.dataList, false, arr)
                    for (item in th.dataList) {
                        val dataItem = DataItem()
                        // Entries with no title are skipped; the URL comes from the localized key
                        // first and falls back to "url", and a missing dataView means no tags are
                        // shown.
                        val name = item.gStr("标题") ?: continue
                        dataItem.setName(name)
                        dataItem.putValue("url", item.gStr("地址") ?: item.gStr("url"))
                        th.dataView?.addTag(dataItem)
                    }
                }
            }
            21 -> {
                val it = secondArg as View
                val th = firstArg as ThemeMenuView
                when (result as Int) {
                    0 -> {
                        val eon = EON()
                        eon.put("图标", "img:jia")
                        eon.put("标题", App.getString2(R.string.新项目))
                        th.listView.addItem(eon)
                        // The new item is the last one in the list, so size minus one opens the
                        // editor right on it.
                        th.editItem(th.listView.nList.size - 1)
                    }
                    1 -> App.withActivity(ConfirmOrEditAction(null, App.getString2(R.string.清空确认), App.getString2(R.string.确定), App.getString2(R.string.取消), x(th, 20), 0))
                    // The picker opens at the anchor view's position on screen, so it appears next
                    // to the button that was tapped.
                    2 -> App.withActivity(FileOrAppPicker(ViewHelper.getScreenX(it), ViewHelper.getScreenY(it), ActionCallback(th, 17)))
                }
            }
            22 -> {
                val it = firstArg as EONNode
                val th = secondArg as NavPanelEditor
                // Height defaults to 50 when the key is missing; side margins are scaled to 80
                // percent, for example 10 gives a padding of 8, and zero or negative values leave
                // the padding as it is.
                th.mLayout.setNavHeight(it.int_("高度", 50))
                val i = it.int_("两侧边距", 0)
                if (i > 0) {
                    th.mLayout.setLeft2RightPadding((i * 0.8).toInt())
                }
            }
            23 -> {
                val it = firstArg as NavView
                val th = secondArg as View
                // Index 0 adds a menu button with weight 1, 1 adds a search box with weight 3, so
                // in a row with one of each the box takes three quarters of the width; 2 opens the
                // picker at the view.
                when (result as Int) {
                    0 -> {
                        val eon = EON()
                        eon.put("权重", 1)
                        eon.put("图标大小", 10)
                        eon.put("图标", "img:caidan")
                        it.addButton(eon)
                    }
                    1 -> {
                        val eon = EON()
                        eon.put("权重", 3)
                        eon.put("字体大小", 15)
                        eon.put("文本对齐", "左")
                        it.addSearchBox(eon)
                    }
                    2 -> App.withActivity(FileOrAppPicker(ViewHelper.getScreenX(th), ViewHelper.getScreenY(th), NavItemConverter(it, 0)))
                }
            }
            24 -> {
                val it = result as Boolean
                val th = secondArg as Ref.BooleanRef
                val position = firstArg as CountDownLatch
                // The value is stored before countDown, so any thread blocked in await on this
                // latch sees the result once it is released.
                th.element = it
                position.countDown()
            }
            25 -> {
                val it = firstArg as VersionFactory
                val th = secondArg as List<*>
                val listener = SwitchConsumer(it, 12)
                // The sheet opens only when the list has entries; an empty list shows nothing and
                // the listener is never used.
                if (th.isNotEmpty()) {
                    val factory = EmptyListCallback(listener, 1)
                    val content = composableLambdaInstance(1074355311, true, SheetContentFunction(th, listener, 0))
                    App.withActivity(UiActionLambda(factory, content, 3))
                }
            }
            26 -> {
                val it = firstArg as MutableState<Boolean>
                val th = secondArg as MutableState<浏览内核>
                val position = result as Int
                // Only index 0 acts: it removes the engine, saves core 0 as the setting, and
                // updates both states, so the UI shows the system WebView and the flag goes false.
                if (position == 0) {
                    卸载火狐内核()
                    AppSettings.webviewCore = 0
                    th.value = 浏览内核.系统WebView
                    it.value = false
                }
            }
            27 -> {
                val it = secondArg as String
                val th = firstArg as b_2
                val position = result as AppCompatActivity
                val dialog = ComponentDialog(position)
                val composeView = ComposeView(position).apply {
                    // The composition is disposed when the view leaves the window, which happens
                    // when the dialog is dismissed.
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                    setContent(composableLambdaInstance(1980986591, true, ActionHandler(it, 2, dialog, th)) as @Composable () -> Unit)
                }
                dialog.setContentView(composeView)
                dialog.setCanceledOnTouchOutside(true)
                dialog.window?.apply {
                    setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                    // The transparent background, dim level, bottom gravity and full width make
                    // the dialog sit as a sheet at the bottom of the screen, sliding in with the
                    // input method animation.
                    setDimAmount(0.36f)
                    setWindowAnimations(android.R.style.Animation_InputMethod)
                    val layoutParams = attributes
                    layoutParams.gravity = Gravity.BOTTOM
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes = layoutParams
                }
                dialog.show()
                // The size is applied again after show, so the window keeps full width and content
                // height once it is attached.
                dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT)
            }
            28 -> {
                val it = firstArg as () -> Unit
                val th = secondArg as 已装火狐扩展
                val position = result as Int
                if (position == 0) {
                    // Only index 0 removes the extension by its id; the result and message are
                    // passed through ScriptToggleLambda kind 1 to the captured callback.
                    火狐扩展管理.卸载(th.id) { ok, msg -> ScriptToggleLambda(it,1).invoke(ok, msg) }
                }
            }
            else -> {
                // Any kind not matched above reaches this branch, which imports a bookmark HTML
                // export.
                val it = secondArg as String
                val th = firstArg as FvBookmark
                val position = result as Int
                // Index 0 clears every bookmark first, so the import replaces them; any other
                // index merges into the existing ones.
                if (position == 0) {
                    LitePal.deleteAll(Bookmark::class.java)
                }
                val element = Jsoup.parse(it).body()
                BookmarkUtils.importBookmarksHtml(element, 0)
                // Import and reload both use folder 0, so the view shows the folder the bookmarks
                // were just written to.
                th.loadFolder(0)
                App.toast("完毕")
            }
        }
        // Every branch that does not return earlier ends here with Unit.
        return Unit
    }
}

/*
 * Runs one deferred action chosen by an integer kind when invoke is called, casting the untyped
 * target and argument to whatever that branch needs. Most branches forward a single value into a
 * view setter or a page method. A few do more: kind 0 reports a finished page load, kind 19 fills
 * a shared BooleanRef and then releases a CountDownLatch, kind 23 opens a content picker, kind 24
 * reloads an ad-filter list from a file, kind 25 fills search-setting rows, and the fallback
 * rebuilds the home layout setup sections. Each casting branch relies on the constructor pairing
 * kind with matching target and argument types, or a ClassCastException is thrown.
 */
package app.task

import android.content.Intent
import android.graphics.Bitmap
import androidx.camera.camera2.adapter.g
import androidx.compose.runtime.MutableState
import app.action2.ActivityResultHandler
import app.files.FileUtils2
import app.files.UrlUtils
import app.home.setup.BorderCallback
import app.home.setup.HeightCallback
import app.home.setup.ShapeCallback
import app.home.setup.TextStyleCallback
import app.home.setup.TransparencyCallback
import app.lambda.RecordData
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.ui.SwitchConsumer
import app.ui.setup.SetupListView
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebKtShowMenuItem
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.LambdaDispatcher
import cn.obsavan.extend.jian.MAppFunction
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.extend.studio.mk.MKLayoutView
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.gecko.火狐运行时
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.ListAddAction
import cn.obsavan.page.extend.ListRefreshCallback
import cn.obsavan.page.extend.SearchSettingsPage
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.fragment.TFpContent
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianFrameLayout
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianRadioGroup
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianTextView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.wellalix.widget.listview.ListItem
import cn.nr19.u.view.list.list_ed.EdListView
import functions.Action
import functions.ValueCallback2
import java.io.File
import java.util.concurrent.CountDownLatch
import org.mozilla.geckoview.GeckoRuntime
import kotlin.jvm.internal.Ref

/** Runs one of several deferred actions on [target] and [argument], selected by [kind]. */
class DispatchLambda(val target: Any?, val argument: Any?, val kind: Int) : Action<Any?> {
    /**
     * Branches ending in Unit give the when a value for Any?, and the others return whatever their
     * call returns.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val page = target as FunctionHost
            val pg = argument as Page
            // Listeners get "加载完毕" with the page before the extension check, so they run whether
            // or not the script tip follows.
            page.notifier.dispatchEvent("加载完毕", pg)
            val ext = UrlUtils.getExtension(pg.PAGE_URL)
            // The tip shows only for a WebPage whose URL extension is js in any letter case, so
            // "JS" also counts.
            if (ext.equals("js", ignoreCase = true) && pg is WebPage) pg.showScriptInstallTips()
            Unit
        }
        // A null argument throws NullPointerException here instead of reaching setPar, and the
        // same holds for each branch using !!.
        1 -> (target as JianView).setPar("背景", argument!!)
        3 -> (target as JianButtonView).setPar("文本", argument!!)
        // The roles are swapped in this branch: argument is the card and target is the value given
        // to "边框颜色".
        4 -> (argument as JianCardView).setPar("边框颜色", target!!)
        5 -> (target as JianEdit2View).提示(argument as String)
        6 -> (target as JianEdit2View).setPar("标题", argument!!)
        7 -> (target as JianEditView).标题(argument as String)
        8 -> (target as JianFrameLayout).添加视图(argument as JianViewObject)
        9 -> (target as JianImageView).setPar("图片", argument!!)
        10 -> (target as JianLinearLayout).方向(argument as String)
        11 -> (target as JianRadioGroup).setPar("重力", argument!!)
        12 -> (target as JianScrollView).setPar("重力", argument!!)
        13 -> (target as JianTextView).字体颜色(argument as String)
        14 -> WebKtShowMenuItem.decodeQrBitmap(target as Bitmap, argument as WebKt)
        // kind 15: nothing constructs it; WebPageInitWeb isn't in the tree
        15 -> Unit
        16 -> { NetRequestUtils.requestByOkHttp(target as RecordData, argument as NetCallback); Unit }
        17 -> { (target as SwitchConsumer).invoke(argument as List<*>); Unit }
        // The argument is wrapped in a TaskLambda of kind 16 and handed to the outer callback,
        // which decides when that wrapper runs.
        18 -> { val outer = target as ValueCallback2<Any?, Any?>; val second = argument as g; outer.invoke(TaskLambda(second, 16)); Unit }
        19 -> {
            // A waiting caller reads this ref after the latch opens, so the ref must be filled
            // before countDown.
            val exists = target as Ref.BooleanRef
            try {
                val page = App.instance.webPage?.currentPage
                // This is true only when a current page exists and MenuRegistry finds a bookmark
                // for it. An exception skips the assignment and leaves the previous value.
                exists.element = page != null && MenuRegistry.findBookmark(page) != null
            } catch (e: Exception) {
            }
            (argument as CountDownLatch).countDown()
            // countDown sits outside the try, so the waiter is released even when the lookup
            // throws.
            Unit
        }
        20 -> { val layoutView = target as MKLayoutView; val pu = argument as String; layoutView.ttTitle.text = pu; Unit }
        // kind 21: nothing constructs it; QvLiuBiaoQian.applyCallback isn't in the tree
        21 -> Unit
        // Here argument is the receiver and target is the GeckoRuntime passed in.
        22 -> (argument as 火狐运行时).初始化扩展(target as GeckoRuntime)
        23 -> {
            val callback = target as ValueCallback2<Any?, Any?>
            val isFilePickerShow = argument as MutableState<Boolean>
            // The picker flag is cleared before the launch, so the Compose state closes even when
            // nothing is launched below.
            isFilePickerShow.value = false
            val boolean = ActivityResultHandler(callback, 1)

            val i = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
            }
            // Because of ?., nothing launches if registration returns null, and the picker flag
            // stays false.
            App.registerResultCallback(cn.obsavan.apps.utils.ActivityResultHandler(i, boolean, 0))?.launch(i)
            Unit
        }
        // Each line of the file at path key goes through ListAddAction into str. The view's list
        // is then replaced in one step and refreshed with re(), and loading is cleared only after
        // that.
        24 -> { val key = target as String; val adFilterPage = argument as AdFilterPage; ArrayList<ListItem>().also { str ->
            FileUtils2.findLine(File(key), ListAddAction(str, 0))
            // Clearing before addAll keeps repeated loads from stacking duplicate entries.
            adFilterPage.listView.apply { list.clear(); list.addAll(str); re() }
            adFilterPage.loading = false
        }; Unit }
        // Rows are added in a fixed order. The first uses type 6 with a position label, and the
        // rest use type 14 with a boolean written as "true" or "false".
        25 -> { val it = target as EdListView; val searchPage = argument as SearchSettingsPage
            // AppSettings.listPosition must be a valid index into positions, or this line
            // throws.
            it.add(EdListItem(6, App.getString2(R.string.聚搜引擎列表位置), searchPage.positions[AppSettings.listPosition]))
            it.add(EdListItem(14, App.getString2(R.string.同时搜索时手势切换), AppSettings.gestureSearchSwitch.toString()))
            it.add(EdListItem(14, App.getString2(R.string.提示搜索剪辑版内容), AppSettings.searchClipTips.toString()))
            it.add(EdListItem(14, "${App.getString2(R.string.关键词补全)} - ${App.getString2(R.string.大数据)}", AppSettings.openSearchTips.toString()))
            // SetupPrefs falls back to true when a key is absent, so a fresh install shows these
            // options on.
            it.add(EdListItem(14, "${App.getString2(R.string.关键词补全)} - ${App.getString2(R.string.书签)}", SetupPrefs.getSetupBoolean("searchBookmarkRecord", true).toString()))
            it.add(EdListItem(14, "${App.getString2(R.string.关键词补全)} - ${App.getString2(R.string.历史)}", SetupPrefs.getSetupBoolean("search2History", true).toString()))
            it.add(EdListItem(14, App.getString2(R.string.输入时点击空白位置退出搜索), SetupPrefs.getSetupBoolean("clickNullContentExitSearch", true).toString()))
            it.add(EdListItem(14, App.getString2(R.string.点击补全词直接搜索), SetupPrefs.getSetupBoolean("clickRecord2Search", true).toString()))
            // The list refresh runs through App.withActivity only after every row has been added.
            App.withActivity { ListRefreshCallback(it, 1)(this) }
            Unit }
        27 -> (target as HomePage).upItem(argument as EON)

        // kind 28: nothing constructs it; HomePage.reloadConfig isn't in the tree
        28 -> Unit

        // The kinds are distinct constants, so placing 26 after 27 and 28 does not change which
        // branch runs.
        26 -> { (target as TFpContent).applyPageColors(argument as Page); Unit }

        else -> {
            // Any kind not listed above lands here, including 2, negatives and values above 28.
            val page = target as HomeLayoutSetupView
            val conf = argument as EON
            // A missing sub-config becomes an empty EON, so every read below falls back to its
            // default.
            val backConf = conf.getEON("背景") ?: EON()
            // Each section is emptied before its header and rows are added again, so rebuilding
            // the page does not duplicate rows.
            page.set_back.removeAllViews()
            page.addHeader(page.set_back, "背景")
            val majSave = LambdaDispatcher(page, 12)
            // The tag row gets LambdaDispatcher(page, 12) as its handler, and its three tags map
            // to indexes 0, 1 and 2.
            val tagRow = page.addTagRow(page.set_back, majSave, "无", "图片", "颜色")
            // Out-of-range background modes fall back to the first tag
            val majSaveData = (backConf.getInt("背景") ?: 0).let { if (it < 0 || it > 2) 0 else it }
            // For example, a saved mode of 5 is clamped to 0, so "无" is highlighted.
            SetupListView.highlightTag(tagRow, majSaveData)
            val minorConfig = conf.getEON("LOGO") ?: EON()
            page.setupLogoSettings(minorConfig)
            val capEON = conf.getEON("搜索框") ?: EON()
            page.set_search.removeAllViews()
            page.addHeader(page.set_search, "搜索框")
            // Reads pass their second argument as the fallback for an absent key, e.g. "" for "底色"
            // and 45 for "高度" below.
            page.addColorItem(page.set_search, "底色", capEON.str("底色", ""), ShapeCallback(capEON, page, 2))
            page.addColorItem(page.set_search, "边框颜色", capEON.str("边框颜色", ""), TextStyleCallback(capEON, page, 0))
            page.addSeekItem(page.set_search, "边框粗细", 0, 6, 1, capEON.int_("边框粗细", 1), "dp", BorderCallback(capEON, page, 0))
            page.addSeekItem(page.set_search, "透明度", 0, 100, 1, capEON.int_("透明度", 0), "%", TransparencyCallback(capEON, page, 0))
            page.addSeekItem(page.set_search, "圆角", 0, 100, 5, capEON.int_("圆角", 50), "%", ShapeCallback(capEON, page, 0))
            page.addSeekItem(page.set_search, "高度", 0, 90, 2, capEON.int_("高度", 45), "dp", HeightCallback(capEON, page, 0))
            val syncConf = conf.getEON("项目") ?: EON()
            page.set_bookmark.removeAllViews()
            page.addHeader(page.set_bookmark, "项目")
            // The "项目" section rows are bound to syncConf, so their callbacks edit that sub-object
            // and not the search box one.
            page.addSeekItem(page.set_bookmark, "字体大小", 10, 60, 1, syncConf.int_("字体大小", 39), "dp", TextStyleCallback(syncConf, page, 1))
            page.addSeekItem(page.set_bookmark, "圆角", 0, 100, 5, syncConf.int_("圆角", 100), "dp", BorderCallback(syncConf, page, 1))
            page.addSeekItem(page.set_bookmark, "名称大小", 8, 20, 1, syncConf.int_("名称大小", 11), "dp", TransparencyCallback(syncConf, page, 1))
            val scEON = conf.getEON("扫码按钮") ?: EON()
            // The scan button settings come last and use the same empty-EON fallback as the
            // sections above.
            page.setupScanSettings(scEON)
            Unit
        }
    }
}

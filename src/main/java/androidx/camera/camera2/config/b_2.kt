/*
 * Bundles two untyped arguments with an integer code and, on each call of invoke, casts them to
 * the types that code needs and performs one UI or app action. Branches cover styling Jian views,
 * attaching a view, forwarding values to callbacks, opening pages, installing from a file,
 * launching a file picker, turning fetched HTML into a script route, downloading a WebDAV file,
 * filling settings lists and removing an override page. The three fields are fixed at
 * construction, so each call repeats the same action on the same objects. Most branches return
 * Unit, while codes 11 and 25 return whatever the forwarded call returns.
 */
package androidx.camera.camera2.config

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.t
import androidx.compose.runtime.MutableState
import app.action2.UrlRouter
import app.callback.ViewUpdateTask
import app.files.WebDavBookmarkSync
import app.fragment2.PageFragment
import app.settings.AppSettings
import app.ui.ActionInvoker
import app.ui.SwitchConsumer
import cn.wellalix.page.web.WebDialogCallback
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.EmptyListCallback
import cn.obsavan.apps.utils.ActivityResultHandler
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.DialogOrIntentHandler
import cn.obsavan.page.compose.ParentPageLoader
import cn.obsavan.page.dia.FvDiaMg
import cn.obsavan.page.extend.BackgroundAction
import cn.obsavan.page.extend.ListRefreshCallback
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.ParseLogView
import cn.obsavan.page.extend.WebCoreSettingPage
import cn.obsavan.page.nv.SettingsPage
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.page.QmPage
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianTextView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ImageUtils
import cn.obsavan.toolutils.utils.parseColorName
import cn.obsavan.page.local.LocalVueFrame
import functions.Action
import functions.BiFunction
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import studio.lantafen.CardItemView
import java.io.File

/**
 * Runs one of several callbacks, selected by [a], with [b] and [c] as its arguments.
 */
public class b_2(
    @JvmField public val b: Any?,
    @JvmField public val c: Any?,
    @JvmField public val a: Int
) : Action<Any?> {
    /**
     * [a] picks the branch and sets the types [b] and [c] must have. A mismatched pair fails its
     * cast with ClassCastException before any work is done. Any code outside 5..25, 27 and 28 falls through
     * to the page-removal branch.
     */
    public override fun invoke(): Any? {
        // No setup is shared between branches, so each code's branch is self-contained and only
        // touches the objects passed in b and c.
        when (a) {
            // The color name is stored on the view as well as applied in parsed form, so the
            // stored string and the shown color stay in step; code 7 does the same for an edit
            // view.
            5 -> {
                val view = b as JianButtonView
                val color = c as String
                view.textcolor = color
                view.setTextColor(parseColorName(color))
                return Unit
            }
            // Here c is the view and b the elevation: b is turned into a string and parsed as
            // whole dp, e.g. b = 4 gives dpToPxFloat(4f), while "4.5" throws NumberFormatException
            // before the card changes.
            6 -> {
                val view = c as JianCardView
                view.cardElevation = DisplayUtils.dpToPxFloat(b.toString().toInt().toFloat())
                view.useCompatPadding = true
                return Unit
            }
            7 -> {
                val view = b as JianEditView
                val color = c as String
                view.textcolor = color
                view.setTextColor(parseColorName(color))
                return Unit
            }
            8 -> {
                ImageUtils.setTint(b as JianImageView, parseColorName(c as String))
                return Unit
            }
            // b is added to the scroll view's root container, not to the scroll view itself.
            9 -> {
                (c as JianScrollView).root.addView(b as View)
                return Unit
            }
            10 -> {
                (b as JianTextView).hint = c as String
                return Unit
            }
            11 -> {
                // The call's result is handed back to the caller, unlike most branches here.
                return WebKt.invokeAction(b as WebKt, c as Action<Any?>)
            }
            // c is wrapped in EmptyListCallback with 0 before being passed to b.
            12 -> {
                (b as ValueCallback2<Any?, Any?>).invoke(EmptyListCallback(c as SwitchConsumer, 0))
                return Unit
            }
            13 -> {
                (b as ImageView).setImageBitmap(c as Bitmap)
                return Unit
            }
            // A null page item ends the branch quietly, while any exception from building the
            // item, resolving the path or opening the page is caught and shown with its text.
            14 -> {
                val lei = b as JianLeiApi
                try {
                    val item = PageViewFactory.buildPageDataItem(lei) ?: return Unit
                    // c is a file name resolved against lei through getFileAbsPath, and the item's
                    // id is widened to Long for the page.
                    UrlRouter.openPage(QmPage.create(item.id.toLong(), lei.getFileAbsPath(c as String), item, null), false, false)
                } catch (e: Exception) {
                    DialogUtils2.showMessage("打开页面失败 $e")
                }
                return Unit
            }
            15 -> {
                // c is cast only inside the completion lambda, so a wrong type for c fails when
                // the install reports back rather than up front.
                火狐扩展管理.从文件安装(b as File) { ok, msg -> (c as t).invoke(ok, msg) }
                return Unit
            }
            16 -> {
                ParentPageLoader.loadInParentPage(b as String, c as String, null)
                return Unit
            }
            // The state flag is cleared before the kernel check, so it ends false even when the
            // branch stops early with a message.
            17 -> {
                val t: Action<Any?> = b as Action<Any?>
                val v: MutableState<Boolean> = c as MutableState<Boolean>
                v.value = false
                if (!内核配置.火狐已安装) {
                    DialogUtils2.showMessage(App.Companion.getString2(R.string.请先安装火狐内核))
                    return Unit
                }
                val r: DialogOrIntentHandler = DialogOrIntentHandler(1, t)
                val i = Intent("android.intent.action.GET_CONTENT")
                i.setType("*/*")
                val launcher: ActivityResultLauncher<Intent>? = App.Companion.registerResultCallback { code, data -> ActivityResultHandler(i, r, 0).invoke(code, data) }
                // If registration gives back no launcher, nothing is launched and no message is
                // shown.
                if (launcher != null) {
                    launcher.launch(i)
                }
                return Unit
            }
            18 -> {
                val valueCallback2: ValueCallback2<Any?, Any?> = b as ValueCallback2<Any?, Any?>
                val v2: MutableState<Boolean> = c as MutableState<Boolean>
                v2.value = false
                // The flag is cleared first, then the help-script string from resources is handed
                // to the callback.
                valueCallback2.invoke(App.Companion.getString2(R.string.url_help_script))
                return Unit
            }
            19 -> {
                val str: String = b as String
                val callback: ValueCallback2<Any?, Any?> = c as ValueCallback2<Any?, Any?>
                // b is the address to fetch; withActivity runs with ActionInvoker(19) whether or
                // not the fetch succeeded, before the null check.
                val result: String? = NetRequestUtils.fetchHtml(0, str)
                App.Companion.withActivity(ActionInvoker(19))
                if (result == null) {
                    DialogUtils2.showMessage(App.Companion.getString2(R.string.读取内容失败))
                    return Unit
                }
                // The fetched text is cached through UrlRouter.cacheText and the returned value is
                // appended to the script-creation route passed to c.
                callback.invoke("m:webscript-create?script=" + UrlRouter.cacheText(result))
                return Unit
            }
            20 -> {
                val webDavBookmarkSync: WebDavBookmarkSync = b as WebDavBookmarkSync
                val str = c as String
                // The download result is forwarded together with the sync object and the path to a
                // WebDialogCallback built with 3.
                webDavBookmarkSync.downloadFile(str) { code, msg -> WebDialogCallback(webDavBookmarkSync, str, 3).invoke(code, msg) }
                return Unit
            }
            21 -> {
                (b as ParseLogView).parseAndLog(c as String)
                return Unit
            }
            22 -> {
                val extend: FvExtend = b as FvExtend
                val index: Ref.IntRef = c as Ref.IntRef
                // A BackgroundAction on the category view is posted to the UI thread before any
                // item is expanded.
                App.Companion.runOnUi(BackgroundAction(extend.categoryView!!, 4))
                val viewByList = extend.categoryView!!
                val element = index.element
                val items = viewByList.items
                // Bounds check: with 3 items, an index of 2 expands items[2] and posts an update
                // for that position, while 3 or -1 leaves the list untouched.
                if (element < items.size && element >= 0) {
                    items[element].expanded = true
                    App.Companion.runOnUi(ViewUpdateTask(viewByList, element, 3))
                }
                return Unit
            }
            23 -> {
                val view: EdListView = b as EdListView
                val settingPage: WebCoreSettingPage = c as WebCoreSettingPage
                // The first row's value depends on AppSettings.isUsingFirefox; the other value
                // rows read the current settings when this branch runs, so the list is a snapshot.
                val engineName = if (AppSettings.isUsingFirefox) "\u706b\u72d0\u5185\u6838" else "System"
                view.add(EdListItem(6, App.Companion.getString2(R.string.网页内核), engineName))
                view.add(EdListItem(6, App.Companion.getString2(R.string.标识UA), settingPage.getUaName(AppData.webViewUa)))
                view.add(EdListItem(6, App.Companion.getString2(R.string.标识UA电脑版), settingPage.getUaName(AppData.pcModeUa)))
                view.add(EdListItem(5, App.Companion.getString2(R.string.网站设置管理)))
                view.add(EdListItem(14, App.Companion.getString2(R.string.浮窗播放页面视频), AppSettings.floatingWindowEnabled.toString()))
                view.add(EdListItem(8, App.Companion.getString2(R.string.显示)))
                view.add(EdListItem(6, App.Companion.getString2(R.string.字体大小), "${AppSettings.webTextSize}%"))
                // The two-argument rows pair a label with a boolean setting read at this moment.
                view.add(EdListItem("JavaScript", AppSettings.javascriptEnabled))
                view.add(EdListItem(App.Companion.getString2(R.string.下拉刷新), AppSettings.downRefreshEnabled))
                view.add(EdListItem(App.Companion.getString2(R.string.无图模式), AppSettings.noPicMode))
                view.add(EdListItem(App.Companion.getString2(R.string.提示打开第三方APP), AppSettings.thirdPartyUrlEnabled))
                view.add(EdListItem(8, App.Companion.getString2(R.string.其它)))
                view.add(EdListItem(5, App.Companion.getString2(R.string.设为默认浏览器)))
                // The list ends with a kind-19 item, after which the refresh is run through
                // withActivity with ListRefreshCallback(view, 8).
                view.add(EdListItem(19, ""))
                App.Companion.withActivity(ListRefreshCallback(view, 8))
                return Unit
            }
            24 -> {
                val menu: SettingsPage = b as SettingsPage
                val view: EdListView = c as EdListView
                for (s in menu.items) {
                    // A leading ":" marks a section title, an empty entry a divider
                    if (s.startsWith(":")) {
                        // substring(1) drops only the leading colon, so ":General" becomes a
                        // kind-8 item titled "General".
                        view.add(EdListItem(8, s.substring(1)))
                        continue
                    }
                    if (s.length == 0) {
                        view.add(EdListItem(15, ""))
                        continue
                    }
                    view.add(EdListItem(5, s))
                }
                // The same closing kind-19 item as the web settings list is appended after all
                // entries.
                view.add(EdListItem(19, ""))
                return Unit
            }
            25 -> {
                // The state's current value is read at call time and passed along with true, and
                // the function's result is returned.
                return (b as BiFunction<Any?, Any?, Any?>).invoke((c as MutableState<Boolean>).value, true)
            }
            27 -> {
                val fvDiaMg: FvDiaMg = b as FvDiaMg
                val baseCodeView: LocalVueFrame = c as LocalVueFrame
                // The dialog is dismissed before the frame's callback runs; a null callback means
                // only the dismiss happens.
                fvDiaMg.dismiss()
                val callback: Action<Unit>? = baseCodeView.callback
                callback?.invoke()
                return Unit
            }
            28 -> {
                (b as ValueCallback2<Any?, Any?>).invoke((c as CardItemView).eon)
                return Unit
            }
            else -> {
                val page: Page = b as Page
                val pageFragment: PageFragment = c as PageFragment
                // Nothing happens unless the page is attached and is the fragment's current
                // override page.
                if (page.isAdded()) {
                    val lock = pageFragment.writeLock
                    if (page == pageFragment.overridePage) {
                        // The override is cleared before the fragment transaction, so the fragment
                        // no longer refers to the page while it is being removed.
                        pageFragment.overridePage = null
                        pageFragment.getChildFragmentManager().beginTransaction().remove(page).commit()
                        // The adapter's page list is changed only while holding writeLock, and the
                        // page's index is looked up after the lock is taken.
                        lock.lock()
                        pageFragment.adapter.removePage(pageFragment.adapter.pages.indexOf(page))
                        lock.unlock()
                        // After removal the pager returns to its first item, and the page's 上屏后补加载
                        // is called last.
                        pageFragment.pageViewPager.setCurrentItem(0)
                        page.上屏后补加载()
                    }
                }
                return Unit
            }
        }
    }
}

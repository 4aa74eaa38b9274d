/*
 * Routes one callback type to many unrelated UI actions. Each MultiLambda holds two captured
 * objects and a kind code, and invoke casts those objects and the runtime value to the types that
 * kind expects before it acts on bookmarks, search engines, extension installs, GeckoView
 * permissions and add-ons, DLNA casting, the video player or popup menus. The kind set at
 * construction picks exactly one branch on every call. If first, second or value does not match
 * that branch's casts, invoke throws ClassCastException.
 */
package app.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import app.action3.CardActionCallback
import actions.ActivityAction
import app.page.search.SearchTipsPage
import app.dispatch.ActionCallback
import app.fragment.RootFragment
import app.fragment.TextEditorAction
import app.fragment2.BaseTabFragment
import app.list.DataItem

import cast.CastController
import cast.DeviceRegistry
import cast.DlnaCastFragment

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.WebQrMenu
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.mk._list.HuanDeng.MkvHuanDeng
import cn.obsavan.gecko.mediaGrantOutcome
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.compose.ResultCallbackHandler
import cn.obsavan.page.compose.火狐扩展安装弹窗
import cn.obsavan.page.compose.界面态
import cn.obsavan.page.extend.ActionHandler
import cn.obsavan.page.extend.CodeFormatView
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.FvActionInvoker
import cn.obsavan.page.extend.NetRuleView
import cn.obsavan.page.extend.WebResListView
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.J2Node

import functions.Action
import functions.ValueCallback2


import java.io.File

import kotlin.jvm.internal.Ref

import org.fourthline.cling.model.meta.Device
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

import app.renroto.JianEval
import cn.nr19.jian.`object`.JianLei2

/**
 * first and second are immutable, so an instance always acts on the same targets and only value
 * changes between calls.
 */
class MultiLambda(
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : ValueCallback2<Any?, Any?> {
    /**
     * The result of the chosen branch is returned as is: Unit for most kinds. Any kind not listed, negatives included, takes the else branch.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        // Kind 0 ignores value. It deletes the Bookmark held in first, then dismisses the menu
        // fragment held in second.
        0 -> {
            BookmarkUtils.deleteBookmark(
                first as Bookmark,
            )
            (second as BottomMenuFragment).dismiss()
        }

        // Kinds 1 to 4 and 24 were Compose, lifecycle and ktor library lambdas calling members no
        // release has; they are mended out.

        5 -> {
            run {
                val p = first as SearchTipsPage
                val page = second as Page?
                value as AppCompatActivity
                // An empty engine list leaves the selection untouched. Otherwise the page's engine
                // is chosen when a page is given, and the current selection is used when the page
                // is null.
                if (p.listAEngine.mLv.list.size > 0) {
                    p.selectEngine(
                        page?.PAGE_ENGINE ?: p.selectedEngineId,
                        false,
                    )
                }
            }
        }

        // Kind 6 needs value to be an Int, so a null value throws on the cast.
        6 -> {
            WebQrMenu.handleQrAlternateAction(
                first as String,
                second as WebKt,
                value as Int,
            )
        }

        7 -> {
            run {
                val mkzPath = first as String
                val callback = second as ValueCallback2<Any?, Any?>
                val success = value as Boolean
                // Kind 7 runs after a download, and value reports whether it succeeded.
                // ActivityAction(19) is dispatched for both outcomes, before the result is
                // checked.
                App.withActivity(ActivityAction(19))
                if (success) {
                    try {
                        // The path is joined to tmpDir by plain string concatenation, so any
                        // separator must already be in one of them. For example, tmpDir "/t/" with
                        // mkzPath "a.mkz" gives /t/a.mkz.
                        val f = File(AppData.tmpDir + mkzPath)
                        // Any exception from the install is caught, printed and shown in a toast
                        // with its text, so an install failure does not propagate out of invoke.
                        ExtendUtils.installFromMkz(f, true, callback)
                    } catch (err: Exception) {
                        err.printStackTrace()
                        App.toast("安装失败 $err")
                    }
                } else {
                    App.toast(App.getString2(R.string.下载失败))
                }
                Unit
            }
        }

        8 -> {
            run {
                val listItems = first as ArrayList<*>
                val fv = second as CodeFormatView
                val fragment = value as BaseTabFragment
                // Kind 8 reads only element 0 of first, so the list must be non-empty and that
                // element must be an OItem. Its v is requested as "code" content, and the reply
                // goes to a CallbackDispatcher of kind 13 bound to the CodeFormatView. When there
                // is no current fragment, nothing is requested.
                fragment.currentFragment?.requestPageContent(
                    (listItems[0] as OItem).v,
                    "code",
                    { CallbackDispatcher(fv, 13).invoke(it) },
                )
                Unit
            }
        }

        9 -> {
            run {
                // first serves twice: cast as the J2Node block to run, and passed uncast into
                // JianLei2 along with the api and the value string. runBlock's result is returned.
                JianEval.runBlock(first as J2Node, JianLei2(
                    second as JianLeiApi,
                    first,
                    value as String,
                ))
            }
        }

        10 -> {
            run {
                (first as CardActionCallback)((second as ArrayList<*>)[value as Int]!!)
                Unit
            }
        }

        11 -> {
            run {
                val eon = first as EON
                val deng = second as MkvHuanDeng
                value as AppCompatActivity
                // Kind 11 does nothing when the EON has no array under that key. Otherwise the
                // array is converted into deng.dataList in place, and the view is reset to that
                // list.
                eon.getArr("表项")?.let { arr ->
                    deng.toDataList(
                        deng.dataList,
                        false,
                        arr,
                    )
                    deng.dataView?.setData(deng.dataList)
                    // When notScroll is set, playback on the data view is stopped and autoplay is
                    // switched off in its options.
                    if (deng.notScroll) {
                        deng.dataView?.stopPlay()
                        deng.dataView?.let { view ->
                            view.manager.options().autoPlay = false
                            if (view.manager.options().autoPlay) {
                                view.manager.options().canLoop = true
                            }
                        }
                    }
                }
                Unit
            }
        }

        // kind 12: nothing constructs it; InstallPromptDelegate isn't in the tree
        12 -> Unit

        13 -> {
            // Kind 13 forwards the GeckoView media callback, its sources and the grant flag, and
            // returns mediaGrantOutcome's result.
            mediaGrantOutcome(
                first as GeckoSession.PermissionDelegate.MediaCallback,
                second as Array<GeckoSession.PermissionDelegate.MediaSource>,
                value as Boolean,
            )
        }

        14 -> {
            run {
                // Wrapping second in a lambda passes the confirm dialog a plain function, and the
                // activity in value hosts the dialog.
                火狐扩展安装弹窗.confirmAt(
                    first as 界面态.确认,
                    { (second as ValueCallback2<Any?, Any?>).invoke(it) },
                    value as AppCompatActivity,
                )
            }
        }

        15 -> {
            run {
                val addon = first as 已装火狐扩展
                val onDone = second as Action<Any?>
                val enable = value as Boolean
                val cb = ResultCallbackHandler(onDone)
                // value chooses between enabling and disabling the add-on by id. Both paths report
                // ok and the message through the same ResultCallbackHandler wrapped around onDone.
                if (enable) {
                    火狐扩展管理.启用(addon.id) { ok, msg -> cb.invoke(ok, msg) }
                } else {
                    火狐扩展管理.禁用(addon.id) { ok, msg -> cb.invoke(ok, msg) }
                }
                Unit
            }
        }

        16 -> {
            run {
                val s = first as String
                val onDone = second as Action<Any?>
                val fragment = value as BaseTabFragment
                val cur = fragment.currentPage
                // The script runs only on a WebPage or MsoPage that has a web view. Any other page
                // skips the script, but onDone is called either way.
                if (cur is WebPage) {
                    cur.mWeb?.evaluateJavascript(s)
                } else if (cur is MsoPage) {
                    cur.当前Web()?.evaluateJavascript(s)
                }
                onDone()
                Unit
            }
        }

        17 -> {
            run {
                val idxRef = first as Ref.IntRef
                val nrv = second as NetRuleView
                val activity: FragmentActivity = value as AppCompatActivity
                // The ref's element and the rule text are read once here, so later changes to
                // either do not reach the editor that opens.
                val element = idxRef.element
                val text = nrv.ttRule.text.toString()
                val callback = androidx.camera.camera2.adapter.f(nrv, 18)
                val fragment = RootFragment()
                fragment.layoutRes = R.layout.f_lp_b_dialog
                fragment.editorAction = TextEditorAction(fragment, "", activity, element, text, callback)
                val fragmentManager: FragmentManager = activity.supportFragmentManager
                fragment.showAllowingStateLoss(fragmentManager, null)
                Unit
            }
        }

        // Kind 18 always dismisses the dialog first. A null value stops there, and a string is
        // passed on to the ActionCallback.
        18 -> {
            run {
                (first as Dialog).dismiss()
                (value as String?)?.let { v -> (second as ActionCallback).invoke(v) }
                Unit
            }
        }

        19 -> {
            run {
                value as AppCompatActivity
                (first as ArrayList<DataItem>).forEach {
                    (second as ExtendShopView).dataList.addItem(it)
                }
            }
        }

        20 -> {
            run {
                // Kind 20 follows the same pattern as kind 8, but with a single OItem and the
                // "logcat" type. The reply goes to an FvActionInvoker of kind 5 bound to the
                // WebResListView.
                val panelPage = (value as BaseTabFragment).currentFragment
                panelPage?.requestPageContent(
                    (first as OItem).v,
                    "logcat",
                    { FvActionInvoker(second as WebResListView, 5).invoke(it) },
                )
                Unit
            }
        }

        // kind 21: nothing constructs it; GeckoPromptBinder isn't in the tree
        21 -> Unit

        22 -> {
            run {
                (second as BaseTabFragment).openPage(
                    first as Page,
                    true,
                    false,
                )
            }
        }

        // kind 23: nothing constructs it; HomePage.showAddMenu isn't in the tree
        23 -> Unit

        25 -> {
            run {
                val dlna = first as DlnaCastFragment
                val items = second as ArrayList<*>
                val index = value as Int
                // An index at or beyond the device count changes nothing. For example, with 2
                // devices, index 2 is ignored. The registry is looked up again for the read, so
                // the device list must not shrink between the check and the read.
                if (DeviceRegistry.get(dlna.ctx).devices.size > index) {
                    dlna.device = DeviceRegistry.get(dlna.ctx).devices[index]
                    // pusher must already exist or !! throws. The controller receives the control
                    // point and the chosen device, and the label then shows the name of the
                    // ListItem at the same index in second.
                    val controller: CastController = dlna.pusher!!
                    controller.controlPoint = dlna.controlPoint
                    controller.device = dlna.device!!
                    (dlna.root.findViewById<View>(R.id.device) as TextView).text =
                        (items[index] as ListItem).name
                }
            }
        }

        // Kind 26 was a Compose snapshot-observer lambda (library internals); mended out.

        27 -> {
            // Kind 27 passes the list, the player and the selected index to applySpeed, and
            // returns its result.
            VideoPlayerView.applySpeed(
                first as List<*>,
                second as VideoPlayerView,
                value as Int,
            )
        }

        28 -> {
            run {
                // Kind 28 anchors a three-entry popup at the clicked view, and ActionHandler kind
                // 16 receives both node views.
                DialogUtils.showListPopupAt(
                    value as View,
                    ActionHandler(first as JianNodeDataView, second as JianNodeDataView, 16),
                    "上移",
                    "下移",
                    "删除",
                )
                Unit
            }
        }

        else -> {
            run {
                // Every unlisted kind lands here. The popup is anchored at the TextView from
                // first, not at value, which is only cast, and ActionHandler kind 15 receives the
                // ForNode and that view.
                val view = first as TextView
                value as View
                DialogUtils.showListPopupAt(
                    view,
                    ActionHandler(second as ForNode, view, 15),
                    ".<",
                    "..",
                )
                Unit
            }
        }
    }
}

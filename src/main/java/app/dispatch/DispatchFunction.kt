/*
 * Holds three captured values and a numeric kind. When invoked with one argument, it runs the
 * matching branch of a single when expression, casting the captured values and the argument to the
 * types that branch expects. The branches open a web page in a tab, count finished deletions
 * before removing a path, start or reuse the floating player, wire dialog buttons, download,
 * reorder touch-navigation entries, pick files for Gecko, forward editor pointer events, rebuild
 * node parameter tags and save a chosen style. Kinds 2, 6, 7 and 11 return the called method's
 * result; every other branch returns Unit. Any kind without its own branch, such as 1 or 12, falls
 * to the last branch, so a mismatched kind or value fails with a ClassCastException.
 */
package app.dispatch

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.gestures.s_2
import androidx.compose.material3.e
import androidx.compose.material3.g0

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.ClickAction
import cn.obsavan.extend.DismissClickListener
import cn.obsavan.extend.jian.MAppFunction
import cn.obsavan.page.web.WebUtils
import cn.obsavan.extend.studio.coder.ETextCodeEditView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.mk._layout.drawer.DrawerPanel
import cn.obsavan.extend.studio.mk._theme.menu.MenuThemePanel
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.gecko.`GeckoWebKt$bindDelegates$4`
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.listview.ListView as ToolListView
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node

import cn.obsavan.mbrowser.R

import app.action3.CardActionCallback
import functions.ValueCallback2
import app.ui2.WebDebugView
import app.dialog.PopupManager
import app.files.FileUtils2
import app.ui.ListClickHandler
import floatwindow.FloatPlayerRegistry
import app.jian.SetupItemBuilder
import app.fragment2.BaseTabFragment
import app.action.LambdaDispatcher

import io.ktor.client.a_2

import kotlin.jvm.internal.Ref

import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

/**
 * Runs one of several callback bodies, chosen by [kind], on the captured values
 * [first], [second] and [third] and the invocation argument.
 */
class DispatchFunction(@JvmField val first: Any?, @JvmField val kind: Int, @JvmField val second: Any?, @JvmField val third: Any?): ValueCallback2<Any?, Any?> {

    /**
     * The type p1 must have depends on kind: a tab fragment, an activity, a TextView, an Int, a
     * Node, a dismissable dialog or a WebResItem.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // The header colour comes from the captured page, and the translation flag falls back
            // to false when that page's mWeb or config is null.
            2 -> (p1 as BaseTabFragment).openPage(WebPage.create(first as String, second as String, (third as WebPage).PAGE_COLOR_HEADER, third.mWeb?.config?.enableFanyi ?: false), false, false)
            3 -> {
                val deleteCount = first as Ref.IntRef
                val sqlCount = second as ArrayList<KuoZhanSql>
                val path = third as String
                // The IntRef is shared by the callbacks of one batch, so each completed item adds
                // one to the same counter.
                deleteCount.element += 1
                // Deletion runs only on the call that makes the count equal the list size: with 3
                // entries and the counter starting at 0, only the third call deletes the path. An
                // empty list never matches once the counter has been incremented.
                if (deleteCount.element == sqlCount.size) {
                    // This blocks the calling thread for 100 ms before the path is removed.
                    Thread.sleep(100)
                    FileUtils2.deletePath(path)
                }
                Unit
            }
            4 -> {
                val title = first as String
                val playUri = second as String
                val urlAdder = third as Map<String, String>?
                FloatPlayerManager.floatController?.nTitle = title
                // With no float container yet, the player is created on the UI thread through a
                // LambdaDispatcher of kind 14. Otherwise the existing controller is reused and
                // plays the URL from position 0.
                if (FloatPlayerManager.floatContainer == null) {
                    val task = LambdaDispatcher(14, playUri, false, urlAdder)
                    App.Companion.runOnUi { g0(1, task)() }
                } else {
                    FloatPlayerManager.floatController?.controller?.singTiny = true
                    FloatPlayerManager.floatController?.playUrl(playUri, 0, urlAdder)

                    // The registry is told about the state only on the reuse path. The creation
                    // path leaves that to the dispatched task.
                    FloatPlayerRegistry.updateState(true, true)
                }
                Unit
            }
            5 -> {

                val view = first as View
                val listView = second as ListView
                val data = third as ArrayList<*>
                val dialog = p1 as PopupManager.DismissableDialog
                // Clear receives both the data list and the dialog. Back only dismisses the
                // dialog.
                view.findViewById<View>(R.id.btnClear).setOnClickListener(ClickAction(data, dialog, 0))
                view.findViewById<View>(R.id.btnBack).setOnClickListener(DismissClickListener(dialog, 0))
                val adapter = listView.nAdapter
                if (adapter != null) {
                    // Item clicks are wired only when the list already has an adapter; otherwise
                    // they stay unhandled.
                    adapter.setOnItemClickListener(ListClickHandler(dialog, listView, 3))
                }
                Unit
            }
            // 6 and 7: the download of MAppFunction.下载 with the headers as text or as an EON.
            6 -> WebUtils.download_def(p1 as AppCompatActivity, first as String, second as String, third as String)
            7 -> WebUtils.download_def(p1 as AppCompatActivity, first as String, second as String, (third as EON).toString())
            8 -> {
                val studio = first as DrawerPanel
                val viewModel = second as SetupItemBuilder
                val key = third as String
                val tv = p1 as TextView
                // The input is placed at the tapped TextView's screen coordinates, and its result
                // is passed on with the view, builder and key.
                studio.host.showTextInput(DisplayUtils.getScreenX(tv), DisplayUtils.getScreenY(tv), ".mk", ValueCallback2<Any?, Any?> { e(tv, 3, viewModel, key).invoke(it) })
                Unit
            }
            9 -> {
                val itemsJs = first as List<String>
                val node = second as EONNode
                val d = third as MenuThemePanel
                val tv = p1 as TextView
                val lambda = s_2(itemsJs, tv, node, d, 2)
                // The same item list supplies the menu entries and the handler, so positions in
                // both line up.
                DialogUtils2.showAnchoredMenu(tv, lambda, *itemsJs.toTypedArray())
                Unit
            }
            10 -> {
                val view = first as View
                val list = second as TouchNavView
                val datas = list.datas
                val items = third as List<*>
                val type = p1 as Int
                // The entry's position comes from the view's POSITION tag, so that tag must hold
                // an Int.
                val pos = view.getTag(R.id.POSITION) as Int
                // 0 moves the entry up one place, 1 moves it down one place
                when(type){
                    0->{
                        // Moving up needs pos > 0. For example, pos 2 moves the entry to index 1
                        // and shifts the one there down to 2.
                        if(pos> 0){
                            val item = datas[pos]
                            datas.removeAt(pos)
                            datas.add(pos - 1,item as EONNode)
                            list.updateAllIcons()
                        }
                    }
                    1->{
                        // Moving down is bounded by the captured items list rather than datas, so
                        // the two lists must have the same length.
                        if(pos < items.size - 1){
                            val item = datas[pos]
                            datas.removeAt(pos)
                            datas.add(pos + 1,item)
                            list.updateAllIcons()
                        }
                    }
                }
                Unit
            }

            11->{
                // The picked files are delivered through the given GeckoResult for the prompt.
                `GeckoWebKt$bindDelegates$4`.pickFiles(
                    first as GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
                    second as GeckoSession.PromptDelegate.FilePrompt,
                    p1 as AppCompatActivity
                )
            }
            13->{
                val code = first as ETextCodeEditView
                val x = second as Float?
                val y = third as Float?
                val type = p1 as Int
                when(type){
                    // Both actions assert x and y are non-null, so null coordinates throw. Types
                    // other than 0 and 1, or a null qrListener, do nothing.
                    1-> code.qrListener?.onPointer(x!!,y!!,CardActionCallback(code, 5))
                    0-> code.qrListener?.sendText(x!!,y!!, "",CardActionCallback(code, 5))
                }
                Unit
            }
            14->{
                val view = first as VideoPlayerView
                val title = second as String
                val url = third as String
                view.showParserTips(PageState.ing, title, url)
                Unit
            }
            15->{//节点
                val node = first as NEventNode
                val tv = second as TextView
                val parent = third as JianNodeDataView
                val nNode = p1 as Node
                // A chosen node that is not an NEventNode leaves the node and its views unchanged.
                if(nNode is NEventNode){
                    node.name = nNode.name
                    node.pars.clear()
                    node.pars.addAll(nNode.pars)
                    tv.text = nNode.name
                    // This trims the children to at most 8 by removing at index 4, which keeps the
                    // first and last four. With 11 children, three are removed, and two parameters
                    // are then added at indexes 4 and 5, giving 10.
                    while (parent.childCount > 8)parent.removeViewAt(4)
                    var index = 4
                    nNode.pars.forEach {
                        parent.addView(parent.createTag(it, false, null),index++)
                    }
                }
                Unit
            }
            // kind 16: nothing constructs it; JianEditViewContext.showMenu isn't in the tree
            16-> Unit
            17->{
                val tv = first as TextView
                val items = second as List<String>
                val viewModel = third as SetupItemBuilder
                val index = p1 as Int
                // An index outside the items list throws, and nothing is saved in that case.
                tv.text = items[index]
                // The chosen text is stored under the fixed key, so it is saved again on each
                // selection.
                viewModel.saveValue(items[index],"样式")
                Unit
            }
            else -> {
                // This is the branch for every kind not listed above.
                val dialog = first as WebDebugView
                val listView = second as ToolListView
                val key = third as String
                val item = p1 as WebResItem
                dialog.addResItem(listView, key, item)
                Unit
            }

        }
    }
}

/*
 * Routes list clicks, long clicks, child-view clicks and player analytics events to one of many
 * small actions, choosing the action from the integer kind given at construction. Each instance
 * holds an untyped payload and target and casts them to the classes the chosen branch expects, so
 * the caller must pair kind, payload and target correctly or the cast throws ClassCastException at
 * click time. The same kind number means different things in each callback: long clicks test 0,
 * child clicks test 6, analytics events test 19 and 20, and item clicks test 1 to 5, 15 and 16.
 * Every other value falls to that callback's else branch. Most branches read the tapped row, the
 * list's remembered touch X and the view's screen Y, then open a popup, dialog or text input at
 * that point.
 */
package app.ui

import android.view.View
import android.widget.EditText


import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.extend.studio.mk._layout.TabMainBan.SpeedPrefCallback
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.def.so1.FpSoADataTipsView
import cn.nr19.jian.token.NFunNode
import cn.nr19.u.view.list.list_ed.EdListView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.util.ListenerSet

import app.dialog.PopupManager
import app.list.DataItem
import app.editor.ExtendEditView
import app.editor.FileHost
import app.editor.FileSourceAction
import app.editor.ItemEditAction
import app.editor.ListItemCallback
import studio.lantafen.DataCardView
import app.files.CommonUtils
import app.action2.UrlRouter
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * One instance can be registered as any of the three adapter listeners or as a ListenerSet event.
 * Only the interface it is attached to decides which when-block runs, so a kind valid for one
 * callback may send another callback into an else branch with the wrong casts.
 */
class ListClickHandler(
    val payload: Any?,
    val target: Any?,
    val kind: Int
) :
    OnItemLongClickListener,
    OnItemChildClickListener,
    OnItemClickListener,
    ListenerSet.Event<Any?> {

    /**
     * Takes the list first and stores it as target, so ListClickHandler(list, p, k) equals
     * ListClickHandler(p, list, k).
     */
    constructor(view: ListView, payload: Any?, kind: Int) : this(payload, view, kind)

    // The library lambdas this class also stood for (file-filter, IO-function, failable, track
    // info and camera callbacks) called members no release of those libraries has, or classes
    // they keep private; they are mended out.

    final override fun onItemLongClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ): Boolean = when (kind) {
        // Kind 0 pairs a BottomMenuFragment payload with its ListView. The menu records the touch
        // position and closes, then the tapped row's name is compared against three string
        // resources to pick a route. A name matching none of them only closes the menu.
        0 -> {
            val task = payload as BottomMenuFragment
            val listView = target as ListView
            task.run {
                posX = listView.downX
                posY = DisplayUtils.getScreenY(view)
                // The !! throws if the list has no item at i, which happens before the menu is
                // dismissed.
                val listItem = listView.getItem(i)!!
                this.dismiss()
                val str = listItem.name
                val companion = App.Companion
                if (str == companion.getString2(R.string.夜间模式)) {
                    UrlRouter.openInApp(":setup/ui")
                } else if (str == companion.getString2(R.string.悬浮视频)) {
                } else if (str == companion.getString2(R.string.过滤广告)) {
                    UrlRouter.openInApp(":set-ad")
                }
                // Both branches of this method return false, so the long click is never reported
                // as consumed.
                false
            }
        }
        else -> {
            // Any other kind expects an FvExtend payload and passes the touch X, the view's screen
            // Y, the list and the index to its own long-click handler.
            val extend = payload as FvExtend
            val listView = target as ListView
            extend.onItemLongClick(listView.downX, DisplayUtils.getScreenY(view), listView, i)
            false
        }
    }

    /**
     * The tapped sub-view is told apart by its id. Kind 6 handles the buttons of a help row, and
     * any other kind handles the two-step delete buttons of a group list.
     */
    final override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {

        when (kind) {
            6 -> {
                val codeGroup = payload as HelpPanel.HelpListView
                val codePanel = target as HelpPanel
                val list: ArrayList<*> = codeGroup.list
                // The row object comes from the group's own list rather than the adapter, so
                // list[i] throws IndexOutOfBoundsException if the two differ in size.
                val codeParam = list[i] as HelpPanel.HelpItem

                codeParam.run param@{

                    view.id.let { id ->
                        when (id) {
                            R.id.btnCopy -> {
                                // Builds a call signature from the name and the parameter types,
                                // with 通用 standing in for a null type. For example, a name f with
                                // parameters typed String and null gives "f(String,通用," and then
                                // "f(String,通用)" once the trailing comma is dropped. With no
                                // parameters the result is "f()". The debug and get buttons repeat
                                // this construction.
                                val sb = if (pars.size == 0) {
                                    name + "()"
                                } else {
                                    var typeList = ""

                                    for (nianPar in pars) {
                                        typeList = typeList + (nianPar.type ?: "通用") + ","
                                    }

                                    // Each parameter appends at least a comma, so with a non-empty
                                    // parameter list this check always holds and only strips the
                                    // final comma.
                                    if (typeList.length > 1)
                                        typeList = typeList.dropLast(1)

                                    name + "(" + typeList + ")"

                                }

                                CommonUtils.copyToClipboard(sb)

                            }
                            R.id.btnDebug -> {
                                val sb = if (pars.size == 0) {
                                    name + "()"
                                } else {
                                    var typeList = ""

                                    for (nianPar in pars) {
                                        typeList = typeList + (nianPar.type ?: "通用") + ","
                                    }

                                    if (typeList.length > 1)
                                        typeList = typeList.dropLast(1)

                                    name + "(" + typeList + ")"

                                }

                                // When returnItem.a is non-empty, the signature is wrapped in
                                // 输出(...) and loaded through the panel itself; for f(String) that
                                // gives "m:e3debug/输出(f(String))". Otherwise the bare signature is
                                // opened through UrlRouter.
                                if (returnItem.a.length > 0) {
                                    codePanel.loadUrl("m:e3debug/输出($sb)")
                                } else {
                                    UrlRouter.openInApp("m:e3debug/$sb")
                                }


                            }
                            R.id.btnGet -> {

                                // The two get listeners are independent and both optional. The
                                // first receives the signature string and the second an NFunNode;
                                // when both are set, both are called in this order.
                                run a@{
                                    codePanel.getCodeListener?.run a2@{

                                        val sb = if (pars.size == 0) {
                                            name + "()"
                                        } else {
                                            var typeList = ""

                                            for (nianPar in pars) {
                                                typeList = typeList + (nianPar.type ?: "通用") + ","
                                            }

                                            if (typeList.length > 1)
                                                typeList = typeList.dropLast(1)

                                            name + "(" + typeList + ")"

                                        }

                                        this@a2(sb)

                                    }

                                }

                                run a@{
                                    codePanel.getCodeListener2?.run a2@{

                                        val nFunNode = NFunNode()
                                            .apply {

                                                // this@param is needed because, inside apply, a bare
                                                // name or pars would refer to the new NFunNode's own
                                                // properties.
                                                this.name = this@param.name

                                                this.pars = this@param.pars

                                            }

                                        this@a2(nFunNode)

                                    }

                                }

                            }
                            R.id.btnHide -> {
                                // The flag flips even when `i` is out of range. The row redraw
                                // (IndexedCallbackDispatcher kind 4) is only scheduled for an index
                                // inside the group's list.
                                checked = !checked
                                if (i in 0 until list.size) {
                                    App.withActivity { IndexedCallbackDispatcher(codeGroup, i, 4).invoke(this) }
                                }
                            }
                        }
                    }

                }
            }
            else -> {
                // The shared BooleanRef records whether a delete is pending across clicks on any
                // row of this list.
                val listView = target as ListView
                val ref = payload as Ref.BooleanRef
                // The row is read before any removal so btnDel2 still has its id after removeItem.
                // The !! throws for a missing row whatever child view was tapped.
                val listItem = listView.getItem(i)!!
                when (view.id) {
                    R.id.btnDel1 -> {
                        // A first btnDel1 tap sets the pending flag, sets t3 on the tapped row
                        // only and calls re(i). The next btnDel1 tap, on any row, clears t3 on
                        // every row, calls re() and clears the flag.
                        if (ref.element) {
                            for (t in listView.list) {
                                t.t3 = false
                            }
                            listView.re()
                            ref.element = false
                        } else {
                            ref.element = true
                            listItem.t3 = true
                            listView.re(i)
                        }
                    }
                    R.id.btnDel2 -> {
                        // Removes the row from the list first, then deletes the ExtendGroupSql
                        // record whose id is the row's id widened to Long, and finally clears the
                        // pending flag.
                        listView.removeItem(i)
                        LitePal.delete(ExtendGroupSql::class.java, listItem.id.toLong())
                        ref.element = false
                    }
                }
            }
        }


    }

    /**
     * As a ListenerSet event, the handler sends one fixed analytics callback to each listener it
     * is invoked with. In every branch the payload is the EventTime, the target is the event data,
     * and the listener must be an AnalyticsListener.
     */
    final override fun invoke(listener: Any) {
        when (kind) {
            // Kind 19 passes DecoderCounters, kind 20 passes an Exception to onAudioSinkError, and
            // any other kind passes MediaMetadata to onMediaMetadataChanged.
            19 -> {
                (payload as AnalyticsListener.EventTime).run eventTime@{
                    val counters = target as DecoderCounters

                    (listener as AnalyticsListener).run {
                        // The video-disabled event is dispatched with the EventTime and counters.
                        onVideoDisabled(this@eventTime, counters)
                    }


                }
            }
            20 -> {
                (payload as AnalyticsListener.EventTime).run eventTime@{
                    val error = target as Exception

                    (listener as AnalyticsListener).run {
                        onAudioSinkError(this@eventTime, error)
                    }


                }
            }
            else -> {
                (payload as AnalyticsListener.EventTime).run eventTime@{
                    val mediaMetadata = target as MediaMetadata

                    (listener as AnalyticsListener).run {
                        onMediaMetadataChanged(this@eventTime, mediaMetadata)
                    }
                }
            }
        }
    }

    final override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (kind) {
            // The optional (DataItem, Int) callback is called only when both it and the tapped row
            // exist.
            1 -> {
                val function2 = payload as ((DataItem, Int) -> Unit)?
                val tipsView = target as FpSoADataTipsView
                if (function2 != null) {
                    tipsView.listView.getItem(i)?.let { item ->
                        function2.invoke(item, i)
                    }
                } else {
                    FpSoADataTipsView.DEFAULT_FLAG
                }
            }
            // The index callback runs before dismissPopup, so it is called while the popup is
            // still shown.
            2 -> {
                val callback = payload as (Int) -> Unit
                val popupManager = target as PopupManager

                callback.invoke(i)
                popupManager.dismissPopup()
            }
            3 -> {
                val listView = target as ListView
                val dialog = payload as PopupManager.DismissableDialog

                val item = listView.getItem(i)
                if (item != null) {
                    // A row with a URL opens a ConfirmOrEditAction dialog showing its msg, with
                    // two resource labels and a DispatchLambda of kind 15 bound to the row and
                    // dialog. A row without a URL but with a msg only shows that message, and a
                    // row with neither does nothing.
                    if (item.url.length > 0) {
                        val str: String = item.msg

                        val companion = App.Companion
                        val positiveText = companion.getString2(R.string.确定)
                        val negativeText = companion.getString2(R.string.源码)
                        val callback = DispatchLambda(item, dialog, 15)
                        companion.withActivity(
                            ConfirmOrEditAction(null, str, positiveText, negativeText, callback, 0)
                        )
                    } else if (item.msg.length > 0) {
                        DialogUtils2.showMessage(item.msg)
                    }
                }
            }
            4 -> {
                val edListView = payload as EdListView
                val editor = target as LinearLayoutCardEditor

                val item = edListView.getItemAt(i)
                if (item != null) {
                    // Row 0 opens an empty text input at the tap point, answered by a TaskLambda
                    // of kind 3 bound to the list, index and editor. Other rows react only when
                    // their type is 12, opening a one-entry popup list whose choice goes to a
                    // SpeedPrefCallback of kind 1. Every other row ignores the click.
                    if (i == 0) {
                        val host = editor.host
                        val downX = edListView.downX
                        val y = DisplayUtils.getScreenY(view)
                        val callback = TaskLambda(edListView, i, 3, editor)
                        host.showTextInput(downX, y, "", callback)
                    } else if (item.type == 12) {
                        val downX = edListView.downX
                        val y = DisplayUtils.getScreenY(view)
                        val callback = SpeedPrefCallback(item, edListView, i, 1)

                        val listPopupItems = ArrayList<ListItem>()

                        listPopupItems.add(ListItem(App.Companion.getString2(R.string.颜色选择器)))

                        App.withActivity { ListCardBuilder(listPopupItems, 0, downX, y, callback).invoke(this) }

                    }
                }
            }
            5 -> {
                val edListView = payload as EdListView
                val card = target as SearchInputCard

                // A missing row does nothing. Row 0 moves focus into its EditText, places the
                // caret after the last character and calls toggleKeyboard. Row 1 opens an empty
                // text input at the tap point, and rows from 2 up are ignored.
                if (edListView.getItemAt(i) == null) {
                } else if (i == 0) {

                    // nAdapter may be null and the found view may be absent or not an EditText;
                    // the is-check skips focusing in all those cases.
                    val m: View? = edListView.nAdapter?.getViewByPosition(i, R.id.value)

                    if (m is EditText) {

                        m.run {

                            requestFocus()

                            isFocusable = true

                            setSelection(text.length)

                            CommonUtils.toggleKeyboard(context, m, false)

                        }

                    }

                } else if (i == 1) {
                    val host = card.host
                    val downX = edListView.downX
                    val y = DisplayUtils.getScreenY(view)
                    val callback = androidx.compose.foundation.lazy.grid.b_2(edListView, i, 3)
                    host.showTextInput(downX, y, "", callback)
                }
            }
            15 -> {
                val listView = target as ListView
                // The ObjectRef holding an EON goes to ListItemCallback with the row, list and
                // index; that callback receives the choice made in the two-entry popup built
                // below.
                val ref = payload as Ref.ObjectRef<cn.nr19.jian.`object`.EON>

                val item = listView.getItem(i)
                if (item != null) {
                    val downX = listView.downX
                    val y = DisplayUtils.getScreenY(view)
                    val callback = ListItemCallback(item, ref, listView, i)

                    val list = arrayListOf<ListItem>()
                    arrayOf(
                        App.Companion.getString2(R.string.编辑),
                        App.Companion.getString2(R.string.删除)
                    ).forEach { x ->
                        list.add(ListItem(x))
                    }

                    App.withActivity { ListCardBuilder(list, 0, downX, y, callback).invoke(this) }
                }
            }
            16 -> {
                val listView = target as ListView
                val editView = payload as ExtendEditView

                val x = listView.downX
                val y = DisplayUtils.getScreenY(view)
                val item = listView.getItem(i)
                if (item != null) {
                    // The last row is handled apart from the others. It opens a two-entry popup
                    // answered by FileSourceAction, while every other row opens a two-entry popup
                    // answered by ItemEditAction of kind 0. Both paths need a non-null row at i.
                    if (i == listView.list.size - 1) {
                        val callback = FileSourceAction(editView, x, y, listView)

                        val list = arrayListOf<ListItem>()
                        arrayOf(
                            App.Companion.getString2(R.string.本地文件),
                            App.Companion.getString2(R.string.网络文件)
                        ).forEach { name ->
                            list.add(ListItem(name))
                        }

                        App.withActivity { ListCardBuilder(list, 0, x, y, callback).invoke(this) }
                    } else {
                        val callback = ItemEditAction(item, listView, i, 0)

                        val list = arrayListOf<ListItem>()
                        arrayOf(
                            App.Companion.getString2(R.string.编辑),
                            App.Companion.getString2(R.string.删除)
                        ).forEach { name ->
                            list.add(ListItem(name))
                        }

                        App.withActivity { ListCardBuilder(list, 0, x, y, callback).invoke(this) }
                    }
                }
            }
            else -> {
                // Any other kind expects a DataCardView payload and an ExtendEditView target, used
                // through its FileHost type. The picked path is passed on together with the row,
                // card and index. The row from getItemAt is not null-checked here, so a missing
                // row is passed along as null.
                val card = payload as DataCardView
                val fileHost: FileHost = target as ExtendEditView

                val item = card.listView.getItemAt(i)
                fileHost.pickPath(
                    card.listView.downX,
                    DisplayUtils.getScreenY(view),
                    { p -> androidx.compose.foundation.lazy.j_2(item, card, i, 11).invoke(p) }
                )
            }
        }
    }



}

/*
 * Routes several unrelated callbacks through one class: list clicks, child-view clicks and long
 * presses from BaseQuickAdapter lists, ExoPlayer ListenerSet events, and a commons-lang failable
 * supplier. Each entry point switches on kind and casts owner and payload to the types that branch
 * expects, so a kind paired with the wrong objects fails with ClassCastException when the callback
 * fires. Most UI branches take an x from the list's downX or the view's screen X and a y from the
 * pressed view's screen Y, build an option list, and hand a popup builder plus a result callback
 * to App.withActivity. onItemLongClick and get ignore kind entirely.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.source.MediaLoadData
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import androidx.compose.foundation.lazy.j_2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.BookmarkActionHandler
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.apps.utils.ListDialogShower
import cn.obsavan.apps.utils.TreeMenuActionHandler
import cn.obsavan.apps.utils.UiSetupCallback
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.coder.web_element_tool.ElementToolDialog
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BookmarkMenuCallback
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.ListItemClickAction
import cn.obsavan.page.extend.NetRuleView
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.extend.SearchSettingsPage
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.page.extend.UaSettingsPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.obsavan.toolutils.utils.ViewUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import studio.lantafen.DataCardView
import com.google.android.exoplayer2.util.ListenerSet
import app.editor.FileHost
import app.editor.SearchEngineView
import java.util.Arrays
import kotlin.jvm.internal.Ref
import org.apache.commons.lang3.Functions
import app.util.TextUtils2
import com.google.android.exoplayer2.video.VideoSize
import app.files.CommonUtils
import app.files.ViewHelper

/**
 * One listener object shared by many callers: [kind] picks the behaviour,
 * [owner] and [payload] carry the objects the caller handed in.
 */
class MenuClickHandler(val owner: Any, val payload: Any?, val kind: Int) :
    OnItemClickListener, OnItemChildClickListener,
    OnItemLongClickListener,
    Functions.FailableSupplier<Any?, Throwable>, ListenerSet.Event<Any> {
    /**
     * Ignores kind: every instance used as a long-click listener must have a PrivateSpacePage
     * owner and a Context payload.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        val page = owner as PrivateSpacePage
        val context = payload as Context
        // A position with no item ends the handler with false, before any menu view is created.
        val item: ListItem? = page.extendList.getItem(i)
        if (item == null) {
            return false
        }
        // Builds a one-row EdListView menu on the payload context; its single row is labelled with
        // R.string.移出私密空间 and carries type 16.
        val menuView = EdListView(context)
        menuView.setBackgroundResource(R.drawable.bg_r3)
        val app = App.Companion
        val title: String = app.getString2(R.string.移出私密空间)
        val menuItem = EdListItem()
        menuItem.img = ""
        menuItem.name = title
        menuItem.type = 16
        menuView.add(menuItem)
        // The menu, the page, the pressed view and the pressed item go to UiSetupCallback with
        // code 4, which App.withActivity then receives as a bound invoke reference.
        app.withActivity(UiSetupCallback(menuView, page, view, item, 4)::invoke)
        // Returns false on both paths, so the long press is never reported as consumed.
        return false
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Only kind 3 has its own branch; every other kind falls to the search-engine branch
        // below.
        when(kind){
            3 ->{
                val extend = owner as FvExtend

                val listView = payload as ListView
                // In kind 3 only the child with id R.id.button reacts; taps on other children of
                // the row are ignored.
                if (view.id == R.id.button) {
                    // x comes from the list's downX rather than from the button, while y is the
                    // button's screen Y; both go with the list and the position to
                    // FvExtend.onItemLongClick.
                    extend.onItemLongClick(listView.downX, ViewHelper.getScreenY(view).toFloat(), listView, i)
                }
            }
            else->{
                val engineAdapter = owner as SearchEngineView.EngineListView
                val engineView = payload as SearchEngineView
                // The row is looked up in engineAdapter.items by the adapter position, so both
                // must index the same list.
                val engineItem = engineAdapter.items.get(i)
                when (view.id) {
                    R.id.btnHide -> {
                        // Setting rowKind to 0 changes only this row; re is then called with the
                        // same position.
                        engineItem.rowKind = 0
                        engineAdapter.re(i)
                        return
                    }
                    R.id.btnName -> {
                        // getViewByPosition finds no view for a row that is not bound, and the
                        // is-check below then skips the focus steps.
                        val nameView = adapter.getViewByPosition(i, R.id.tdName)
                        if (nameView is EditText) {
                            val text = nameView
                            text.requestFocus()
                            text.isFocusable = true
                            // Placing the selection at the text length puts the cursor after the
                            // last character, e.g. at 6 for a six-character name.
                            text.setSelection(text.text.length)
                            CommonUtils.toggleKeyboard(text.context, nameView, false)
                        }
                        return
                    }
                    R.id.btnType -> {
                        val x = ViewHelper.getScreenX(view).toFloat()
                        val y = ViewHelper.getScreenY(view).toFloat()
                        // BookmarkActionHandler with code 8 gets the engine item, the adapter and
                        // the position, so the chosen option can be applied to this row.
                        val callback = BookmarkActionHandler(engineItem, engineAdapter, i, 8)
                        // Option order matters: index 0 is R.string.网页 and index 1 is R.string.轻站.
                        val options = arrayOfNulls<String>(2)
                        val app = App.Companion
                        options[0] = app.getString2(R.string.网页)
                        options[1] = app.getString2(R.string.轻站)
                        val list = ArrayList<Any?>()
                        var index = 0
                        while (index < 2) {
                            list.add(ListItem(options[index]!!)); index++
                        }
                        App.Companion.withActivity(ListCardBuilder(list, 0, x, y, callback)::invoke)
                        return
                    }
                    R.id.btnDelete -> {
                        val app = App.Companion
                        val message = app.getString2(R.string.删除确认)
                        // Nothing is deleted here; the adapter, the position and the engine view
                        // go into j_2 with code 12, which ConfirmOrEditAction holds as its confirm
                        // action.
                        val onConfirm = j_2(engineAdapter, i, engineView, 12)
                        val okText = app.getString2(R.string.确定)
                        val cancelText = app.getString2(R.string.取消)
                        app.withActivity(ConfirmOrEditAction(null, message, okText, cancelText, onConfirm, 0)::invoke)
                        return
                    }
                    R.id.btnExtent -> {
                        // Opens the path picker at the button's screen position; the picked result
                        // is forwarded with the engine item, view and position to TaskLambda code
                        // 16.
                        engineView.pickPath(
                            ViewHelper.getScreenX(view).toFloat(),
                            ViewHelper.getScreenY(view).toFloat(),
                            { TaskLambda(engineItem, engineView, i, 16).invoke(it) }
                        )
                        return
                    }
                    else -> return
                }
            }
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int){
        when(kind){
            0 ->{
                // Kind 0 is passed straight to QvMenu.onItemClick with the adapter, view and
                // position unchanged.
                QvMenu.onItemClick(owner as QvListView, payload as QvMenu, adapter, view, i)
            }
            1->{
                val resultPanel = owner as NetRuleView
                val context = payload as Context
                // A result row that has no item ends kind 1 without showing a menu.
                val item = resultPanel.listResults.getItem(i)
                if (item == null) {
                    return
                }
                // The first five options always appear in this order, and ListItemClickAction
                // receives this same list, so any index it reads matches this order.
                val options = ArrayList<ListItem>()
                val app = App.Companion
                options.add(ListItem(app.getString2(R.string.完整内容)))
                options.add(ListItem(app.getString2(R.string.复制内容)))
                options.add(ListItem(app.getString2(R.string.转为源文本)))
                options.add(ListItem(app.getString2(R.string.转为源码)))
                options.add(ListItem(app.getString2(R.string.新页解析)))
                val t1: String? = item.t
                // A sixth option, R.string.子表达式, is added only when t is non-empty and the
                // countMatches check on t with all whitespace removed returns non-zero.
                if (t1 != null && t1.isNotEmpty()) {
                    val stripped: String = t1.replace(Regex("\\s"), "")
                    if (TextUtils2.countMatches(" ", stripped, "") != 0) {
                        options.add(ListItem(app.getString2(R.string.子表达式)))
                    }
                }
                val downX = resultPanel.listResults.downX
                val y = ViewHelper.getScreenY(view).toFloat()
                val callback = ListItemClickAction(resultPanel, i, options, context, view)
                app.withActivity(ListCardBuilder(options, 0, downX, y, callback)::invoke)
            }
            2-> {
                val listView = owner as ListView

                // The BooleanRef is shared with the code that created this handler, so a change
                // made here is seen there on the next read.
                val selectMode = payload as Ref.BooleanRef
                val item = listView.getItem(i)
                // A position with no item throws here, before either branch runs.
                item!!
                // While select mode is on, a click clears t3 on every row, calls re on the list
                // and turns select mode off; it never opens the rename input.
                if(selectMode.element){
                    listView.list.forEach {
                        it.t3 = false
                    }
                    listView.re()
                    selectMode.element = false
                }else DialogUtils2.showSingleLineInput(App.Companion.getString2(R.string.重命名),"",item.name) { j_2(item, listView, i, 5).invoke(it) }
            }
            4->{
                val listView = owner as EdListView
                val page = payload as UaSettingsPage
                val edListItem = listView.getItemAt(i)
                // Rows of type 8 get no reaction in kind 4.
                if(edListItem.type!=8){
                    val item: EdListItem? = listView.getItemAt(i)
                    if (item == null) {
                        return
                    }
                    val name = item.name
                    val app = App.Companion
                    // Rows are matched by their shown text against resource strings, so a label
                    // change in resources changes which branch a row takes.
                    if (name == app.getString2(R.string.包名)) {
                        // Q is Android 10, the version the message names.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            DialogUtils2.showMessage("该功能仅支持 Android 10 及以上设备 ")
                        } else {
                            val downX = listView.downX
                            val y = ViewHelper.getScreenY(view).toFloat()
                            val callback = androidx.compose.foundation.n(listView, i, page, 10)
                            // The picker's choices are these three literals; the callback from n
                            // with code 10 gets the list, position and page, and index 0 is 默认.
                            val options = arrayOf("默认", "随机", "自设")
                            val list = ArrayList<Any?>()
                            var index = 0
                            while (index < 3) {
                                list.add(ListItem(options[index])); index++
                            }
                            App.Companion.withActivity(ListCardBuilder(list, 0, downX, y, callback)::invoke)
                        }
                    } else {
                        if (name == app.getString2(R.string.浏览器标识)) {
                            // The UA dialog is placed at the page's x and y, not at the touch
                            // point.
                            Widget.showUaDialog(page.x, page.y, TreeMenuActionHandler(item, page, listView, i, 3))
                        }
                    }
                }
            }
            5->{
                val listView = owner as EdListView

                val searchPage = payload as SearchSettingsPage
                val edListItem = listView.getItemAt(i)
                // Only the row named R.string.聚搜引擎列表位置 reacts; a null row or any other row does
                // nothing.
                if (edListItem != null&&edListItem.name == App.Companion.getString2(R.string.聚搜引擎列表位置)) {
                    val downX = listView.downX
                    val y = ViewHelper.getScreenY(view).toFloat()
                    val callback = SearchItemActionHandler(edListItem, searchPage, listView, i, 4)
                    // Options mirror searchPage.positions in order, so an empty positions list
                    // gives an empty option card.
                    val array = searchPage.positions.toTypedArray()
                    val options = Arrays.copyOf(array, array.size)
                    val list = ArrayList<Any?>()
                    val length = options.size
                    var index = 0
                    while (index < length) {
                        list.add(ListItem(options[index])); index++
                    }
                    App.Companion.withActivity(ListCardBuilder(list, 0, downX, y, callback)::invoke)
                }
            }
            6 ->{
                val listView = owner as EdListView

                val settingsPage = payload as LocalVueFrame

                // Rows of type 8, 13 or 19 get no reaction in kind 6.
                val type = listView.getItemAt(i).type
                if(type!=8&&
                    type!=13&&
                    type!=19){
                    val edListItems = listView.getItemAt(i)
                    val name = edListItems.name
                    val app = App.Companion
                    // Each named row opens one route by its string key; only the cache row and
                    // unmatched names skip openPage.
                    if(name == app.getString2(R.string.个性化设置)){
                        settingsPage.openPage("set-ui");
                    }else if(name == app.getString2(R.string.网页设置)){
                        settingsPage.openPage("set-web");
                    }else if(name == app.getString2(R.string.隐私设置)){
                        settingsPage.openPage("set-privacy");
                    }else if(name == app.getString2(R.string.下载设置)){
                        settingsPage.openPage("set-download");
                    }else if(name == app.getString2(R.string.搜索设置)){
                        settingsPage.openPage("set-search");
                    }else if(name == app.getString2(R.string.广告过滤)){
                        settingsPage.openPage("set-ad");
                    }else if(name == "扩展市场"){
                        settingsPage.openPage("extend-shop");
                    }else if(name == app.getString2(R.string.离线页面)){
                        settingsPage.openPage("local-page");
                    }else if(name == app.getString2(R.string.网页脚本)){
                        settingsPage.openPage("script");
                    }else if(name == app.getString2(R.string.书签_历史)){
                        settingsPage.openPage("bookmark");
                    }else if(name == app.getString2(R.string.扩展管理)){
                        settingsPage.openPage("extend-list");
                    }else if(name == app.getString2(R.string.数据备份)){
                        settingsPage.openPage("set-backups");
                    }else if(name == app.getString2(R.string.扩展设置)){
                        settingsPage.openPage("set-extend");
                    }else if(name == app.getString2(R.string.清理缓存)){
                        // The cache row does not open a page; the settings page goes to f with
                        // code 22 through App.withActivity.
                        app.withActivity(androidx.camera.camera2.adapter.f(settingsPage, 22)::invoke);
                    }else if(name == app.getString2(R.string.关于软件)){
                        settingsPage.openPage("about");
                    }else {
                        // For a name that matches none of the rows above, j_2 code 8 runs only
                        // when the page's dialog flag is set, while onOpenPageListener is called
                        // either way if it is set.
                        if(settingsPage.dialog){
                            app.withActivity(j_2(listView, i, settingsPage, 8)::invoke);
                        }
                        settingsPage.onOpenPageListener?.invoke()
                    }
                }
            }
            11 ->{
                val tool = owner as ElementToolDialog
                val listView = payload as ListView
                // A missing item throws; an item whose name is null is skipped with no change to
                // the input.
                val item = listView.getItem(i)!!
                val name = item.name
                if (name == null) {
                    return
                }
                val et = tool.inputEdit
                if (et != null) {
                    // The cursor position is captured before setText, because replacing the text
                    // resets the selection.
                    val index = et.selectionStart
                    val text = et.text.toString()
                    et.setText(
                        StringUtilsKt.insertBetween(
                            et.selectionStart,
                            et.selectionEnd,
                            text,
                            name
                        )
                    )
                    // The cursor goes just past the inserted name: a selection starting at 4 with
                    // a 3-character name ends with the cursor at 7.
                    et.setSelection(index + name.length)
                }
            }
            else ->{
                // Every kind not handled above lands here and must pair a DataCardView owner with
                // a FileHost payload.
                val dataCard = owner as DataCardView
                val fileHost = payload as FileHost
                val item = dataCard.listView.getItemAt(i)
                val sign = item.sign
                // The row's sign picks the action: 常量 opens a key-value list dialog, 隐私权限 opens a
                // permission list, and any other sign opens the path picker.
                if ("常量" == sign) {
                    val dialogView = View.inflate(
                        dataCard.context,
                        R.layout.widget_dialog_list3,
                        null
                    )
                    dialogView.findViewById<TextView>(R.id.ttName).setText(R.string.常量)
                    val listView = dialogView.findViewById<ListView>(R.id.listView)
                    listView.setupGrid(R.layout.o_tt_auto)
                    val nAdapter = listView.nAdapter
                    // The empty view with R.string.无数据 is set only when the grid has an adapter,
                    // so a failed parse below shows that message instead of a blank list.
                    if (nAdapter != null) {
                        val emptyText = App.Companion.getString2(R.string.无数据)
                        val emptyView = View.inflate(
                            dataCard.context,
                            R.layout.f_err_img,
                            null
                        )
                        val text = emptyView.findViewById<TextView>(R.id.text)
                        val img = emptyView.findViewById<ImageView>(R.id.img)
                        text.visibility = View.VISIBLE
                        text.text = emptyText
                        img.setImageResource(R.mipmap.lishi)
                        nAdapter.setEmptyView(emptyView)
                    }
                    // The ref starts as an empty EON, so the callback always holds an object even
                    // when parsing item.value throws.
                    val ref = Ref.ObjectRef<EON>()
                    ref.element = EON()
                    try {
                        // Each parsed entry becomes one row with its key and its value as text; an
                        // exception stops adding rows and leaves the ref on whatever was assigned
                        // last.
                        val map = EON(item.value)
                        ref.element = map
                        for (entry in map.entries) {
                            listView.addItem(ListItem(entry.key, entry.value.toString()))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val downX = dataCard.listView.downX
                    val y = ViewHelper.getScreenY(view).toFloat()
                    // The callback gets the dialog, the inner list, the shared ref, the item, the
                    // card and the position, so it reads the parsed map through the ref.
                    val callback = BookmarkMenuCallback(dialogView, listView, ref, item, dataCard, i)
                    // narrow screens get a bottom dialog, wide ones a popup at the touch point
                    if (AppData.statusBarHeight < AppData.navigationBarHeight) {
                        Widget.showPopup(dialogView, false, -1) { callback(it) }
                    } else Widget.showAnchoredPopup(dialogView, downX, y, 0, -1) { callback(it) }
                } else if ("隐私权限" == sign) {
                    // The permission list always has this one entry, and SearchItemActionHandler
                    // receives the same list so its indexes match the shown options.
                    val permissions = listOf("读写外部文件")
                    val downX = dataCard.listView.downX
                    val y = ViewHelper.getScreenY(view).toFloat()
                    val name = item.name
                    val callback = SearchItemActionHandler(permissions, item, dataCard, i)
                    val array = permissions.toTypedArray()
                    val options = Arrays.copyOf(array, array.size)
                    val list = ArrayList<Any?>()
                    val length = options.size
                    var index = 0
                    while (index < length) {
                        list.add(ListItem(options[index])); index++
                    }
                    // ListDialogShower uses the row's name as the title and shows the single
                    // option at the touch point.
                    App.Companion.withActivity(ListDialogShower(name, list, downX, y, callback, 0)::invoke)
                } else {
                    // Any other sign opens the file host's picker at the touch point, and the
                    // result goes to TaskLambda code 15 with the row, card and position.
                    fileHost.pickPath(
                        dataCard.listView
                            .downX,
                        ViewHelper.getScreenY(view).toFloat(),
                        { TaskLambda(item, dataCard, i, 15).invoke(it) }
                    )
                }
            }
        }


    }

    /**
     * Called once for each registered listener when a ListenerSet event is sent; owner always
     * carries the EventTime, and payload carries that kind's event data.
     */
    override fun invoke(listener: Any) {
        when(kind){
            16 ->{
                val eventInfo = owner as AnalyticsListener.EventTime
                val formatData = payload as MediaLoadData
                (listener as AnalyticsListener).onDownstreamFormatChanged(eventInfo, formatData)
            }
            17 ->{
                val eventInfo = owner as AnalyticsListener.EventTime
                val decoderData = payload as DecoderCounters
                val analytics = listener as AnalyticsListener
                // Kind 17 forwards the DecoderCounters as the video-enabled event.
                analytics.onVideoEnabled(eventInfo, decoderData)
            }
            else ->{
                val eventInfo = owner as AnalyticsListener.EventTime
                val videoSize = payload as VideoSize
                val analytics = listener as AnalyticsListener
                // Every other kind treats payload as a VideoSize.
                analytics.onVideoSizeChanged(eventInfo, videoSize)
                // The same size is also delivered through the width, height, rotation and
                // pixel-ratio overload, so listeners that override either form receive it.
                analytics.onVideoSizeChanged(eventInfo, videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio)
            }
        }
    }

    override fun get(): Any? {
        when(kind){
            else->{
                // Ignores kind: owner must be a FailableFunction, which is applied to payload, and
                // any Throwable it raises passes to the caller of get.
                return (owner as Functions.FailableFunction<Any?, Any?, Throwable>).apply(
                    payload
                )
            }
        }
    }
}

/*
 * Routes BaseQuickAdapter clicks and long clicks, plus ExoPlayer ListenerSet events, to one of
 * several actions picked by the integer mode, casting owner and payload to whatever types that
 * mode expects. One instance is registered as all three listener kinds. A mode has its intended
 * effect only in the method whose when-branch names it. In the other methods it falls into the
 * else branch, which casts owner and payload to unrelated types and throws ClassCastException on a
 * mismatch. Long clicks build a menu and hand it on with the anchor view, item and position. Plain
 * clicks open choice cards or dialogs, or edit text in place. No state is kept beyond the three
 * constructor values.
 */
package app.ui

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import android.widget.EditText


import studio.lantafen.DataCardView
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.Widget
import cn.obsavan.apps.utils.ActionHandler2
import cn.obsavan.apps.utils.ListActionLambda
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.ThreadSizeListener
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.extend.ListItemClickAction
import cn.obsavan.page.extend.DownloadSettingView
import cn.obsavan.page.extend.HistoryListView
import cn.obsavan.page.extend.BookmarkPopupShower
import cn.obsavan.page.extend.WebResListView
import cn.obsavan.page.nv.SettingsPage
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.SeekBarDialogBuilder
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.nr19.jian_view.JianView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.gecko.ActivityInvoker

import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.util.ListenerSet

import edlist.EdListUtils
import app.fragment.RootFragment
import app.action2.ActionLambda
import app.settings.SetupPrefs
import app.editor.BarPositionCallback
import app.editor.CommonBarCallback
import app.editor.ExtendEditView
import app.editor.SearchBoxPositionCallback

import java.io.File
import java.util.ArrayList
import java.util.Arrays

import kotlin.jvm.internal.Ref


import org.litepal.LitePal


// Shared callback object; [mode] selects which action is performed with [owner] and [payload].
class ListActionHandler(
    val owner: Any?,
    val payload: Any?,
    val mode: Int
) : OnItemLongClickListener,
    OnItemClickListener,
    ListenerSet.Event<Any?>
{
    // The library lambdas this class also stood for (camera, IO-consumer, file-time, failable and
    // analytics-collector callbacks) called members no release of those libraries has; they are
    // mended out.

    override fun invoke(listener: Any) {
        // Modes 16, 17 and 18 forward the event time and payload to the matching AnalyticsListener
        // callback, and mode 19 is covered by the note below. Any other mode lands in the metadata
        // branch, including modes such as 0 or 2 that are meant for the click methods. owner must
        // be an EventTime in every branch.
        when (mode) {
            16 -> {
                val eventInfo = owner as AnalyticsListener.EventTime
                // This is the only nullable cast in this method, so a null payload is passed
                // through unchanged. Elsewhere a null payload throws at the cast.
                val playbackException = payload as PlaybackException?
                (listener as AnalyticsListener).onPlayerErrorChanged(eventInfo, playbackException)
            }

            17 -> {
                val eventInfo = owner as AnalyticsListener.EventTime
                // The non-null cast throws if payload is null, before any listener is called.
                val exc = payload as Exception
                (listener as AnalyticsListener).onAudioCodecError(eventInfo, exc)
            }

            18 -> {
                val eventInfo = owner as AnalyticsListener.EventTime
                val commands = payload as Player.Commands
                (listener as AnalyticsListener).onAvailableCommandsChanged(eventInfo, commands)
            }

            19 -> {
                val eventInfo = owner as AnalyticsListener.EventTime
                val counters = payload as DecoderCounters
                val mediaListener = listener as AnalyticsListener
                // Mode 19 sends the counters to the audio-specific callback (this ExoPlayer
                // release has no generic decoder callback).
                mediaListener.onAudioEnabled(eventInfo, counters)
            }

            else -> {
                // Reached for every mode outside 16 to 19, for example 15 or 20. payload must then
                // be a Metadata.
                val eventInfo = owner as AnalyticsListener.EventTime
                val metadata = payload as Metadata
                (listener as AnalyticsListener).onMetadata(eventInfo, metadata)
            }
        }
    }

    /**
     * i is the adapter position, but each branch reads its item from its own list object, not from
     * adapter.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        // Every branch returns true once its menu is scheduled. Modes 2 and 5 return false when
        // the item or its row cannot be found.
        when (mode) {
            // History rows: owner is the HistoryListView and payload the Context used to build the
            // menu.
            2 -> {
                val historyListView = owner as HistoryListView
                val context = payload as Context
                // An explicit bounds check stands in for a list lookup. With 3 entries only i from
                // 0 to 2 find an item. Then -1 or 3 give null, and the long click is reported as
                // unhandled.
                val item = if (i > -1 && i < historyListView.list.size) historyListView.list[i] else null
                if (item == null) {
                    return false
                }
                // The stored history row is reloaded by the item's id. LitePal.find returns null
                // when no row has that id, and then no menu is built.
                val historySql = LitePal.find(HistorySql::class.java, item.id.toLong())
                if (historySql == null) {
                    return false
                }
                // Action rows use type 16 and separators are EdListItem(15, ""), giving four
                // groups of 2, 2, 2 and 3 actions.
                val edListView = EdListView(context)
                edListView.setBackgroundResource(R.drawable.bg_r3)

                edListView.add(EdListUtils.createItem(16, "img:qm", App.getString2(R.string.后台打开)))
                edListView.add(EdListUtils.createItem(16, "", "新标签打开"))

                edListView.add(EdListItem(15, ""))

                edListView.add(EdListUtils.createItem(16, "img:tianjiashuqian", "添加书签"))
                edListView.add(EdListUtils.createItem(16, "img:tianjiashuqian", App.getString2(R.string.添加到主页)))

                edListView.add(EdListItem(15, ""))

                edListView.add(EdListUtils.createItem(16, "img:lianjie", App.getString2(R.string.复制链接)))
                edListView.add(EdListUtils.createItem(16, "img:fenxiang", App.getString2(R.string.分享)))

                edListView.add(EdListItem(15, ""))

                edListView.add(EdListUtils.createItem(16, "img:shanchu", App.getString2(R.string.删除)))
                edListView.add(EdListUtils.createItem(16, "img:shanchu", "范围删除"))
                edListView.add(EdListUtils.createItem(16, "img:shanchu", App.getString2(R.string.删除所有)))

                // The menu is not shown here. It is bundled with the list view, anchor view, item,
                // position and loaded row, and handed to App.withActivity.
                App.withActivity(
                    androidx.compose.foundation.lazy.grid.c_2(edListView, historyListView, view, item, i, historySql)
                )
                return true
            }

            5 -> {
                // Private-space bookmarks: owner is the PrivateSpacePage and payload the Context.
                val privateSpacePage = owner as PrivateSpacePage
                val context = payload as Context
                // Out-of-range handling is left to bookmarkList.getItem. A null item makes the
                // long click unhandled.
                val item = privateSpacePage.bookmarkList.getItem(i)
                if (item == null) {
                    return false
                }
                val edListView = EdListView(context)
                edListView.setBackgroundResource(R.drawable.bg_r3)

                // Two action rows and no separators. Unlike the history menu, the rows are built
                // field by field and not through EdListUtils.createItem.
                val removeName = App.getString2(R.string.移出私密空间)
                val removeItem = EdListItem()
                removeItem.img = ""
                removeItem.name = removeName
                removeItem.type = 16
                edListView.add(removeItem)

                val deleteName = App.getString2(R.string.删除)
                val deleteItem = EdListItem()
                deleteItem.img = "img:shanchu"
                deleteItem.name = deleteName
                deleteItem.type = 16
                edListView.add(deleteItem)

                // ActionLambda receives the menu, page, anchor view and item with mode 3, and
                // App.withActivity runs it.
                App.withActivity(ActionLambda(edListView, privateSpacePage, view, item, 3))
                return true
            }

            else -> {
                // Covers every mode except 2 and 5: owner is a ListView of attribute rows and
                // payload the EvrAttrSetupView.
                val listView = owner as ListView
                val evrAttrSetupView = payload as EvrAttrSetupView
                // Unlike modes 2 and 5, a missing item throws here through !! instead of returning
                // false.
                val item = listView.getItem(i)!!
                // Each row must carry a JianView under the "ev" key. A missing key yields null,
                // and the non-null cast throws.
                val jianView = item.values["ev"] as JianView
                // The popup is anchored at the last touch x recorded by the list and the tapped
                // row's screen y.
                val downX = listView.downX
                val screenY = DisplayUtils.getScreenY(view)

                // Five fixed options. ActionHandler2 with mode 1 gets the position, list, item,
                // JianView and setup view, so it can act on whichever option is picked.
                DialogUtils.showListPopup(
                    downX,
                    screenY,
                    ActionHandler2(i, listView, item, jianView, evrAttrSetupView, 1),
                    "上移",
                    "下移",
                    "复制属性",
                    "粘贴属性",
                    "删除"
                )
                return true
            }
        }
        return false
    }

    /**
     * Nothing is returned here. Branches that find no item return early and leave no visible
     * effect.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (mode) {
            0 -> {
                // owner is a BottomMenuFragment. Its posX and posY are set first so any dialog
                // opened from this tap shares the touch point.
                val errorPostTask = owner as BottomMenuFragment
                val listView = payload as cn.obsavan.page.ivue.listview.ListView
                errorPostTask.posX = listView.downX
                errorPostTask.posY = DisplayUtils.getScreenY(view)
                // The row's name is compared to localized strings, so the labels must match
                // exactly. Any other name is dispatched by the item's id, and only then is the
                // fragment dismissed.
                val listItem: ListItem = listView.getItem(i)!!
                val name = listItem.name
                val s = App.getString2(R.string.已添加)

                if (name == s) {
                    // For the R.string.已添加 row, DispatchLambda gets the anchor view and the
                    // fragment and is wrapped with mode 2. The fragment stays open on this path.
                    val dispatchLambda = DispatchLambda(view, errorPostTask, 0)
                    App.withActivity(WrappedCallbackFunction(dispatchLambda, 2))
                } else if (name == App.getString2(R.string.切换UA)) {
                    // The UA branch also leaves the fragment open. The dialog reuses the stored
                    // posX and posY.
                    val uaObj = CompatInvoker(0)
                    Widget.showUaDialog(errorPostTask.posX, errorPostTask.posY, uaObj)
                } else {
                    MenuRegistry.dispatchMenuAction(listItem.id)
                    errorPostTask.dismiss()
                }
            }

            3 -> {
                val webResListView = owner as WebResListView
                val context = payload as Context
                // A null item returns before any menu is built.
                val data =
                    webResListView.listView.getItem(i) as WebResListView.ResItem? ?: return
                // intRef counts the action rows, separators excluded, and is passed to
                // BookmarkPopupShower together with the menu.
                val intRef = Ref.IntRef()

                val edListView = EdListView(context)
                edListView.setBackgroundResource(R.drawable.bg_r6)

                // defDisplayPage 1 adds five media actions, and any other value adds two, so
                // intRef holds 5 or 2 before the common rows.
                if (webResListView.defDisplayPage == 1) {
                    edListView.add(EdListUtils.createItem(16, "img:bofang", "播放"))
                    edListView.add(EdListUtils.createItem(16, "img:touping", "投屏"))
                    edListView.add(EdListUtils.createItem(16, "img:xiazai", "下载"))
                    edListView.add(EdListUtils.createItem(16, "img:xuanfushiping", "小窗播放"))
                    edListView.add(EdListUtils.createItem(16, "img:liulanqi", "网页打开"))
                    intRef.element = 5
                } else {
                    val openItem = EdListItem()
                    openItem.img = "img:qm"
                    openItem.name = "打开"
                    openItem.type = 16
                    edListView.add(openItem)
                    val downloadItem = EdListItem()
                    downloadItem.img = "img:xiazai"
                    downloadItem.name = "下载"
                    downloadItem.type = 16
                    edListView.add(downloadItem)
                    intRef.element = 2
                }

                edListView.add(EdListItem(15, ""))

                edListView.add(EdListUtils.createItem(16, "img:yueduqi", "查看地址"))
                edListView.add(EdListUtils.createItem(16, "img:fuzhi", "复制地址"))

                edListView.add(EdListItem(15, ""))

                edListView.add(EdListUtils.createItem(16, "img:android", "使用其它App打开"))
                // Only the label of the last row depends on whether adReg is null. Both variants
                // share one icon, so the row count is the same either way.
                val reg = data.adReg
                if (reg == null) {
                    edListView.add(EdListUtils.createItem(16, "img:lanjieguanggao", "拦截该文件"))
                } else {
                    edListView.add(EdListUtils.createItem(16, "img:lanjieguanggao", "禁止拦截该文件"))
                }
                // Counts the four common actions: page 1 gives 5 + 4 = 9 and any other page gives
                // 2 + 4 = 6.
                intRef.element += 4

                App.withActivity(
                    BookmarkPopupShower(
                        edListView,
                        intRef,
                        webResListView,
                        view,
                        data,
                        context
                    )
                )
            }

            4 -> {
                // owner is the settings EdListView and payload the DownloadSettingView.
                val ser = owner as EdListView
                val downloadSettingView = payload as DownloadSettingView
                val item = ser.getItemAt(i) ?: return
                val name = item.name
                val downloaderLabel = App.getString2(R.string.下载器)

                if (name == downloaderLabel) {
                    // The ds collection becomes the popup's option list. Arrays.copyOf with the
                    // full size makes a same-length copy, which is spread as varargs.
                    val downloaders =
                        downloadSettingView.ds.toTypedArray()
                    DialogUtils.showListPopup(
                        ser.downX,
                        DisplayUtils.getScreenY(view),
                        SearchItemActionHandler(
                            item,
                            downloadSettingView,
                            ser,
                            i,
                            3
                        ),
                        *Arrays.copyOf(downloaders, downloaders.size)!!
                    )
                } else if (name == App.getString2(R.string.存储位置)) {
                    // The storage-location row only shows a toast and changes nothing.
                    App.toast(App.getString2(R.string.系统限制不可更改))
                } else if (name == "下载线程数") {
                    val itemName = item.name
                    // The stored "downloadThreadSize" value becomes the seek bar's starting value.
                    val setupInt =
                        SetupPrefs.getSetupInt(1, "downloadThreadSize")
                    val threadSizeListener = ThreadSizeListener(item, ser, i, 1)
                    val downX = ser.downX
                    val screenY = DisplayUtils.getScreenY(view)

                    val widgetPopup =
                        SeekBarDialogBuilder(setupInt, itemName, downX, screenY, threadSizeListener)
                    // The dialog builder is wrapped in an ActivityInvoker with mode 1 and passed
                    // to ThreadUtils.runOnUiThread, so it runs on the main thread.
                    val threadInvoker = ActivityInvoker(widgetPopup, 1)
                    ThreadUtils.runOnUiThread(threadInvoker)
                }
            }

            6 -> {
                val ed = owner as EdListView
                val settingsPage = payload as SettingsPage
                // This holds the row's type, not the item. Rows of type 8, 13 or 19 ignore clicks
                // entirely.
                val item = ed.getItemAt(i).type
                if (item != 8 && item != 13 && item != 19) {
                    val name = ed.getItemAt(i).name

                    // Cache clearing is matched by both the localized label and the literal text.
                    // Any other non-empty name opens the settings page of that name, and an empty
                    // name does nothing.
                    if (name != App.getString2(R.string.清理缓存) && name != "清理缓存") {
                        if (name.length > 0) {
                            settingsPage.openPage(name)
                        }
                    } else {
                        // Cache clearing goes through App.withActivity as a CallbackDispatcher
                        // built with mode 19.
                        App.withActivity(CallbackDispatcher(settingsPage, 19))
                    }
                }
            }

            7 -> {
                val rootFragment = owner as RootFragment
                val listView = payload as cn.obsavan.page.ivue.listview.ListView
                // The tapped row's name is inserted into the EditText td between its current
                // selection start and end.
                val editText =
                    rootFragment.mRoot.findViewById<EditText>(R.id.td)
                val name = listView.getItem(i)!!.name
                // A null name inserts an empty string, so the text is rewritten unchanged.
                var insertText = ""
                if (name != null) {
                    insertText = name
                }
                // Both selection ends are read before setText, because setText replaces the
                // selection. The cursor then goes to start plus the inserted length. For example,
                // selection 3..5 with "ab" puts the cursor at 5.
                val selectionStart = editText.selectionStart
                val text = editText.text.toString()
                val selectionStart2 = editText.selectionStart
                val selectionEnd = editText.selectionEnd
                editText.setText(
                    StringUtilsKt.insertBetween(
                        selectionStart2,
                        selectionEnd,
                        text,
                        insertText
                    )
                )
                editText.setSelection(insertText.length + selectionStart)
            }

            else -> {
                // Covers every mode other than 0, 3, 4, 6 and 7: owner is the DataCardView and
                // payload the ExtendEditView.
                val dataCardView = owner as DataCardView
                val extendEditView = payload as ExtendEditView

                // The touch x and the row's screen y are computed once and used by most choice
                // cards below.
                val downX = dataCardView.listView.downX
                val screenY = DisplayUtils.getScreenY(view)

                val listItem = dataCardView.listView.getItemAt(i)

                // The row's sign picks the choice list and callback. A sign not listed here opens
                // the file picker instead.
                when (listItem.sign) {
                    "底栏", "顶栏" -> {
                        // Each listed sign binds a callback to the row and its position. That
                        // callback goes to ListCardBuilder with 0, the anchor point and the option
                        // list, and runs inside App.withActivity on that lambda's receiver.
                        val actionLambda = ListActionLambda(
                            extendEditView,
                            dataCardView,
                            view,
                            listItem,
                            i,
                            2
                        )
                        val options = arrayOf("自定义", "不设定")
                        val list = ArrayList<ListItem>()
                        // adds one entry per option and returns the next index
                        var index = 0
                        // The loop bound must equal the option count. A larger bound throws
                        // ArrayIndexOutOfBoundsException, and a smaller one drops trailing
                        // options. The loops for the other signs follow the same rule.
                        while (index < 2) {
                            list.add(ListItem(options[index]))
                            index++
                        }
                        App.withActivity { ListCardBuilder(list, 0, downX, screenY, actionLambda).invoke(this) }
                    }

                    "搜索页" -> {
                        // Three options, and the callback is created with mode 0.
                        val searchBoxPositionCallback = SearchBoxPositionCallback(
                            listItem,
                            dataCardView,
                            i,
                            0
                        )
                        val options = arrayOf("搜索框靠下", "搜索框靠上", "自定义")
                        val list = ArrayList<ListItem>()
                        var index = 0
                        while (index < 3) {
                            list.add(ListItem(options[index]))
                            index++
                        }
                        App.withActivity { ListCardBuilder(list, 0, downX, screenY, searchBoxPositionCallback).invoke(this) }
                    }

                    "窗口栏" -> {
                        val commonBarCallback = CommonBarCallback(
                            listItem,
                            dataCardView,
                            i,
                            0
                        )
                        // These labels come from App.getString2, while the first two signs use
                        // literal option text.
                        val options = arrayOf(
                            App.getString2(R.string.通用底栏),
                            App.getString2(R.string.自定义),
                            App.getString2(R.string.置空)
                        )
                        val list = ArrayList<ListItem>()
                        var index = 0
                        while (index < 3) {
                            list.add(ListItem(options[index]))
                            index++
                        }
                        App.withActivity { ListCardBuilder(list, 0, downX, screenY, commonBarCallback).invoke(this) }
                    }

                    "菜单栏" -> {
                        // ListItemClickAction also receives the ExtendEditView and the anchor
                        // view, which the other position callbacks do not.
                        val actionLambda = ListItemClickAction(
                            listItem,
                            dataCardView,
                            i,
                            extendEditView,
                            view
                        )
                        val options = arrayOf(
                            App.getString2(R.string.通用底栏),
                            App.getString2(R.string.自定义)
                        )
                        val list = ArrayList<ListItem>()
                        var index = 0
                        while (index < 2) {
                            list.add(ListItem(options[index]))
                            index++
                        }
                        App.withActivity { ListCardBuilder(list, 0, downX, screenY, actionLambda).invoke(this) }
                    }

                    "进度条位置" -> {
                        // The touch x and row y are read again for this card. They hold the same
                        // values as downX and screenY unless the list's downX changed in between.
                        val progressDownX = dataCardView.listView.downX
                        val progressScreenY = DisplayUtils.getScreenY(view)

                        // Two options, top bar or bottom bar, handled by BarPositionCallback in
                        // mode 0.
                        val barPositionCallback = BarPositionCallback(
                            listItem,
                            dataCardView,
                            i,
                            0
                        )
                        val options = arrayOf(
                            App.getString2(R.string.顶栏),
                            App.getString2(R.string.底栏)
                        )
                        val list = ArrayList<ListItem>()
                        var index = 0
                        while (index < 2) {
                            list.add(ListItem(options[index]))
                            index++
                        }
                        App.withActivity { ListCardBuilder(list, 0, progressDownX, progressScreenY, barPositionCallback).invoke(this) }
                    }

                    else -> {
                        // Unlisted signs pick a file path and reuse BarPositionCallback with mode 1. The position
                        // branch above uses mode 0.
                        extendEditView.pickPath(
                            dataCardView.listView.downX,
                            DisplayUtils.getScreenY(view)
                        ) { BarPositionCallback(listItem, dataCardView, i, 1).invoke(it) }
                    }
                }
            }
        }
    }

}

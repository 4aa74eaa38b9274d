/*
 * Sends list long-clicks, taps, child-view taps, pull-to-refresh, header-map lookups and
 * player-position queries to one of many screen objects held in `target`, with `kind` choosing
 * which branch runs and what type `target` is cast to. In the three list callbacks, `kind` picks
 * the branch, and each branch casts `target` to the one type it expects, so a mismatched pair
 * fails with a ClassCastException. In each of those three methods, any `kind` without its own
 * branch falls through to a tree-list or edit-dialog branch. `getMap`, `onRefresh` and `get`
 * ignore `kind` and always cast to a single fixed type.
 */
package app.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import android.widget.EditText
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.action2.UrlRouter
import app.data.MapProvider
import app.files.CommonUtils
import app.files.ViewHelper
import app.jian.dialog.ListEditDialog
import app.jian.dialog.NodeDialogHelper
import app.list.DataItem
import app.editor.SearchEngineView
import app.browser.ExtensionListLayout
import cn.obsavan.apps.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.DialogLauncherCallback
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.ListItemAction
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.WebAttrCard
import cn.obsavan.extend.studio.mk._list.LieBiao.ListImageAdapter
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BatchManagerView
import cn.obsavan.page.extend.DownloadPage
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.HistoryListView
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.utils.JianViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import java.util.Objects
import org.litepal.LitePal

/** One callback object standing for many callbacks; [kind] selects which one it is. */
class TaggedCallbackAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : OnItemLongClickListener, SimpleBasePlayer.PositionSupplier, OnItemChildClickListener, OnItemClickListener, MapProvider,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Ignores `kind`: `target` must be a ListImageAdapter with non-null headers, or the cast or
     * the `!!` throws.
     */
    override fun getMap(): Map<*, *> {
        return (target as ListImageAdapter).headers!!
    }

    // The library lambdas this class also stood for (compressor, stream, seek-map, codec rule,
    // slot-table, colour-space and player-listener callbacks) called members no release of those
    // libraries has; they are mended out.

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        // The returned Boolean tells the list whether the long press was consumed; only kind 5
        // returns true.
        return when (kind) {
            5 -> {
                val searchView: View = target as ExtensionListLayout
                val dialogView = View.inflate(searchView.context, R.layout.mfp_search_engine_alldia, null)
                val callback = androidx.compose.ui.tooling.a_2(dialogView, searchView, 1)
                // The dialog is shown on the UI thread, and its two callback arguments are passed
                // on unchanged to the callback built just above.
                App.runOnUi { DiaUtils.showViewDialog(dialogView) { d, a -> callback.invoke(d, a) } }
                true
            }
            11 -> {
                val page = target as DownloadPage
                val item = page.listDownloadComplete.getItem(i)
                if (item != null) {
                    // The context menu is anchored at the x where the list last saw a touch and at
                    // the screen y of the pressed row, and it opens only when the position still
                    // has an item.
                    page.showContextMenu(true, item, page.listDownloadComplete.downX, ViewHelper.getScreenY(view))
                }
                false
            }
            12 -> {
                val extend = target as FvExtend
                // searchResultList must be non-null here, or the !! throws.
                val downX = extend.searchResultList!!.downX
                val y = ViewHelper.getScreenY(view)
                extend.onItemLongClick(downX, y, extend.searchResultList!!, i)
                false
            }
            else -> {
                // Every kind other than 5, 11 and 12 lands here and treats `target` as a
                // TreeFileList.
                val list = target as TreeFileList
                // downY is stored before the listener runs so the listener can read the row's
                // screen position.
                list.downY = ViewHelper.getScreenY(view)
                val item = list.list[i]
                if (item != null) {
                    // The first argument is true here and false in the tree-list branch of
                    // onItemClick, which tells the shared listener a long press from a tap.
                    list.clickListener?.invoke(true, item, i)
                }
                false
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (kind) {
            0 -> {
                // Kind 0 reacts only to the child view whose id is `button`; taps on other child
                // views are ignored.
                val dialog = target as ItemListDialog
                if (view.id == R.id.button) {
                    dialog.removeItem(i)
                }
            }
            else -> {
                // Every kind except 0 treats `target` as a ListEditDialog whose rows are DataItem
                // objects; another row type fails the cast.
                val dialog = target as ListEditDialog
                val item = dialog.list[i] as DataItem
                when (view.id) {
                    R.id.btnDelete -> DialogUtils.showDeleteConfirm(androidx.compose.foundation.lazy.grid.b_2(dialog, i, 9))
                    R.id.btnDown -> {
                        // Moving down swaps the row with the next one: with size 3 and i = 1,
                        // removeAt(1) shifts the later row into 1 and add(2, item) puts the item
                        // after it; i = 2 is the last row and is left alone.
                        if (i < dialog.list.size - 1) {
                            dialog.list.removeAt(i)
                            dialog.list.add(i + 1, item)
                            // re() is only called after a move, so the list redraws only when the
                            // order really changed.
                            dialog.re()
                        }
                    }
                    R.id.btnUp -> {
                        // The first row (i = 0) cannot move up; for i = 2, the item is removed and
                        // reinserted at 1, in front of the row it was below.
                        if (i >= 1) {
                            dialog.list.removeAt(i)
                            dialog.list.add(i - 1, item)
                            dialog.re()
                        }
                    }
                    R.id.ttName -> {
                        // A TextView name is edited in place with a popup; any other view opens a
                        // dialog prefilled with the stored name, or an empty string when there is
                        // none.
                        if (view is TextView) {
                            DialogUtils.showEditPopup(view, TaskLambda(item, dialog, i, 6))
                        } else {
                            val s = item.getString("name")
                            DialogUtils.showEditDialog("\u952e\u540d\u79f0", "", s ?: "") { v -> TaskLambda(item, dialog, i, 13).invoke(v) }
                        }
                    }
                    R.id.ttValue -> {
                        val o = item.values["obj"]
                        // Only a Node stored under "obj" is passed on; any other value, or none,
                        // makes the node dialog open with null.
                        val node = if (o != null && o is Node) o else null
                        val onResult = androidx.compose.foundation.n(item, dialog, i, 16)
                        // requireNonNull makes a missing dialog context or host throw a
                        // NullPointerException before anything is shown.
                        val helper = NodeDialogHelper(Objects.requireNonNull(dialog.context), JianViewUtils.statusBarHeight,
                            Objects.requireNonNull(dialog.host))
                        val x = DisplayUtils.getScreenX(view)
                        val y = DisplayUtils.getScreenY(view)
                        val host = dialog.host!!
                        // The node dialog opens at the tapped view's screen coordinates and is
                        // given the host's node from buildLeiNode.
                        helper.show(x, y, node, host.buildLeiNode(), 0, androidx.compose.runtime.snapshots.f(onResult, 14))
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (kind) {
            6 -> {
                val listView = target as ListView
                val item = listView.getItem(i)
                if (item != null) {
                    // Tapping always sets the row as selected rather than toggling it, then
                    // redraws only that row before notifying Widget.
                    item.isSelected = true
                    listView.re(i)
                    Widget.selectListItem(listView, i)
                }
            }
            7 -> {
                val card = target as WebAttrCard
                val item = card.mAttr.listView.getItemAt(i)
                if (item != null) {
                    val name = item.name
                    // The address row opens a two-option menu at the tap point; every other row
                    // puts focus into its value field.
                    if (name == App.getString2(R.string.地址)) {
                        val downX = card.mAttr.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        val action = ListItemAction(i, 0, item, card, view)
                        val ss = arrayOf(App.getString2(R.string.自定义), App.getString2(R.string.资源文件))
                        val list = ArrayList<ListItem>()
                        // adds each option to the menu list
                        var index = 0
                        while (index < 2) {
                            list.add(ListItem(ss[index]))
                            index++
                        }
                        App.withActivity { ListCardBuilder(list, 0, downX, y, action).invoke(this) }
                    } else {
                        var valueView: View? = null
                        val nAdapter = card.mAttr.listView.nAdapter
                        if (nAdapter != null) {
                            // getViewByPosition is only asked when the list has an adapter;
                            // otherwise valueView stays null and nothing is focused.
                            valueView = nAdapter.getViewByPosition(i, R.id.value)
                        }
                        if (valueView is EditText) {
                            valueView.requestFocus()
                            valueView.isFocusable = true
                            // The caret goes to the end of the text, for example to 5 when the
                            // field holds 5 characters.
                            valueView.setSelection(valueView.text.length)
                            CommonUtils.toggleKeyboard(valueView.context, valueView, false)
                        }
                    }
                }
            }
            9 -> {
                val listView = target as EdListView
                val item = listView.getItemAt(i)
                val name = item.name
                // The file-format row only shows a toast, and the mapping-folder row opens a
                // picker at the tap point; other rows do nothing.
                if (name == App.getString2(R.string.文件格式)) {
                    App.toast("\u6682\u4ec5\u652f\u6301 XBEL \u683c\u5f0f")
                } else if (name == App.getString2(R.string.映射文件夹)) {
                    val downX = listView.downX
                    val y = DisplayUtils.getScreenY(view)
                    val onPicked = androidx.compose.foundation.f(item, listView, i, 4)
                    App.withActivity(DialogLauncherCallback(downX, y, 0, onPicked))
                }
            }
            10 -> {
                val bookmark = target as FvBookmark
                val item = bookmark.listFolder.getItem(i)
                // The tapped folder's id is loaded into the same bookmark view.
                bookmark.loadFolder(item!!.id)
            }
            13 -> {
                val manager = target as BatchManagerView
                val listView = manager.listView
                val item = listView.getItem(i)
                if (item != null) {
                    // Each tap flips the selection, then the row is redrawn and the countdown is
                    // notified.
                    item.isSelected = !item.isSelected
                    listView.re(i)
                    manager.th.start(1, 5)
                }
            }
            15 -> {
                val history = target as HistoryListView
                var item: FListItem? = null
                // The bounds check leaves item null for i = -1 or i >= size, so out-of-range taps
                // fall through quietly.
                if (i > -1 && i < history.list.size) {
                    item = history.list[i]
                }
                // Only rows with a positive id are looked up in the database; an id of 0 or less
                // is treated as no record.
                if (item != null && item.id > 0) {
                    val sql = LitePal.find(HistorySql::class.java, item.id.toLong())
                    if (sql == null) {
                        App.toast(App.getString2(R.string.空数据))
                    } else if (sql.type == 2) {
                        UrlRouter.openLink(sql.url!!, "", false, false, false, false, 0)
                    }
                    // The open-page listener runs for any positive-id row, even when the record
                    // was missing or was not type 2.
                    history.onOpenPageListener?.invoke()
                }
            }
            16 -> {
                val page = target as PrivateSpacePage
                val item = page.bookmarkList.getItem(i)
                if (item != null) {
                    // The bookmark is opened by id, and then the page's open listener is notified.
                    BookmarkUtils.openBookmark(item.id, false, false)
                    page.onOpenPageListener?.invoke()
                }
            }
            else -> {
                // Every kind without its own branch treats `target` as a TreeList.
                val list = target as TreeList
                list.downY = ViewHelper.getScreenY(view)
                val item = list.list[i]
                val listener = list.clickListener
                // A listener that returns true takes over the tap; if there is no listener or it
                // returns false, the default handling below runs.
                if (listener == null || !listener.invoke(false, item, i)) {
                    // Type 0 rows toggle between expanded and collapsed and are selected only when
                    // selectDir is set; any other type is selected only when selectFile is set.
                    if (item.type == 0) {
                        if (item.isOpen) {
                            list.collapseItem(i)
                        } else {
                            list.expandItem(i)
                        }
                        if (list.selectDir) {
                            list.setSel(i)
                        }
                    } else if (list.selectFile) {
                        list.setSel(i)
                    }
                }
            }
        }
    }

    override fun onRefresh() {
        val shop = target as ExtendShopView
        // Ignores `kind`: it passes the shop's current selection back to selectItem when the user
        // pulls to refresh.
        shop.selectItem(shop.curSel)
    }

    override fun get(): Long {
        // Ignores `kind`: it reports the Player's current playback position in milliseconds.
        return (target as Player).currentPosition
    }
}

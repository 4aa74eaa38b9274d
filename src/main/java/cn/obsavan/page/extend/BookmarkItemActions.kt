/*
 * Handles taps on list entries in one of two roles. As an item-click listener it acts on a popup
 * menu entry for a bookmark: it either unhides the bookmark and its nested entries or deletes it,
 * then reloads the private-space page. As an item-child-click listener it passes everything to
 * WpShiPingLieBiaoChuangKou.onItemButtonClick. The four constructor values are stored untyped and
 * cast on every call, so each role needs its own matching argument types.
 */
package cn.obsavan.page.extend

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou
import cn.nr19.u.view.list.list_ed.EdListView
import app.dialog.PopupManager
import app.text.StrFormat
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * A mismatched argument throws ClassCastException at call time. The click path needs PopupManager,
 * EdListView, ListItem and PrivateSpacePage; the child-click path needs ListView, Ref.ObjectRef,
 * WpShiPingLieBiaoChuangKou and String.
 */
class BookmarkItemActions(
    private val callback: Any,
    private val list: Any,
    private val item: Any,
    private val refresher: Any
) : com.chad.library.adapter.base.listener.OnItemChildClickListener, com.chad.library.adapter.base.listener.OnItemClickListener {

    override fun onItemClick(
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val popup = callback as PopupManager
        val edList = list as EdListView
        val listItem = item as ListItem
        val page = refresher as PrivateSpacePage
        
        popup.dismissPopup()
        // The action is chosen by comparing the entry's label with localized strings, and a label
        // that matches neither only closes the popup.
        val name = edList.getNameAt(position)
        if (name == App.getString2(R.string.移出私密空间)) {
            val id = listItem.id
            val bookmark = LitePal.find(Bookmark::class.java, id)
            if (bookmark != null) {
                bookmark.hidden = false
                bookmark.save()
                // A type 15 bookmark owns the rows whose catalog equals its id. Three levels are
                // unhidden here, and the fourth is passed to PrivateSpace.setBookmarkHidden.
                if (bookmark.type == 15) {
                    for (w in StrFormat.findIterator(LitePal.where("catalog=?", id.toString()), Bookmark::class.java)) {
                        val wId = (w as Bookmark).id
                        // Each child is looked up again by id, and one that cannot be found is
                        // skipped.
                        val wBm = LitePal.find(Bookmark::class.java, wId) ?: continue
                        wBm.hidden = false
                        wBm.save()
                        if (wBm.type == 15) {
                            for (q in StrFormat.findIterator(LitePal.where("catalog=?", wId.toString()), Bookmark::class.java)) {
                                val qId = (q as Bookmark).id
                                val qBm = LitePal.find(Bookmark::class.java, qId) ?: continue
                                qBm.hidden = false
                                qBm.save()
                                if (qBm.type == 15) {
                                    for (e in StrFormat.findIterator(LitePal.where("catalog=?", qId.toString()), Bookmark::class.java)) {
                                        val eId = (e as Bookmark).id
                                        PrivateSpace.setBookmarkHidden(eId, false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The toast and reload happen even when no bookmark had that id.
            App.toastRes(R.string.已移出私密空间)
            page.loadBookmarks()
        } else if (name == App.getString2(R.string.删除)) {
            LitePal.delete(Bookmark::class.java, listItem.id)
            page.loadBookmarks()
        }
    }

    override fun onItemChildClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        WpShiPingLieBiaoChuangKou.onItemButtonClick(callback as ListView, list as Ref.ObjectRef<*>, item as WpShiPingLieBiaoChuangKou, refresher as String, adapter, view, position)
    }
}

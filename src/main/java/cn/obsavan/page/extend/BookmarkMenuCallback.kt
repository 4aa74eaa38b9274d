/*
 * Defers popup wiring until invoke receives an object, in one of two modes fixed by the
 * constructor used. The shared fields hold different kinds in each mode, and invoke casts them
 * back by type. The bookmark-menu mode shows the menu list in a PopupManager and attaches
 * BookmarkMenuListener. The list-edit mode wires exit, add, list-click and dismiss handlers around
 * whatever object it receives.
 */
package cn.obsavan.page.extend

import app.action.ClickDispatcher
import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.ListClickHandler
import studio.lantafen.DataCardView
import app.browser.DispatchClickListener
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.extend.studio.mk._layout.biaoqianji.DeferredTagAction
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.editor.EditDismissListener
import app.dialog.PopupManager
import app.reader.sheet.ReaderBottomSheet
import cn.obsavan.toolutils.utils.DisplayUtils
import app.files.ViewHelper
import java.io.Serializable
import kotlin.jvm.internal.Ref
import cn.nr19.jian.`object`.EON

/**
 * 弹窗回调，按 [type] 区分两种用法：
 * - type = 0：书签长按菜单，弹出菜单列表并注册菜单项点击处理；
 * - type = 1：列表编辑弹窗，绑定退出 / 添加按钮、列表点击与关闭监听。
 */
class BookmarkMenuCallback : (Any?) -> Any {

    /**
     * Set only by the constructors, 0 or 1, and read by invoke to decide how to cast the other
     * fields.
     */
    val type: Int
    val view: View
    val listView: RecyclerView
    val owner: Any
    val item: Serializable
    /**
     * Holds a Bookmark, possibly null, in mode 0 and a DataCardView in mode 1.
     */
    val data: Any?
    val position: Int

    /** 列表编辑弹窗 */
    constructor(
        view: View,
        listView: ListView,
        owner: Ref.ObjectRef<*>,
        item: EdListItem,
        data: DataCardView,
        position: Int,
    ) {
        this.type = 1
        this.view = view
        this.listView = listView
        this.owner = owner
        this.item = item
        this.data = data
        this.position = position
    }

    /** 书签长按菜单 */
    constructor(
        listView: EdListView,
        owner: FvBookmark,
        view: View,
        item: ListItem,
        data: Bookmark?,
        position: Int,
    ) {
        this.type = 0
        this.listView = listView
        this.owner = owner
        this.view = view
        this.item = item
        this.data = data
        this.position = position
    }

    /**
     * Always returns Unit. In mode 0, p1 must be an AppCompatActivity or the cast throws.
     */
    override fun invoke(p1: Any?): Any {
        when (this.type) {
            0 -> {
                val menuList = listView as EdListView
                val page = owner as FvBookmark
                val listItem = item as ListItem
                val bookmark = data as Bookmark?
                val activity = p1 as AppCompatActivity
                // The popup is 150dp wide and 360dp plus 5 high, with the 5 added after conversion
                // and so in pixels. It is anchored at the bookmark list's touch x and the row's
                // screen y.
                val popup = PopupManager(activity)
                popup.showPopup(menuList, DisplayUtils.dpToPx(150), DisplayUtils.dpToPx(360) + 5,
                    page.listView.downX, ViewHelper.getScreenY(view))
                // Without an adapter the menu still shows, but its entries get no click handler.
                val adapter = menuList.nAdapter
                if (adapter != null) {
                    adapter.setOnItemClickListener(BookmarkMenuListener(menuList, listItem, bookmark, page, popup, position))
                }
                return Unit
            }
            else -> {
                val list = listView as ListView
                @Suppress("UNCHECKED_CAST")
                val ref = owner as Ref.ObjectRef<EON>
                val edItem = item as EdListItem
                val card = data as DataCardView
                // p1 is passed on as is; it may be a Dialog, a ReaderBottomSheet or some other object.
                view.findViewById<View>(R.id.btnExit).setOnClickListener(DispatchClickListener(p1, 28))
                // The exit button receives p1 unchanged, while the add button and list clicks
                // share the same list and EON reference.
                view.findViewById<View>(R.id.btnAdd).setOnClickListener(ClickDispatcher(list, 6, ref, edItem))
                val adapter = list.nAdapter
                if (adapter != null) {
                    adapter.setOnItemClickListener(ListClickHandler(list, ref, 15))
                }
                // A dismiss listener is attached only when p1 is a Dialog or a ReaderBottomSheet; any
                // other p1 gets none.
                if (p1 is Dialog) {
                    p1.setOnDismissListener(EditDismissListener(edItem, ref, card, position))
                } else if (p1 is ReaderBottomSheet) {
                    // The bound invoke of a new DeferredTagAction becomes the sheet's dismiss
                    // handler, built from the same item, reference, card and position as in the
                    // Dialog case.
                    p1.nDismissListener = DeferredTagAction(edItem, ref, card, position)::invoke
                }
                return Unit
            }
        }
    }
}

/*
 * Shows pages as a grid of list items in a bottom sheet and removes an item when it is swiped left
 * or right. createListItem turns a Page into an item. removeItem drops the item, dismisses the
 * sheet once nothing is left, and then asks the tab manager on a secondary thread to remove the
 * fragment at the same index. Item clicks, child button clicks and the add button are handed to
 * dispatcher objects built with this dialog. onResume queues a list-thread task each time the
 * sheet resumes.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.reader.sheet.ReaderBottomSheet
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.StringUtils

class ItemListDialog : ReaderBottomSheet() {
    lateinit var mList: ListView

    companion object {
        @JvmStatic
        fun createListItem(page: Page): ListItem {
            val listItem = ListItem()
            // The keyword wins over the page name whenever the keyword is non-empty.
            listItem.name = if (page.PAGE_KEYWORD.isNotEmpty()) page.PAGE_KEYWORD else page.PAGE_NAME
            listItem.msg = page.PAGE_URL
            // The home check comes first, so even a WebPage at "m:home" gets the home icon. For
            // other web pages the favicon path is appended to the extracted host, or to the whole
            // URL when extractHost returns null.
            if (page.PAGE_URL == "m:home") {
                listItem.imgId = R.mipmap.chuangkouico_zhuye
            } else if (page is WebPage) {
                val b = StringUtils.extractHost(page.PAGE_URL)
                listItem.img = "${b ?: page.PAGE_URL}/favicon.ico"
            } else {
                listItem.imgId = R.drawable.ic_launcher_round
            }
            return listItem
        }
    }

    fun removeItem(p: Int) {
        mList.removeItem(p)
        if (mList.list.size == 0) {
            dismiss()
        }
        // The same index p is used for both the list and the tab manager, so the list order has to
        // match the manager's fragment order. Nothing is removed there if tabManager is null.
        App.runOnSecondaryThread { App.withWebPage { tabManager?.removeFragment(p) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(cn.obsavan.mbrowser.R.layout.dv_chuangkou, null)
        val btnAdd = view.findViewById<View>(cn.obsavan.mbrowser.R.id.btnAdd)
        btnAdd.setOnClickListener(ClickDispatcher(this, 1))

        mList = view.findViewById(cn.obsavan.mbrowser.R.id.list)
        mList.setupGrid(R.layout.dv_chuangkou_item)

        mList.nAdapter?.isUseEmpty = false
        // The double bangs throw if setupGrid did not create an adapter.
        mList.nAdapter!!.msgColor = App.getColor(R.color.msg)
        mList.nAdapter!!.selectedColor = App.getColor(R.color.select)
        mList.nAdapter?.msgColor = App.getColor(R.color.msg)

        mList.nAdapter!!.setOnItemClickListener(DispatchListener(this, 0))
        mList.nAdapter!!.buttonIds = intArrayOf(R.id.button)
        mList.nAdapter!!.setOnItemChildClickListener(TaggedCallbackAdapter(this, 0))

        mList.overScrollMode = View.OVER_SCROLL_NEVER

        // Only swiping is enabled: long-press drag is off and onMove refuses every move. The empty
        // onSelectedChanged skips the base class's selection handling.
        val itemTouchCallback = object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return makeMovementFlags(
                    0,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                when (direction) {
                    ItemTouchHelper.LEFT, ItemTouchHelper.RIGHT -> {
                        removeItem(viewHolder.adapterPosition)
                    }
                }
            }
        }
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(mList)

        return view
    }

    override fun onResume() {
        super.onResume()
        App.runOnListThread { SwitchCallable(this, 0).invoke() }
    }
}

/*
 * RecyclerView subclass that shows a shared list of ListItem rows through a CheckableItem adapter
 * and tracks one selected row by index. bindAdapter or setupGrid installs the layout manager and
 * adapter. The selection, filter, add, remove and drag methods then change list in place and call
 * re to notify the adapter. filter keeps a snapshot of the full list in searchTmpList while a
 * keyword is active and restores it when the keyword is cleared. setDragEndListener adds
 * drag-to-reorder that swaps entries of list directly, and needs an adapter to be installed first.
 */
package cn.obsavan.page.ivue.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.utils.isNullOrEmpty
import listview.CheckableItem
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

open class ListView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    /**
     * Span count for setupGrid's grid. Above 1, it also lets drags move sideways as well as up and
     * down.
     */
    var columnCount = 1

    /**
     * Rows shown by the adapter. As a copy-on-write list, every add, remove or swap copies the
     * backing array.
     */
    var list = CopyOnWriteArrayList<ListItem>()
        set(value) {
            field = value
        }

    var nAdapter: CheckableItem? = null

    /**
     * Row at curSelect, or null when curSelect falls outside 0 until list.size, such as -1 or an
     * index left over after the list shrank.
     */
    val sel: ListItem? get() {
        return when (curSelect) { in 0 until list.size -> list[curSelect] else -> null }
    }

    /**
     * Raw screen coordinates of the latest event the touch listener saw. They are refreshed on
     * every intercepted event, not only on touch down.
     */
    var downX = 0f
    var downY = 0f
    /**
     * Index of the selected row. It may be out of range, in which case sel is null and
     * clearSelection does nothing.
     */
    var curSelect = 0
    /**
     * Full list saved by filter while a keyword is applied; null when no filter is active.
     */
    var searchTmpList: MutableList<ListItem>? = null

    var TAG = ""

    init {
        this.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    // bit 4 of flags set: grid layout with one column, else horizontal list
    fun bindAdapter(
        adapter: CheckableItem,
        flags: Int = 4
    ) {
        // With the default flags 4, 4 and 4 is 4, so a one-column grid is used; flags 0 gives 0
        // and a horizontal list.
        val isHorizontal = (flags and 4) == 0
        if (isHorizontal) {
            layoutManager = ILinearLayoutManager(context).apply {
                this@apply.orientation = RecyclerView.HORIZONTAL
            }
        } else {
            layoutManager = IGridLayoutManager(context, 1)
        }
        nAdapter = adapter
        setAdapter(adapter)
        overScrollMode = View.OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()
    }

    fun setupGrid(
        listViewStyleId: Int,
        spanCount: Int = 1,
        horizontal: Boolean = false,
    ) {
        // Clamped so that a span count of 0 or a negative one becomes a single column.
        columnCount = max(1, spanCount)
        if (horizontal) {
            layoutManager = ILinearLayoutManager(context).apply {
                this@apply.orientation = RecyclerView.HORIZONTAL
            }
        } else {
            layoutManager = IGridLayoutManager(context, columnCount)
        }
        // Builds the adapter over list itself and hands it this view.
        nAdapter = CheckableItem(listViewStyleId, list)
        nAdapter!!.setLv(this)
        overScrollMode = View.OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()
    }

    fun setSelected(index: Int) {
        // The old row is unmarked and redrawn before curSelect moves. An out-of-range index still
        // becomes curSelect but marks nothing.
        clearSelection()
        curSelect = index
        if (index in 0 until list.size){
            list[curSelect].isSelected = true
            re(curSelect)
        }
    }
fun setSelectedById(id: Int) {
try {
clearSelection()
for (i in 0 until list.size) {
// Every row's flag is rewritten, so rows with a matching id end up selected and all others are
// cleared. If several rows share the id, the last one becomes curSelect. When none matches,
// curSelect keeps its old value.
list[i].isSelected = list[i].id == id
if (list[i].isSelected) {
curSelect = i
re(i)
}
}
}catch (e:Exception){
    // Any exception during the scan is caught, and the user gets a toast instead.
    e.printStackTrace()
App.toast("操作太快啦")
}
}
    /**
     * Only acts when the layout manager is a LinearLayoutManager. An index at or before the first
     * visible row, or past the last one, is jumped to with scrollToPosition. A visible index is
     * scrolled vertically by its child view's top so it lands at the top edge; e.g. with first
     * visible 3 and index 5, the view scrolls by the top of child 2.
     */
    fun scrollToItem(index: Int) {
        when (val layoutManager = layoutManager) {
            is LinearLayoutManager -> {
                val firstVisibleItemIndex: Int = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemIndex: Int = layoutManager.findLastVisibleItemPosition()
                if (index <= firstVisibleItemIndex) {
                    scrollToPosition(index)
                } else if (index <= lastVisibleItemIndex) {
                    scrollBy(0, getChildAt(index - firstVisibleItemIndex).top)
                } else {
                    scrollToPosition(index)
                }
            }
        }
    }

    fun clearSelection(){
        if (curSelect < list.size && curSelect >= 0) {
            list[curSelect].isSelected = false
            re(curSelect)
        }
    }

    fun getNameAt(index: Int): String? {
        // Returns null for an empty list or for an index at or past the end.
        if(list.size < 1) return null;

        if(list.size <= index) return null

        return list[index].name
    }

    fun re() {
        // Notification goes through App.runOnUi, and nothing happens when no adapter is set.
        App.runOnUi { nAdapter?.notifyDataSetChanged() }
    }

    fun re(position: Int){
        App.runOnUi { nAdapter?.notifyItemChanged(position) }
    }

    fun filter(keyword: String?){
        // The first call of a search session snapshots the full list. Later calls filter from that
        // snapshot, not from the already narrowed list.
        if (searchTmpList == null) {
            searchTmpList = mutableListOf()
            searchTmpList!!.addAll(list)
        }
        list.clear()

        // An empty or null keyword restores the snapshot and ends the session.
        if (keyword.isNullOrEmpty()){
            list.addAll(searchTmpList!!)
            searchTmpList = null
        }else{
            val it = searchTmpList!!.iterator()
            while (it.hasNext()){
                val i = it.next()
                if (!i.name.isNullOrEmpty())
                    // Case-sensitive substring match: with keyword Ba, Banana matches but banana
                    // does not. Rows with null or empty names never match.
                    if (i.name.contains(keyword!!, false)){
                        list.add(i)
                    }
            }
        }
        re()
    }

    fun addItem(item: ListItem){
        list.add(item)
        re()
    }

    fun removeItem(index: Int) {
        // Throws on an index outside the list, since there is no bounds check here, unlike in
        // getItem.
        list.removeAt(index)
        re()
    }

    fun getItem(index: Int): ListItem? {
        if(index < list.size && index >= 0) {
            return list[index]
        }
        return null
    }

    fun clearList(){
        list.clear()
        // The notification is posted to the view's message queue, so it runs after the current
        // call returns.
        post { nAdapter?.notifyDataSetChanged() }
    }

    fun set(ls: List<ListItem>) {
        clearList()
        list.addAll(ls)
        re()
    }

    /**
     * Creates and attaches a new ItemTouchHelper on each call. nAdapter must already be set,
     * because its onStartDrag hook is replaced below.
     */
    fun setDragEndListener(b: (() -> Unit)?){
        val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            //是否可以长按拖动 重写此方法返回true，可以允许拖拽
            override fun isLongPressDragEnabled(): Boolean {
                // With long-press dragging off, a drag only starts through the adapter's
                // onStartDrag hook wired below.
                return false
            }

            //如果重写此方法返回true，可以允许滑动删除
            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

            //单列时只允许上下拖动，多列时允许上下左右拖动
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (columnCount > 1)
                    makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    ) //上下左右拖拽
                else
                    makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                        0
                    ) //只允许上下拖拽
            }

            //拖拽切换item的回调
            override fun onMove(
                recyclerView: RecyclerView,
                srcViewHolder: RecyclerView.ViewHolder,
                targetViewHolder: RecyclerView.ViewHolder
            ): Boolean {
                //得到当拖拽的viewHolder的Position
                val fromPosition = srcViewHolder.adapterPosition
                //拿到当前拖拽到的item的viewHolder
                val toPosition = targetViewHolder.adapterPosition
                val spacing = Math.abs(fromPosition - toPosition)
                when {
                    // Adjacent rows are swapped once. Farther moves bubble the dragged entry one
                    // step at a time: from 5 to 2 swaps 5 with 4, 4 with 3, then 3 with 2, so the
                    // entry lands at 2 and old rows 2 to 4 shift down one, matching what
                    // notifyItemMoved shows.
                    spacing == 1 -> {
                        //交换两个数据
                        Collections.swap(list, fromPosition, toPosition)
                    }
                    fromPosition > toPosition -> {
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(list, i, i - 1)
                        }
                    }
                    fromPosition < toPosition -> {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(list, i, i + 1)
                        }
                    }
                }
                nAdapter?.notifyItemMoved(srcViewHolder.adapterPosition, targetViewHolder.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            //手指松开的回调
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                // Runs when the dragged row is released, after all onMove swaps, so the callback
                // sees the final order in list.
                b?.invoke()
                super.clearView(recyclerView, viewHolder)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }
        })
        touchHelper.attachToRecyclerView(this)

        // Lets the adapter start a drag on a given holder through this helper.
        nAdapter!!.onStartDrag = { holder -> touchHelper.startDrag(holder) }

        re()
    }
    var enableTouchSort = true

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

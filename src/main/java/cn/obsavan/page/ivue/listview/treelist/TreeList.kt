/*
 * Shows a tree as a flat RecyclerView list whose rows are TreeListItems, each row's level giving
 * its depth. expandItem inserts an item's direct children after it and collapseItem removes the
 * deeper rows that follow it, both under the write lock and then posting a range refresh to the UI
 * thread. setSel keeps one row selected through the sel flags and curSelPos.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.ILinearLayoutManager

import filelist.FileListAdapter

import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("NotifyDataSetChanged")
class TreeList(context: Context, attrs: AttributeSet?):RecyclerView(context, attrs) {
    /**
     * The Boolean is false for clicks and true for long clicks; only the long-click path returns
     * the listener's result, and false when no listener is set.
     */
    var clickListener: ((Boolean, TreeListItem, Int) -> Boolean)? = null

    var selectFile:Boolean = false
        set(value) {
            field = value
            if(field){
                adapter.selectBackColor = App.getColor(R.color.selectBack)
            } else{
                adapter.selectBackColor = 0
            }
        }

    var selectDir:Boolean = false
    var hideFile:Boolean = false

    var curSelPos = 0
    var curSelItem:TreeListItem? = null

    var list:ArrayList<TreeListItem> = ArrayList()
    var adapter: FileListAdapter

    init {
        adapter = FileListAdapter(R.layout.widget_filelist_item2, list)
        super.setAdapter(adapter)
        layoutManager = ILinearLayoutManager(context)

        addOnItemTouchListener(object :SimpleOnItemTouchListener(){
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Records the raw X of each press without consuming it, so scrolling and clicks
                // still work.
                if (e.actionMasked == MotionEvent.ACTION_DOWN) downX = e.rawX
                return false
            }
        })

        itemAnimator?.changeDuration = 0
        itemAnimator?.addDuration = 0
        itemAnimator?.removeDuration = 0

        adapter.setOnItemClickListener { _, _, position -> clickListener?.invoke(false, list[position], position) }
        adapter.setOnItemLongClickListener { _, _, position -> clickListener?.invoke(true, list[position], position) ?: false }

    }

    fun collapseItem(position: Int){
        val lock = lock
        lock.lock()
        try {
            val item = list[position]
            item.isOpen = false
            // Levels 0,1,2,1,0 collapsed at position 0 lose the three rows after it; the last 0
            // stops the loop.
            var i = position+1
            // drop every following entry that is nested deeper than the collapsed item
            while (list.size > i) {
                if (list[i].level <= item.level) {
                    break
                }
                list.removeAt(i)
            }
        } finally {
            lock.unlock()
            // Runs even if the removal throws; refreshes from position to the end, e.g. position 2
            // with 7 rows left gives 5.
            refreshRange(position, list.size-position)
        }
    }

    fun expandItem(position: Int){
        val item = list[position]
        // An open item is collapsed first, so its children end up inserted once, not twice.
        if(item.isOpen){
            collapseItem(position)
        }

        val lock = lock
        lock.lock()
        try {
            val child = item.child
            if (child != null) {
                item.isOpen = true

                var i = position+1
                // Only direct children are inserted; their own isOpen flags are not followed.
                for(v in child){
                    list.add(i, v)
                    i++
                }
            }

        } finally {
            lock.unlock()
            refreshRange(position, list.size-position)
        }

    }

    fun refreshRange(start: Int,count: Int){
        App.runOnUi { adapter.notifyItemRangeChanged(start, count) }
    }

    // Drops one row; its children, if open, stay in the list.
    fun removeItem(position: Int){
        list.removeAt(position)
        App.runOnUi { adapter.notifyItemRemoved(position) }
    }

    var downX = 0f
    var downY = 0f

    fun setSel(position: Int){
        // If the last chosen row is in range and still selected, only it is cleared; otherwise
        // every row is scanned.
        if(list.size > curSelPos && list[curSelPos].sel){
            list[curSelPos].sel = false
            // Copied because curSelPos changes before the posted block runs.
            val pos = curSelPos
            App.runOnUi { adapter.notifyItemChanged(pos) }
        } else{
            for(i in 0 until list.size){
                if(list[i].sel){
                    list[i].sel = false
                    App.runOnUi { adapter.notifyItemChanged(i) }
                }
            }
        }

        curSelPos = position
        curSelItem = list[position]

        list[position].sel = true

        App.runOnUi { adapter.notifyItemChanged(position) }
    }

    /**
     * Taken by collapseItem and expandItem; removeItem and setSel change list without it.
     */
    val lock = ReentrantReadWriteLock().writeLock()

}

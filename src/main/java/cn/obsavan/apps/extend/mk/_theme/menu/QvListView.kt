/*
 * Shows EONObj items in a grid through QvListAdapter. setupGrid builds the adapter over nList and
 * the grid layout, and must run before either set overload, which otherwise return without
 * changing the list. addItem and set edit nList, then notify the adapter inside App.withActivity,
 * as one insertion or a full refresh. A touch listener stores raw coordinates in downX and downY.
 */
package cn.obsavan.apps.extend.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.toolutils.manager.IGridLayoutManager

class QvListView constructor(
    context: Context
    ,attrs: AttributeSet?
): RecyclerView(context,attrs) {

    var downX = 0f
    var downY = 0f

    var nList = arrayListOf<EONObj>()
    var nAdapter:QvListAdapter? = null

    var enableTouchSort: Boolean = true
    var columnCount = 1

    init {
        overScrollMode = OVER_SCROLL_NEVER
        // Remember where each touch started
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            // Records the screen coordinates of every event offered here, not only ACTION_DOWN,
            // and returns false so the RecyclerView keeps handling scrolling itself.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }
        })
        enableTouchSort = true
        columnCount = 1
    }

    fun addItem(obj: EONObj) {
        nList.add(obj)
        // The new item is at the last index, so only that position is announced as inserted.
        re(nList.size - 1)
    }

    fun setupGrid(listBgColor: Int, column: Int) {
        columnCount = column
        nAdapter = QvListAdapter(listBgColor, nList)
        // A column value of one or less, such as 0, gives a single column, while columnCount keeps
        // the raw value.
        layoutManager = IGridLayoutManager(context, if (column <= 1) 1 else column)
        adapter = nAdapter
        nAdapter!!.bindRecyclerView(this)
        overScrollMode = OVER_SCROLL_NEVER
        re()

    }

    @SuppressLint("NotifyDataSetChanged")
    fun re() {
        App.withActivity {
            nAdapter?.notifyDataSetChanged()
        }
    }
    fun re(id: Int) {
        App.withActivity {
            nAdapter?.notifyItemInserted(id)
        }
    }

    fun set(datas: EONArray) {
        if (nAdapter == null) return

        nList.clear()
        // EONObj entries are kept, EonStrObj entries are wrapped from their value, and any other
        // entry is dropped.
        for (item in datas.getDatas()) {
            if (item is EONObj) {
                nList.add(item)
            } else if (item is EonStrObj) {
                nList.add(EONObj(item.value))
            }
        }

        re()
    }

    fun set(data: List<EONObj>) {
        if(nAdapter == null) return

        nList.clear()
        nList.addAll(data)
        re()
    }
}

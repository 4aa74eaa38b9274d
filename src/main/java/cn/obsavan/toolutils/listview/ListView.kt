/*
 * A RecyclerView that keeps its rows in a CopyOnWriteArrayList of DataItem and lets a
 * MapItemAdapter render them. Call bindList or setupAdapter first: they choose a horizontal linear
 * or a grid layout manager and install the adapter. The click setters only take effect once
 * nAdapter is set. Mutators change list on the calling thread, then post the matching notify call
 * to the UI thread through ThreadUtils. filter and set change only the contents of list, never the
 * list object itself.
 */
package cn.obsavan.toolutils.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.dispatch.Dispatcher
import app.dispatch.SwitchDelegate
import app.list.DataItem
import app.list.MapItemAdapter
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.utils.isNullOrEmpty
import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

open class ListView : RecyclerView {
    /**
     * Copy-on-write, so the list can be iterated while another thread adds to it or clears it.
     */
    var list = CopyOnWriteArrayList<DataItem>()
    /**
     * Raw screen coordinates of the latest event seen by the touch listener installed in the
     * constructor.
     */
    var downX = 0f
    var downY = 0f

    var nAdapter: MapItemAdapter? = null

    var columnCount = 1
    /**
     * Full list saved by the first filter call. While it is non-null a filter is active. It is
     * restored and dropped when filter gets an empty query.
     */
    var searchTmpList: List<DataItem>? = null

    var enableTouchSort = false

    /**
     * Example: with rows named apple, banana and grape, filter("ap") leaves apple and grape, and
     * filter("") brings back all three. The match is case-sensitive. An item without a name
     * renders as the text null through the string template and is matched against that text.
     */
    fun filter( str: String?) {
        if(searchTmpList==null){
            val tmpList = ArrayList<DataItem>()
            searchTmpList = tmpList
            tmpList.addAll(list)
        }
        list.clear()
        if(isNullOrEmpty(str)){
            list.addAll(searchTmpList!!)
            searchTmpList = null
        }else{
            for (item in searchTmpList!!){
                val name = (("${item.values["name"]}"))
                if(!isNullOrEmpty(name)){
                    if(name.contains(str!!)){
                        list.add(item)
                    }
                }
            }
        }


        re()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        addOnItemTouchListener(object : OnItemTouchListener {
            // Returns false, so it never takes over the gesture; it only records the position, and
            // children and scrolling behave as they would without it.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        //这句是消除刷新效果
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }


        //3、设置无边缘光环 OVER_SCROLL_NEVER
        overScrollMode = OVER_SCROLL_NEVER

        // 拖动排序


        enableTouchSort = true
    }


    fun selectItem(index: Int) {

        // Marks only the row at index as selected and clears every other row, so an index outside
        // the list leaves nothing selected. The refresh is posted to the UI thread 50 ms later.
        val l = list.size
        for(indexn in 0 until l){
            list[indexn].selected = indexn == index
        }

        ThreadUtils.runOnUiThreadDelayed(Runnable { getAdapter()?.notifyDataSetChanged() }, 50)
    }

    fun addItem(item: DataItem){
        list.add(item)

        // Only the newly appended last position is reported as inserted.
        val position = list.size-1
        ThreadUtils.runOnUiThread(Runnable { getAdapter()?.notifyItemInserted(position) })
    }

    fun clearItems() {
        list.clear()
        ThreadUtils.runOnUiThread(Runnable { getAdapter()?.notifyDataSetChanged() })
        
    }

    fun getItem(index: Int): DataItem? {
        // Returns null for any index outside 0 until size instead of throwing.
        if (index<list.size && index >= 0) {
            return list[index]
        }
        return null
    }

    fun initSingleColumn(customAdapter: MapItemAdapter, isHorizontal: Boolean=false) {
        setupAdapter(customAdapter, 1, isHorizontal)
    }

    /**
     * customAdapter is the column count handed to setupAdapter, not an adapter. The new
     * MapItemAdapter receives this view's list, so later changes to list show up after a notify.
     */
    fun bindList(flag:Int, customAdapter: Int = 1, isHorizontal: Boolean=false) {
        setupAdapter(MapItemAdapter(flag, Objects.requireNonNull(list)), customAdapter, isHorizontal)
    }

    fun setupAdapter(adapterIn: MapItemAdapter, columnCountIn: Int, horizontal: Boolean) {
        if(horizontal) {
            val layoutManager = ILinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            setLayoutManager(layoutManager)
        }else{
            setLayoutManager(IGridLayoutManager(context, columnCountIn))
        }
        // The clamp to at least 1 applies only to the stored field. The grid manager above already
        // received columnCountIn as given, and a horizontal layout does not use the count at all.
        columnCount = if(columnCountIn<1) 1 else columnCountIn
        nAdapter = adapterIn
        setAdapter(nAdapter)
        this.adapter = nAdapter
        overScrollMode = OVER_SCROLL_NEVER

        nAdapter!!.notifyDataSetChanged()

    }

    fun re() {
        ThreadUtils.runOnUiThread(Runnable { getAdapter()?.notifyDataSetChanged() })

    }

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }

    /**
     * clearItems posts one full refresh, and re posts another after the new rows are in; both run
     * on the UI thread.
     */
    fun set(listg: List<DataItem>) {
        clearItems()
        list.addAll(listg)
        re()
    }

    fun setOnItemClickListener(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
        // Does nothing while nAdapter is null, so it must be called after bindList or
        // setupAdapter. The same holds for the long-click setter below.
        nAdapter?.setOnItemClickListener(Dispatcher(listener, 17))
    }

    fun setOnItemLongClickListener(listener: (BaseQuickAdapter<*, *>, View, Int) -> Boolean) {
        nAdapter?.setOnItemLongClickListener(SwitchDelegate(listener, 14))
    }

    fun re(position: Int) {
        // Refreshes just this one position; the index is not checked against list.
        ThreadUtils.runOnUiThread(Runnable { getAdapter()?.notifyItemChanged(position) })
    }
}

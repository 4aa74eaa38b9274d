/*
 * A RecyclerView that keeps menu item EON objects in nList and shows them through a MenuAdapter
 * grid made by initGrid. A touch listener records the raw coordinates of each intercepted event
 * without consuming it. Both set overloads replace the items only after initGrid has created the
 * adapter, and every adapter notification is posted through App.runOnUi.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.NodeStr

class QvListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var nAdapter:MenuAdapter? = null

    /**
     * nList is handed to the MenuAdapter in initGrid, and every change to it here is followed by
     * an adapter notification.
     */
    var nList = ArrayList<EON>()

    /** 按下xy的坐标 */
    var downX = 0f
    var downY = 0f


    init {
        overScrollMode = View.OVER_SCROLL_NEVER

        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(view: RecyclerView, event: MotionEvent): Boolean {
                // These are recorded for every intercepted event, not only the down event, so they
                // hold the latest raw position; returning false leaves the touch to normal list
                // handling.
                downX = event.rawX
                downY = event.rawY
                return false
            }

            override fun onTouchEvent(view: RecyclerView, event: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(z:Boolean) {}
        })

    }


    /** 每列数量， 当>1时启用 */
    var columnCount = 1
    // 启用触摸排序
    var enableTouchSort = true

    /**
     * 添加项目
     */
    fun addItem(eon: EON){
        nList.add(eon)
        // The index is taken before posting to the UI thread. Before initGrid the item is still
        // stored, but no adapter is notified.
        val position = nList.size - 1
        App.runOnUi { adapter?.notifyItemInserted(position) }
    }

    /**
     * 生成网格列表
     * style 布局id
     */
    fun initGrid(style:Int, column:Int) {
        columnCount = column

        val fa = MenuAdapter(style,nList)
        fa.basePath = ""
        fa.selectedPosition = -1
        nAdapter = fa

        // 初始化适配器
        layoutManager = IGridLayoutManager(context, if(column <=1) 1 else column)
        adapter = fa
        overScrollMode = View.OVER_SCROLL_NEVER
        re()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun re(){
        App.runOnUi { adapter?.notifyDataSetChanged() }
    }

    fun set(datas: ARR){
        // Without an adapter nList is left untouched, so data given before initGrid is dropped.
        nAdapter?:return

        nList.clear()
        // EON entries are kept as they are, NodeStr entries are wrapped with EON(value), and any
        // other element is skipped.
        datas.forEach { obj->
            when (obj) {
                is EON -> {
                    nList.add(obj)
                }
                is NodeStr -> {
                    nList.add(EON(obj.value))
                }
            }

        }

        re()
    }

    fun set(data: List<EON>){
        nAdapter?:return
        // nList is cleared and refilled in place rather than reassigned.
        nList.clear()
        nList.addAll(data)
        re()
    }

    companion object {
        @JvmField
        val NONE = 0
    }

}

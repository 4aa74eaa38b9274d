/*
 * A list that never intercepts touches but records the raw coordinates of each event passing its
 * intercept hook, and turns off change animations and overscroll. bindAdapter attaches a
 * HomeAdapter and routes its onItemUpdate to re, which calls the adapter's f on the UI thread.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.obsavan.apps.App
import cn.obsavan.toolutils.manager.ILinearLayoutManager

class FvExtendHomeList(context: Context, attrs: AttributeSet?): RecyclerView(context,attrs) {
    private var adapter:HomeAdapter?=null

    /**
     * Overwritten by every event reaching onInterceptTouchEvent, not only presses.
     */
    var downX=0f
    var downY=0f

    val list:ArrayList<HomeItem> =ArrayList()

    init {
        addOnItemTouchListener(object :RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX=e.rawX
                downY=e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

        })
        val itemAnimator = getItemAnimator()
        if (itemAnimator is SimpleItemAnimator) {
            // Changed items then rebind in place without the default cross-fade.
            itemAnimator.setSupportsChangeAnimations(false);
        }
        overScrollMode=View.OVER_SCROLL_NEVER

    }


    fun bindAdapter(homeAdapter: HomeAdapter){
        layoutManager= ILinearLayoutManager(context)
        // super is needed: the setAdapter below takes a HomeAdapter, so it overloads rather than
        // overrides and only stores the field.
        super.setAdapter(homeAdapter)
        this.adapter=homeAdapter
        homeAdapter.onItemUpdate={
            re(it)
        }
    }

    fun getHomeAdapter(): HomeAdapter? {
        return adapter
    }

    fun setAdapter(homeAdapter: HomeAdapter?) {
        adapter=homeAdapter
    }

    fun re(pos:Int){
        App.runOnUi {
            adapter?.f(pos)
        }

    }
}

/*
 * A settings-style RecyclerView that shows EdListItem rows through an EdListAdapter built over the
 * view's own private list. Callers change rows through the view's methods, which edit that shared
 * list and then tell the adapter. re() refreshes everything and re(position) one row, both through
 * App.runOnUi. setValueAt notifies on the calling thread instead. Both constructors set the same
 * state: no over-scroll, the adapter, an ILinearLayoutManager and a TouchListener.
 */
package cn.nr19.u.view.list.list_ed

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager

import app.ui.edlist.EdListAdapter
import app.files.CommonUtils

open class EdListView:RecyclerView {
    companion object {
        const val DEFAULT_FLAG = 0
    }
    /**
     * The same object the adapter reads. Replace its contents and never the reference, or the
     * adapter stops seeing changes.
     */
    private val list: ArrayList<EdListItem> = ArrayList()
     var nAdapter: EdListAdapter? = EdListAdapter(list)

    constructor(context: Context):super(context){
        // OVER_SCROLL_NEVER turns off the over-scroll glow.
        overScrollMode = OVER_SCROLL_NEVER
        adapter = nAdapter
        layoutManager = ILinearLayoutManager(context)
        addOnItemTouchListener(TouchListener())
    }

    constructor(context: Context,attrs:AttributeSet):super(context,attrs){
        overScrollMode = OVER_SCROLL_NEVER
        adapter = nAdapter
        layoutManager = ILinearLayoutManager(context)
        addOnItemTouchListener(TouchListener())
    }

    /**
     * If nAdapter was set to null, this builds a fresh EdListAdapter over the same list and keeps
     * it.
     */
    override fun getAdapter(): EdListAdapter? {
        return if(nAdapter == null){
            nAdapter = EdListAdapter(list)
            nAdapter
        }else{
            nAdapter
        }
    }

    /**
     * Only the first row whose name matches is changed. If none matches, nothing happens.
     */
    fun setValueByName(name:String,value: String){
        for (i in 0 until list.size){
            if(list[i].name == name){
                list[i].value = value
                re(i)
                return
            }
        }
    }

    /**
     * re with the new last index redraws just that row.
     */
    fun add(item:EdListItem){
        list.add(item)
        re(list.size-1)
    }

    /**
     * The list empties at once, while the full refresh goes through App.runOnUi.
     */
    fun clear() {
        list.clear()
        App.runOnUi {
            nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * An index outside the list is ignored, and a valid one triggers a full refresh.
     */
    fun removeAt(index: Int){
        if(index in list.indices) {
            list.removeAt(index)
            re()
        }
    }

    /**
     * Returns the live list, not a copy. Edits made through it show only after a re call.
     */
    fun getList(): MutableList<EdListItem> {
        return list
    }

    fun getItemAt(i:Int): EdListItem {
        return list[i]
    }

    fun getNameAt(i:Int): String {
        return getItemAt(i).name
    }

    /**
     * Finds the R.id.value view in that row. A null or non-EditText result does nothing. Otherwise
     * it focuses the field and puts the cursor after the last character.
     */
    fun focusValueEditor(position: Int) {
        val view = nAdapter?.getViewByPosition(position,R.id.value)
        if (view is EditText) {
            view.requestFocus()
            view.isFocusable = true
            view.setSelection(view.text.length)
            CommonUtils.toggleKeyboard(view.context,view,false)
        }
    }

    /**
     * Redraws that row. -1 or a too-large index clamps to the last
     * item, e.g. size 3 with 7 gives 2. An empty list does nothing.
     */
    fun re(positionO: Int) {
        var position = positionO
        if(position == -1 || position >= list.size){
            position = list.size - 1
        }
        if(position == -1)return
        App.runOnUi {
            nAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * Clears and refills in place, so the adapter keeps reading the same list object.
     */
    fun setList(ls: List<EdListItem>) {
        list.clear()
        list.addAll(ls)
        re()
    }

    /**
     * Only IGridLayoutManager and ILinearLayoutManager carry the vertical flag. With any other
     * manager, only nested scrolling changes.
     */
    fun setScrollEnabled(b: Boolean) {
        val lm = layoutManager
        when (lm) {
            is IGridLayoutManager -> {
                lm.verticalScrollEnabled = b
            }
            is ILinearLayoutManager -> {
                lm.verticalScrollEnabled = b
            }
        }
        isNestedScrollingEnabled = b
    }

    /**
     * A null value is stored as "". There is no clamping, so an index outside the list throws.
     */
    fun setValueAt(i: Int, s: String?) {
        list[i].value = s?:""
        nAdapter?.notifyItemChanged(i)
    }

    fun re(){
        App.runOnUi {
            nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Raw screen coordinates of the last event TouchListener saw.
     */
    var downX = 0f
    var downY = 0f
    inner class TouchListener: OnItemTouchListener {
        /**
         * Records every event, not only presses, and returns false so that touches are never
         * intercepted.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            downX = e.rawX
            downY = e.rawY
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {


        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }
    }
}

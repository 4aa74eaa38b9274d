/*
 * Edits an ordered list of search engine entries in a RecyclerView and exports them as an ARRNode.
 * Each EngineItem is shown by its kind: a plain read-only row, a trailing add row, or an inline
 * editor whose layout depends on its type. itemType folds kind and type into the five layout slots
 * given to SearchAdapter. Text typed into editor fields flows through the adapter's onTextChanged
 * back into the matching EngineItem. Drags reorder the same list that the adapter, the drag
 * callback and getObj read. ensurePlaceholders runs at construction so the list ends with an add
 * row.
 */
package cn.obsavan.extend.studio.searchengine

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.MyEditText
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode

import com.chad.library.adapter.base.BaseViewHolder

import m5.MultiItem

import java.util.Collections

import kotlin.math.abs

@SuppressLint("ViewConstructor")
class KrMainSearchEngine(context: Context, fileData: EngineHost.FileData) : LinearLayout(context),
    EngineHost {
    override fun resolve(url: String): String = EngineHost.EngineHostUtils.resolve(this, url)
    /**
     * Reads the overridable fileData property declared below, not the constructor argument, so
     * reassigning that property changes the reported name.
     */
    override fun getName(): String = fileData.name

    override fun onRelease() {

    }

    class EngineItem: MultiItem {
        var type: Int = 0 //0.网页 1.轻站
        var kind: Int = 0 //0.普通 1.add 2.编辑
        var name = ""
        var url = ""
        var post = ""
        var encoding = ""

        /**
         * Kinds 0 and 1 use their own number. Any other kind is an editor and uses 2 for type 0, 3
         * for type 1 and 4 for type 2, with 0 for any other type. For example, kind 2 with type 1
         * gives 3.
         */
        override val itemType: Int
            get() {
                return when(kind){
                    0,1 -> {
                        kind
                    }
                    else -> {
                        when (type) {
                            0 -> {
                                2 // 网页
                            }
                            1 -> {
                                3 // 轻站
                            }
                            2 -> {
                                4
                            }
                            else -> {
                                0
                            }
                        }
                    }
                }
            }
    }

    /**
     * Owns the list shared by the adapter, the drag callback, getObj and the delete, type and URL
     * callbacks, and refreshes single rows through re.
     */
    inner class ListView(context: Context) : RecyclerView(context){

        /**
         * Raw screen coordinates of the most recent touch seen by the intercept listener below;
         * they are public so other code can read them.
         */
        var downX = 0f
        var downY = 0f

        val list = arrayListOf<EngineItem>()

        val adapater = SearchAdapter(
            list,
            R.layout.kr_main_search_engine_,
            R.layout.kr_main_search_engine_1,
            R.layout.kr_main_search_engine_2,
            R.layout.kr_main_search_engine_3,
            R.layout.kr_main_search_engine_4
        )

        init {
            adapater.k = TipsClickListener(this, this@KrMainSearchEngine)
            adapater.i = ItemClickListener(this, this@KrMainSearchEngine)
            // Writes an editor field's text into list[i], picking the field by the view's id; any
            // other id is ignored.
            adapater.onTextChanged = {str: String, view: View, i: Int ->
                val item = list[i]
                when(view.id){
                    R.id.tdName -> {
                        item.name = str
                    }
                    R.id.tdUrl -> {
                        item.url = str
                    }
                    R.id.tdPost -> {
                        item.post = str
                    }
                    R.id.tdEn -> {
                        item.encoding = str
                    }
                }
            }

            overScrollMode = OVER_SCROLL_NEVER
            super.setAdapter(adapater)
            layoutManager = ILinearLayoutManager()
            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                // Only records where the touch landed; returning false leaves the event to the
                // RecyclerView.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    downX = e.rawX
                    downY = e.rawY
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) {}

            })
            adapater.o(this)
        }

        fun addItem(data: EngineItem){
            list.add(data)
            re(list.size-1)
        }
        fun re(position: Int){
            // Out-of-range positions, such as -1, are dropped; the adapter call is then run
            // through App.runOnUi.
            if(position < 0 || position >= list.size)
                return
            App.runOnUi {
                adapater.f(position)
            }
        }
    }

    val listView = ListView(context)
    override var fileData: EngineHost.FileData = fileData

    override fun showMenu(x: Float, y: Float, onConfirm: (String) -> Unit) {
        EngineHost.EngineHostUtils.showMenu(x, y, this, onConfirm)
    }

    init {
        View.inflate(context, R.layout.kz_r_main_searchengine, this)
        findViewById<FrameLayout>(R.id.frameListView).addView(listView)
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }

            // Only plain rows (kind 0) may be dragged, and only up or down. Add and editor rows
            // get ACTION_STATE_IDLE, which is zero, so they cannot move, and no row allows
            // swiping.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val item = this@KrMainSearchEngine.listView.list[viewHolder.adapterPosition]
                return if (item.kind == 0) {
                    ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                        0
                    )
                } else {
                    ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.ACTION_STATE_IDLE,
                        0
                    )
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                           target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // An adjacent move is a single swap. Longer moves bubble the dragged entry one
                // step at a time, so the rows in between shift by one. For example, a move from 4
                // to 1 swaps (4,3), (3,2) and (2,1), leaving the entry at 1 and the old rows 1 to
                // 3 at 2 to 4.
                if (abs(fromPosition - toPosition) == 1) {
                    Collections.swap(listView.list, fromPosition, toPosition)
                } else if (fromPosition > toPosition) {
                    var i = fromPosition
                    while (i > toPosition) {
                        Collections.swap(listView.list, i, i - 1)
                        --i
                    }
                } else if (fromPosition < toPosition) {
                    var i = fromPosition
                    while (i < toPosition) {
                        Collections.swap(listView.list, i, i + 1)
                        ++i
                    }
                }
                // The list is already reordered before the adapter is told of the move through g.
                listView.adapater.g(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }).attachToRecyclerView(listView)
        // Runs after the list view is attached, so even an empty list ends up with a trailing add
        // row.
        ensurePlaceholders()
    }

    inner class SearchAdapter(list: ArrayList<EngineItem>, vararg layouts: Int) :
        com.chad.library.adapter.base.b_2<EngineItem, BaseViewHolder>(list, 0) {

        var onTextChanged: ((String, View, Int) -> Unit)? = null

        /**
         * Remembers the watcher currently attached to each edit box, so rebinding a recycled view
         * can remove it first.
         */
        private val fieldWatchers = HashMap<EditText, TextWatcher>()

        /**
         * Android keeps every added TextWatcher, so without removing the old one a recycled holder
         * would still write edits into the row it showed before.
         */
        private fun bindWatcher(et: EditText, watcher: TextWatcher) {
            fieldWatchers.remove(et)?.let { et.removeTextChangedListener(it) }
            et.addTextChangedListener(watcher)
            fieldWatchers[et] = watcher
        }

        /**
         * Each layout is passed to F with its index, and the indices line up with itemType values
         * 0 to 4.
         */
        init {
            layouts.forEachIndexed { index, i ->
                F(index, i)
            }
        }

        override fun B_2(i: Int, parent: RecyclerView): BaseViewHolder {
            return super.B_2(i, parent)
        }

        /**
         * Runs over the four field ids; only views that are MyEditText get the enable toggle.
         */
        override fun l(holder: BaseViewHolder) {
            super.l(holder)
            listOf(R.id.tdName, R.id.tdPost, R.id.tdEn, R.id.tdUrl).forEach {
                with(holder.getView<View>(it)) {
                    // 切换一次启用状态，刷新编辑框
                    if (this is MyEditText) {
                        isEnabled = false
                        isEnabled = true
                    }
                }
            }
        }

        override fun p(holder: BaseViewHolder, data: EngineItem?) {
        if(data == null)
            return
        when(data.kind) {
            0 -> {
                // An empty name shows the 未命名 string resource, and an empty URL shows "..."
                // instead of blank text.
                if(data.name.isNotEmpty()){
                    holder.setText(R.id.name,data.name)
                }else{
                    holder.setText(R.id.name, App.getString2(R.string.未命名))
                }
                if(data.url.isNotEmpty()){
                    holder.setText(R.id.url,data.url)
                }else{
                    holder.setText(R.id.url,"...")
                }
            }
            1 -> {
                // 空白
            }
            else -> {
                holder.addOnClickListener(R.id.btnHide,R.id.btnDelete, R.id.btnType)
                // With exactly two rows (after ensurePlaceholders, this editor plus the trailing
                // add row), hide and delete are removed so the only entry stays. Any other count
                // shows them.
                if(listView.list.size == 2){
                    holder.getView<View>(R.id.btnHide).visibility = View.GONE
                    holder.getView<View>(R.id.btnDelete).visibility = View.GONE
                }else{
                    holder.getView<View>(R.id.btnHide).visibility = View.VISIBLE
                    holder.getView<View>(R.id.btnDelete).visibility = View.VISIBLE
                }
                when(data.type) {
                    0 -> {
                        holder.setText(R.id.tdName,data.name)
                        holder.setText(R.id.tdUrl,data.url)
                        holder.setText(R.id.tdPost,data.post)
                        holder.setText(R.id.tdEn,data.encoding)
                        // Type 0 editors get a watcher on all four fields; bindWatcher drops any
                        // watcher left from an earlier binding.
                        listOf(R.id.tdName,R.id.tdUrl,R.id.tdEn,R.id.tdPost).forEach {
                            with(holder.getView<View>(it)){
                                if(this is EditText){
                                    bindWatcher(this, EngineFieldWatcher(this@SearchAdapter, this, holder))
                                }
                            }
                        }
                    }
                    // Type 1 editors watch only the name field and expose the btnName and
                    // btnExtent clicks; type 2 editors bind no watchers.
                    1 -> {
                        holder.setText(R.id.tdName,data.name)
                        holder.setText(R.id.tdUrl,data.url)
                        holder.addOnClickListener(R.id.btnName, R.id.btnExtent)
                        var et = holder.getView<View>(R.id.tdName)
                        if(et is EditText){
                            bindWatcher(et, EngineNameWatcher(this@SearchAdapter, et, holder))
                        }
                    }
                }

            }
        }
    }
    }

    /**
     * An empty list becomes an editor row followed by an add row. A single plain row is turned
     * into an editor and gets an add row after it. A list holding only an add row is left as it
     * is.
     */
    fun ensurePlaceholders() {
        val rows = listView
        if (rows.list.size == 1 && rows.list.get(0).kind != 1) {
            rows.list.get(0).kind = 2
        } else if (rows.list.isEmpty()) {
            val item = EngineItem()
            item.kind = 2
            rows.addItem(item)
        }
        // Every path reaches this line with at least one row, so the last-index lookup is in
        // range.
        if (rows.list.get(rows.list.size - 1).kind != 1) {
            val item = EngineItem()
            item.kind = 1
            rows.addItem(item)
        }
    }

    /**
     * Exports every row except add rows, so editor rows are included. Type 1 is written as 轻站 and
     * any other type as 网页.
     */
    fun getObj(): ARRNode {
        val x = ARRNode()
        for (item in listView.list) {
            if (item.kind == 1)
                continue
            val nitem = EONNode()
            nitem.put("类型", StrNode(if (item.type == 1) "轻站" else "网页"))
            nitem.put("名称", StrNode(item.name))
            nitem.put("地址", StrNode(item.url))
            // Encoding and POST apply only to type 0 and are left out when empty, so an entry with
            // neither exports only 类型, 名称 and 地址.
            if (item.type == 0) {
                if (item.encoding.length > 0)
                    nitem.put("编码", StrNode(item.encoding))
                if (item.post.length > 0)
                    nitem.put("POST", StrNode(item.post))
            }
            x.put(nitem)
        }
        return x
    }
}

/*
 * A script-facing list widget built on RecyclerView that keeps its items as EONObj values in nList
 * and shows them through an EvListViewAdapter. Script calls add, insert, set, delete or clear
 * entries in nList, and each change then asks for a redraw that is posted to the UI thread through
 * App.runOnUi. The 定义 and 定义布局 variants pick the item layout by setting the adapter's filePath or
 * layoutText, and some of them also swap the layout manager. gFun hands the script context and the
 * clickable ids to the adapter before the parent handles the call. addEventListener turns script
 * handlers into adapter callbacks that carry the last touch coordinates recorded by the item touch
 * listener.
 */
package cn.obsavan.apps.extend.ev

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.CallInfo
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.EventFn
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.ev.ev.EV
import cn.obsavan.apps.extend.ev.ev.EvData
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import scriptapi.ScriptArg
import scriptapi.ScriptEvent
import scriptapi.ScriptFun

class EvListView(context: Context)
    : RecyclerView(context), E3V {
    override var ev = EvData()
    /**
     * downX and downY hold the raw screen position of the latest event passed to the intercept
     * listener. That includes every event, not only presses, so during a drag they follow the
     * finger. The item event handlers read them when they fire.
     */
    var downX = 0f
    var downY = 0f
    override val typeName: String
        get() = "列表框"

    /**
     * Both the "项目数" and "成员数" tags return the current size of nList; any other tag falls back to
     * the E3V default.
     */
    override fun getPar(tag: String): Any? {
        return if (tag == "项目数" || tag == "成员数")
            nList.size
        else super.getPar(tag)
    }

    /**
     * 加载
     * @param 项目视图文件路径 加载文件路径
     */
    fun 加载(
        @ScriptArg(name = "项目视图文件路径")
        项目视图文件路径: String
    ) = 定义(项目视图文件路径)

    /**
     * 开始加载更多
     */
    @ScriptEvent
    fun 开始加载更多() {}

    /**
     * 加载更多完毕
     * @param 是否显示加载完毕视图
     */
    @ScriptFun
    fun 加载更多完毕(
        @ScriptArg(name = "是否显示加载完毕视图")
        show: Boolean
    ) {
        // The script's flag is passed unchanged to the adapter's A.
        nAdapter.A(show)
    }

    /**
     * nList is handed to the adapter when it is built. Every mutator below changes nList and then
     * calls re, so a change appears on screen only after that notification.
     */
    val nList = arrayListOf<EONObj>()
    val nAdapter = EvListViewAdapter(nList)

    /**
     * Kotlin runs property initializers and init blocks in source order, so nList and nAdapter
     * must stay declared above this block; otherwise nAdapter would still be null here.
     */
    init {
        adapter = nAdapter
        nAdapter.m(this)

        overScrollMode = OVER_SCROLL_NEVER
        // The default is a grid with one span, so there is one item per row until a 定义 variant
        // replaces the manager.
        layoutManager = IGridLayoutManager(context, 1)
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(
                rv: RecyclerView,
                event: MotionEvent
            ): Boolean {
                // Returning false means this listener never claims the gesture; it only records
                // where the touch happened.
                downX = event.rawX
                downY = event.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            override fun onTouchEvent(
                rv: RecyclerView,
                event: MotionEvent
            ) {
            }
        })
    }

    /**
     * 设置项目视图可点击
     * @param 项目标识 项目视图id
     */
    @ScriptFun
    fun 设置项目视图可点击(
        @ScriptArg(name = "项目标识") id: String
    ) {
    }

    /**
     * 设置项目视图可长按
     * @param 项目标识 项目视图id
     */
    @ScriptFun
    fun 设置项目视图可长按(
        @ScriptArg(name = "项目标识") id: String
    ) {
    }

    /**
     * 项目被点击
     * @param 位置 项目在列表中的位置
     */
    @ScriptEvent
    fun 项目被点击(
        @ScriptArg(name = "位置")
        i: Int
    ) {
    }

    /**
     * 项目视图被点击
     * @param 位置 项目在列表中的位置
     * @param 视图 被点击项目视图中的视图
     */
    @ScriptEvent
    fun 项目视图被点击(
        @ScriptArg(name = "位置")
        i: Int,
        @ScriptArg(name = "视图")
        视图: EV
    ) {
    }

    /**
     * 项目被长按
     * @param 位置 项目在列表中的位置
     */
    @ScriptEvent
    fun 项目被长按(
        @ScriptArg(name = "位置")
        索引: Int
    ) = true

    /**
     * 项目视图被长按
     * @param 位置 项目在列表中的位置
     * @param 视图 被长按项目视图中的视图
     */
    @ScriptEvent
    fun 项目视图被长按(
        @ScriptArg(name = "位置")
        索引: Int,
        @ScriptArg(name = "视图")
        视图: EV
    ) = true

    /**
     * 取项目视图
     * @param 位置 项目在列表中的位置
     * @param 标识 项目视图中要取的子视图id
     */
    @ScriptFun
    fun 取视图(
        @ScriptArg(name = "位置")
        index: Int,
        @ScriptArg(name = "标识")
        id: String
    ): View {
        // The bounds check uses nList, so with 3 items an index of 3 fails and the message reports
        // an upper bound of 2.
        if (index >= nList.size || index < 0) {
            throw E3Exception(-1, "索引超出列表上限  上限 ${nList.size - 1} ，欲取 $index")
        }
        // findViewHolderForLayoutPosition returns null for positions that are not currently laid
        // out, such as rows scrolled off screen. An in-range index can therefore still fail with
        // "项目未定义".
        val h = findViewHolderForLayoutPosition(index) as? BaseViewHolder
        val itemView = h?.itemView ?: throw E3Exception(-1, "取项目视图失败，项目未定义")

        // Only EV item views can be searched by child id; any other item view falls through to the
        // not-found exception.
        if (itemView is EV) {
            val ch = itemView.getChildView(id)
            if (ch != null) return ch
        }
        throw E3Exception(-1, "取项目失败，未找到项目视图 $id")
    }

    /**
     * 取项目视图
     * @param 位置 项目在列表中的位置
     */
    @ScriptFun
    fun 取视图(
        @ScriptArg(name = "位置")
        index: Int
    ): View {
        if (index >= nList.size || index < 0) {
            throw E3Exception(-1, "索引超出列表上限  上限 ${nList.size - 1} ，欲取 $index")
        }
        val h = findViewHolderForLayoutPosition(index) as? BaseViewHolder
        return h?.itemView ?: throw E3Exception(-1, "取项目视图失败，项目未定义")
    }

    @ScriptFun
    override fun 刷新视图() = super.刷新视图()

    /**
     * 刷新所有项目视图
     */
    @ScriptFun
    fun 刷新所有() {
        re()
    }

    /**
     * 刷新项目视图
     * @param 位置 项目位置
     */
    @ScriptFun
    fun 刷新(
        @ScriptArg(name = "位置")
        i: Int
    ) {
        re(i)
    }

    /**
     * 取(obj)
     * @param 位置 欲取值的位置
     */
    @ScriptFun
    fun 取(
        @ScriptArg(name = "位置")
        index: Int
    ): EONObj {
        // There is no E3Exception bounds check here, so an out-of-range index surfaces as the
        // list's IndexOutOfBoundsException.
        return nList[index]
    }

    /**
     * 添加项目
     * @param 值 obj值
     */
    @ScriptFun
    fun 添加项目(
        @ScriptArg(name = "值")
        值: EONObj
    ) {
        加入(值)
    }

    /**
     * 添加头部视图
     * @param 视图 项目头部视图控件
     */
    @ScriptFun
    fun 添加头部视图(
        @ScriptArg(name = "视图")
        视图: EV) {
        // An argument that is not an Android View is ignored without error; the footer variant
        // below behaves the same way.
        if (视图 is View) nAdapter.l(视图)
    }

    /**
     * 添加底部视图
     * @param 视图 项目尾部视图控件
     */
    @ScriptFun
    fun 添加底部视图(
        @ScriptArg(name = "视图")
        视图: EV) {
        if (视图 is View) nAdapter.k(视图)
    }

    /**
     * 设置 obj值
     * @param 位置 欲设置值的位置
     * @param 值 obj值
     */
    @ScriptFun
    fun 设置(
        @ScriptArg(name = "位置")
        i: Int,
        @ScriptArg(name = "值")
        eon: EONObj
    ) {
        // The item is replaced, then the whole list is redrawn instead of a single position.
        nList[i] = eon
        re()
    }

    /**
     * 设置
     * @param 位置 位置（从0开始）
     * @param 键名 键名
     * @param 键值 键值
     */
    @ScriptFun
    fun 设置(
        @ScriptArg(name = "位置")
        i: Int,
        @ScriptArg(name = "键名")
        key: String,
        @ScriptArg(name = "键值")
        value: String
    ) {
        // Going through getItem turns a bad index into an E3Exception. Only position i is redrawn,
        // because the item count does not change.
        getItem(i).put(key, value)
        re(i)
    }

    /**
     * 删除
     * @param 位置 项目位置
     */
    @ScriptFun
    fun 删除(
        @ScriptArg(name = "位置")
        索引: Int
    ) = nList.removeAt(索引).run {
        // run executes only after removeAt succeeds, so a bad index throws before any refresh and
        // nothing returns true.
        re()
        true
    }

    /**
     * 清空
     */
    @ScriptFun
    fun 清空() = nList.clear().run {
        re()
        true
    }

    @SuppressLint("NotifyDataSetChanged")
    fun re() {
        App.runOnUi {
            nAdapter.notifyDataSetChanged()
        }
    }

    fun re(pos: Int) {
        // The position is handed to the adapter's e on the UI thread.
        App.runOnUi { nAdapter.e(pos) }
    }

    /**
     * 插入
     * @param 位置 插入位置
     * @param 值 obj值
     */
    @ScriptFun
    fun 插入(
        @ScriptArg(name = "位置")
        i: Int,
        @ScriptArg(name = "值")
        值: EONObj
    ) {
        // ArrayList.add accepts i from 0 to size, where i equal to size appends; any other value
        // throws.
        nList.add(i, 值)
        re()
    }

    /**
     * 加入
     * @param 值 obj值
     */
    @ScriptFun
    fun 加入(
        @ScriptArg(name = "值")
        value: EONObj
    ) {
        nList.add(value)
        // Appending changes the item count, so the whole list is refreshed.
        re()
    }

    /**
     * 添加
     * @param 值 obj值
     */
    @ScriptFun
    fun 添加(
        @ScriptArg(name = "值")
        值: EONObj
    ) = 加入(值)

    /**
     * For 3 items, pos 3 throws and the message reports the upper bound as 3, the size, unlike 取视图
     * which reports size - 1.
     */
    fun getItem(pos: Int): EONObj {
        if (pos >= nList.size || pos < 0)
            throw E3Exception(-1, "索引超出上限 欲取 $pos ，上限${nList.size}")
        return nList[pos]
    }

    /**
     * 定义布局
     * @param 项目视图布局文本 项目视图布局
     * @param 水平排序
     * @param 行数
     */
    @ScriptFun
    fun 定义布局(
        @ScriptArg(name = "项目视图布局文本")
        项目视图布局文本: String,
        @ScriptArg(name = "水平排序")
        horizontal: Boolean,
        @ScriptArg(name = "行数")
        i: Int
    ) {
        // A horizontal layout uses a linear manager and ignores the row count. Otherwise the grid
        // span is clamped to at least 1, so i = 0 gives 1 and i = 4 gives 4.
        val manager = if (horizontal) {
            ILinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        } else
            IGridLayoutManager(
                context, if (i <= 1) 1 else i
            )
        layoutManager = manager
        // This sets the adapter's layoutText, while the 定义 variants set filePath instead.
        nAdapter.layoutText = 项目视图布局文本
    }

    /**
     * 定义
     * @param 项目视图文件路径 项目视图布局
     */
    @ScriptFun
    fun 定义(
        @ScriptArg(name = "项目视图文件路径")
        path: String
    ) {
        // Only the file path changes; the current layout manager is kept.
        nAdapter.filePath = path
    }

    /**
     * 定义
     * @param 项目视图文件路径 项目视图布局
     * @param 行数
     */
    @ScriptFun
    fun 定义(
        @ScriptArg(name = "项目视图文件路径")
        项目视图文件路径: String,
        @ScriptArg(name = "行数")
        i: Int
    ) {
        // The row count is clamped the same way, so negative or zero values give a single column.
        layoutManager = IGridLayoutManager(context, if (i <= 1) 1 else i)
        nAdapter.filePath = 项目视图文件路径
    }

    /**
     * 定义
     * @param 项目视图文件路径 项目视图布局
     * @param 水平排序
     */
    @ScriptFun
    fun 定义(
        @ScriptArg(name = "项目视图文件路径")
        项目视图文件路径: String,
        @ScriptArg(name = "水平排序")
        horizontal: Boolean
    ) {
        val manager = if (horizontal) {
            ILinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        } else
            IGridLayoutManager(context, 1)
        // When not horizontal, the grid span is fixed at 1.
        layoutManager = manager
        nAdapter.filePath = 项目视图文件路径
    }

    /**
     * This lacks the ScriptFun annotation, but gFun still handles the "项目布局" name by storing
     * runData on the adapter.
     */
    fun 项目布局(
        @ScriptArg(name = "项目视图文件路径")
        项目视图文件路径: String
    ) = 定义(项目视图文件路径)

    /**
     * 设置启用加载更多
     * @param 启用
     */
    @ScriptFun
    fun 设置启用加载更多(
        @ScriptArg(name = "启用")
        enable: Boolean
    ) {
        nAdapter.H(enable)
    }

    override fun setPar(vn: String, value: Any): Any? {
        return super.setPar(vn, value)
    }

    override fun gFun(runData: E3Context, fn: CallInfo): Any? {
        // Most branches store runData on the adapter and then let super.gFun finish the call. The
        // two 设置项目视图 branches return 1 directly and skip super.
        when (fn.name) {
            "设置项目视图可点击" -> {
                // The set is created lazily on first use. LinkedHashSet keeps insertion order and
                // drops repeated ids, and each argument is converted with toString.
                if (nAdapter.clickIds == null)
                    nAdapter.clickIds = LinkedHashSet()

                for (ids in fn.args) {
                    nAdapter.clickIds!!.add(ids.toString())
                }
                return 1
            }
            "设置项目视图可长按" -> {
                // Long-press ids go into the same clickIds set as the click branch.
                if (nAdapter.clickIds == null)
                    nAdapter.clickIds = LinkedHashSet()

                for (ids in fn.args) {
                    nAdapter.clickIds!!.add(ids.toString())
                }
                return 1
            }
            "加载" -> {
                // runData is stored on the adapter before super.gFun handles the call.
                nAdapter.runData = runData
            }
            "定义" -> {
                nAdapter.runData = runData
            }
            "项目布局" -> {
                nAdapter.runData = runData
            }
            "项目视图" -> {
                nAdapter.runData = runData
            }
            else -> {
            }
        }
        return super.gFun(runData, fn)
    }

    override fun addEventListener(runData: E3Context, fn: EventFn) {
        // Each branch assigns one adapter field, so registering the same event again replaces the
        // earlier handler.
        when(fn.name) {
            "项目被点击" -> {
                // downX and downY are read when the item event fires, not when the listener is
                // registered.
                nAdapter.i = { _,_,p ->
                    runChildEvent(E3Context(runData, downX, downY), fn, p)
                }
            }
            "项目视图被点击" -> {
                nAdapter.k = { _,v,p->
                    if (v is EV)
                        runChildEvent(E3Context(runData, downX, downY), fn, p, v)
                }
            }
            "项目被长按" -> {
                // The long-press callback always reports the press as consumed.
                nAdapter.j = { _,_,p ->
                    runChildEvent(E3Context(runData, downX, downY), fn, p)
                    true
                }
            }
            "项目视图被长按" -> {
                // Returns false for a view that is not an EV, so the script handler is skipped for
                // it.
                nAdapter.l = { _,v,p ->
                    if (v is EV) {
                        runChildEvent(E3Context(runData, downX, downY), fn, p, v)
                        true
                    } else false
                }
            }
            "开始加载更多" -> {
                // 注册加载更多回调并开启加载更多
                nAdapter.h = {
                    runChildEvent(E3Context(runData), fn)
                }
                // Registering 开始加载更多 also writes three adapter flags, so merely listening for the
                // event changes the adapter's state.
                nAdapter.d = true
                nAdapter.e = true
                nAdapter.f = false
            }
            else -> super.addEventListener(runData, fn)
        }
    }

    override fun onKill() = super.onKill()

    override fun onPause() = super.onPause()

    override fun onResume() = super.onResume()

    override fun dismissDialog() = super.dismissDialog()

    override fun repar() = super.repar()

    /**
     * Always returns false.
     */
    override fun onBack(): Boolean = false

    @ScriptEvent
    override fun 点击() {}

    @ScriptEvent
    override fun 长按() {}

    @ScriptFun
    override fun 对齐(value: String) = super.对齐(value)

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    /**
     * The widget is its own Android view.
     */
    override fun v(): View = this

    override fun runChildEvent(
        runData: E3Context,
        fn: EventFn,
        vararg info: Any
    ) = super.runChildEvent(runData, fn, *info)

    override fun runChildEvent(
        runData: E3Context,
        x: Float,
        y: Float,
        fn: EventFn,
        vararg info: Any
    ) = super.runChildEvent(runData, x, y, fn, *info)
}

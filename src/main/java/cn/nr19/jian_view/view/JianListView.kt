/*
 * A RecyclerView that shows a list of EON items and lets Jian scripts read and change it through
 * annotated functions, each of which edits nList in place and then asks nAdapter to redraw. Item
 * layout text is either read from a file or passed in directly, and it is stored on
 * nAdapter.layoutCode. pFun keeps the calling script context in dataClass only while a call runs,
 * so the 定义 overloads can resolve relative paths; for the layout-related names it also hands that
 * context to the adapter. addListener binds script event nodes to the adapter's click, long-click,
 * child-click and load-more callbacks. Each callback runs its node with a JianLei2 that carries
 * the position and the touch coordinates saved by the item touch listener.
 */
package cn.nr19.jian_view.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.JianItemAdapter
import app.renroto.JianEval
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.FileIOUtils
import com.chad.library.adapter.base.BaseViewHolder
import cn.obsavan.toolutils.utils.DisplayUtils

open class JianListView(context: Context): RecyclerView(context), JianView {

    /**
     * Passed to the adapter at construction and never reassigned; every mutator edits it in place
     * and then notifies the adapter.
     */
    val nList = ArrayList<EON>()

    val nAdapter: JianItemAdapter


    init {

        // Layout code starts empty and is filled later by the 定义 overloads or 定义布局.
        nAdapter = JianItemAdapter(0, nList)
        nAdapter.layoutCode = ""
        nAdapter.layoutCode = ""

        adapter = nAdapter
        this.adapter = nAdapter

        setOverScrollMode(OVER_SCROLL_NEVER)

        // The default is a single-column grid, the same as the non-horizontal branch of the 定义
        // overloads.
        layoutManager = IGridLayoutManager(context, 1)

        // 记录按下时的屏幕坐标，供项目事件使用
        addOnItemTouchListener(object :RecyclerView.OnItemTouchListener{
            // Saves the raw screen coordinates of each touch that reaches the intercept stage, for
            // the listeners in addListener; returning false lets scrolling and item clicks go on
            // normally.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })


    }

    @JianFun
    fun 取(@JianParName("位置")索引:Int):EON{
        return nList[索引]
    }

    @JianFun(notes = "整体参数更换")
    fun 设置(@JianParName("位置")position:Int,@JianParName("值")eon:EON){
        // Only one slot changes, but the whole list is refreshed.
        nList[position] = eon
        刷新视图()
    }

    @JianFun
    @Throws(ParserException::class)
    fun 设置(@JianParName("位置")position:Int,@JianParName("键名")key:String,@JianParName("键值")value:String){
        // getItem checks the range first; after that, only this row is redrawn through re.
        getItem(position).put(key, value)
        re(position)
    }

    @JianVar
    open fun 成员数():Int{
        return nList.size
    }



    @Throws(ParserException::class)
    fun getItem(pos:Int):EON{
        // The valid range is 0 to size-1; with 3 items, pos 3 or -1 throws, and the message
        // reports the upper limit as 3.
        if(pos >= nList.size || pos < 0){
            throw ParserException("索引超出上限 欲取 $pos ，上限${nList.size}", 0)
        }
        return nList[pos]
    }

    @JianFun
    open fun 删除(@JianParName("位置")索引:Int):Boolean{
        // There is no bounds check; removing an item shifts later items down by one, and the full
        // refresh keeps the shown positions in step.
        nList.removeAt(索引)
        刷新视图()
        return true
    }

    @JianFun
    fun 插入(@JianParName("位置")索引:Int,@JianParName("值")值:EON){
        // An index equal to the current size appends the item at the end.
        nList.add(索引,值)
        刷新视图()
    }
    @JianFun
    fun 加入(@JianParName("值")值:EON){
        nList.add(值)
        // The new element is always last; the whole list is refreshed so the adapter sees the
        // insertion.
        刷新视图()
    }

    /**
     * 添加 and 添加项目 only delegate to 加入.
     */
    @JianFun
    fun 添加(@JianParName("值")值:EON){
        加入(值)
    }

    @JianFun
    fun 添加项目(@JianParName("值")值:EON){
        加入(值)
    }

    @JianFun
    fun 清空():Boolean{
        nList.clear()
        刷新视图()
        return true
    }



    /**
     * These event bodies are empty; the real handling for each name is wired to adapter callbacks
     * in addListener.
     */
    @JianEvent
    fun 项目被点击(@JianParName("位置")索引:Int){
    }

    /**
     * Written by the touch listener in init and read by the click callbacks in addListener.
     */
    var downX = 0F
    var downY = 0F
    @JianEvent
    fun 项目被长按(@JianParName("位置")索引:Int):Boolean{
        return true
    }

    @JianEvent
    fun 项目视图被点击(@JianParName("位置")索引:Int,@JianParName("视图")视图:JianView){
    }

    @JianEvent
    fun 项目视图被长按(@JianParName("位置")索引:Int,@JianParName("视图")视图:JianView):Boolean{
        return true
    }

    fun 加载(@JianParName("项目视图文件路径")项目视图文件路径:String){
        定义(项目视图文件路径)
    }

    fun 项目布局(@JianParName("项目视图文件路径")项目视图文件路径:String){
        定义(项目视图文件路径)
    }

    @JianFun
    fun 定义(@JianParName("项目视图文件路径")项目视图文件路径:String){
        var config = nAdapter
        // dataClass is set only during pFun; otherwise the path is used as given.
        var path = dataClass?.getFileAbsPath(项目视图文件路径)?: 项目视图文件路径
        config.layoutCode = FileIOUtils.readFile2String(path)
    }

    @JianFun
    fun 定义(@JianParName("项目视图文件路径")项目视图文件路径:String, @JianParName("水平排序")水平排序:Boolean){
        // true gives a horizontally scrolling linear list; false gives a vertical single-column
        // grid.
        if(水平排序){
            val manager: LinearLayoutManager = ILinearLayoutManager(context)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = manager
        }
        else{
            layoutManager = IGridLayoutManager(context,1)
        }
        val config = nAdapter
        val path = dataClass?.getFileAbsPath(项目视图文件路径)?: 项目视图文件路径
        config.layoutCode = FileIOUtils.readFile2String(path)
    }

    @JianFun
    fun 定义布局(@JianParName("项目视图布局文本")项目视图布局文本:String, @JianParName("水平排序")水平排序:Boolean, @JianParName("行数")行数:Int){
        if(水平排序){
            val manager: LinearLayoutManager = ILinearLayoutManager(context)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = manager
        }
        else{
            // Values below 2 collapse to 1; for example, 0 or -3 give one column, and 4 gives a
            // four-span grid.
            layoutManager = IGridLayoutManager(context,if(行数<=1)1 else 行数)
        }
        nAdapter.layoutCode = 项目视图布局文本
    }


    /** 参数二用于定义列表项目每一排的列数 */
    @JianFun
    fun 定义(@JianParName("项目视图文件路径")项目视图文件路径:String,@JianParName("行数")行数:Int){
        layoutManager = IGridLayoutManager(context,if(行数<=1)1 else 行数)
        val config = nAdapter
        val path = dataClass?.getFileAbsPath(项目视图文件路径)?: 项目视图文件路径
        config.layoutCode = FileIOUtils.readFile2String(path)
    }

    /**刷新某项*/
    fun re(position: Int) {
        // Notifies only the given position, wrapped in ul in the same way as 刷新视图.
        ul { nAdapter.notifyItemChanged(position) }
    }

    open fun 项目数():Int{
        return nList.size
    }

    @JianFun
    fun 刷新(@JianParName("位置")position: Int){
        re(position)
    }

    override fun 刷新视图(刷新子视图:Boolean){
        // The 刷新子视图 flag is not read; every call reports a full data-set change.
        ul { nAdapter.notifyDataSetChanged() }
    }



    @JianEvent
    fun 开始加载更多(){

    }

    @JianFun
    fun 加载更多完毕(@JianParName("是否显示加载完毕视图")show:Boolean){
        // show decides whether the load-more module displays its end view after loading stops.
        nAdapter.loadMoreModule.loadMoreEnd(show)
    }
    @JianFun
    fun 设置启用加载更多(@JianParName("启用")enable:Boolean){
        nAdapter.loadMoreModule.isEnableLoadMore = enable
    }

    /**
     * Holds the script-side view data, exposed through ev.
     */
    private var nEv = JianViewObjectData()

    override var ev: JianViewObjectData
        get() = nEv
        set(ev) {
            nEv = ev
        }

    override val typeName: String
        get() {
        // The type name this view reports to scripts.
        return "列表框"
    }

    @JianFun
    fun 设置项目视图可长按(@JianParName("项目标识")id:String){

    }

    @JianFun
    fun 设置项目视图可点击(@JianParName("项目标识")id:String){

    }

    @JianFun
    fun 添加底部视图(@JianParName("视图")视图:JianViewObject){
        // Only JianViewObject instances that are also Android Views are attached; anything else is
        // ignored without an error.
        if (视图 is View) nAdapter.addFooterView(视图)
    }

    @JianFun
    fun 添加头部视图(@JianParName("视图")视图:JianViewObject){
        if (视图 is View) nAdapter.addHeaderView(视图)
    }

    private var dataClass:JianLeiApi? = null

    override fun pFun(data: JianLeiApi, name: String, pars:List<Any>): Any? {
        // The finally block clears dataClass even when super.pFun throws, so a later path lookup
        // never uses the context of an earlier call.
        try {
            dataClass = data
            when(name){
                "项目视图"->{ nAdapter.jianApi = data }
                "定义"->{ nAdapter.jianApi = data }
                "加载"->{ nAdapter.jianApi = data }
                "项目布局"->{ nAdapter.jianApi = data } //定义
                "设置项目视图可点击"->{
                    // The set is created on first use and keeps insertion order; each parameter is
                    // stored as a string, duplicates collapse, and the call returns 1 without
                    // reaching super.
                    if(nAdapter.clickIds ==null ) nAdapter.clickIds = LinkedHashSet()
                    for (par in pars)
                        nAdapter.clickIds!!.add(par.toString())
                    return 1
                }
                "设置项目视图可长按"->{
                    if(nAdapter.clickIds ==null ) nAdapter.clickIds = LinkedHashSet()
                    for (par in pars)
                        nAdapter.clickIds!!.add(par.toString())
                    return 1
                }
            }
            // Layout names also fall through to here after setting jianApi, so the base dispatch
            // still runs the function itself.
            return super.pFun(data,name,pars)
        } finally {
            dataClass = null
        }
    }

    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when(name){
            "项目被点击"->{
                // Each registration replaces the adapter's earlier listener for this event, so
                // only the most recent script node runs.
                nAdapter.setOnItemClickListener { _, view, position ->
                    val lei = JianLei2(data, j2, position)
                    lei.setConf("x", downX)
                    // x comes from the recorded touch, while y is taken from the item view's
                    // screen position.
                    lei.setConf("y", DisplayUtils.getScreenY(view))
                    JianEval.runCodeQuietly(j2, lei)
                }
            }
            "项目被长按"->{
                nAdapter.setOnItemLongClickListener { _, view, position ->
                    val lei = JianLei2(data, j2, position)
                    lei.setConf("x", downX)
                    lei.setConf("y", DisplayUtils.getScreenY(view))
                    JianEval.runCodeQuietly(j2, lei)
                    // Returning true consumes the long press.
                    true
                }
            }

            "项目视图被点击"->{
                nAdapter.setOnItemChildClickListener { _, view, position ->
                    if (view is JianView) {
                        val lei = JianLei2(data, j2, position, view)
                        lei.setConf("x", downX)
                        // Child-view events use both recorded touch coordinates.
                        lei.setConf("y", downY)
                        JianEval.runCodeQuietly(j2, lei)
                    }
                }
            }
            "项目视图被长按"->{
                nAdapter.setOnItemChildLongClickListener { _, view, position ->
                    if (view is JianView) {
                        val lei = JianLei2(data, j2, position, view)
                        lei.setConf("x", downX)
                        lei.setConf("y", downY)
                        JianEval.runCodeQuietly(j2, lei)
                        true
                    } else {
                        // A child that is not a JianView leaves the long press unconsumed.
                        false
                    }
                }
            }

            "开始加载更多"->{
                nAdapter.loadMoreModule.setOnLoadMoreListener {
                    // This context carries only the coordinates, with no item position.
                    JianEval.runCodeQuietly(j2, JianLei2(data, downX, downY))
                }
            }
            else->super.addListener(name, j2, data)
        }
    }

    @JianFun
    @Throws(Exception::class)
    fun 取视图(@JianParName("位置")位置:Int,@JianParName("标识")标识:String): View {
        // The range is checked before the lookup; the message reports size-1 as the last valid
        // index.
        if(位置 >= nList.size || 位置 < 0)
            throw Exception("索引超出列表上限  上限 ${nList.size-1} ，欲取 $位置")

        // findViewHolderForLayoutPosition returns null for positions not currently laid out, such
        // as items scrolled off screen, which leads to the "not defined" exception.
        val v = (findViewHolderForLayoutPosition(位置) as BaseViewHolder?)?.itemView
        if(v==null)throw Exception("取项目视图失败，项目未定义")
        if (v is JianViewObject) {
            // Searches the item view for the child with this identifier.
            val child = v.取子视图(标识)
            if (child != null) return child as View
        }

        throw Exception("取项目失败，未找到项目视图 "+标识)

    }

    @JianFun
    @Throws(Exception::class)
    fun 取视图(@JianParName("位置")位置:Int): View {
        if(位置 >= nList.size || 位置 < 0)
            throw Exception("索引超出列表上限  上限 ${nList.size-1} ，欲取 $位置")

        // Same lookup as the overload above, but returns the whole item view.
        val v = (findViewHolderForLayoutPosition(位置) as BaseViewHolder).itemView
        if(v==null)throw Exception("取项目视图失败，项目未定义")
        return v
    }
}

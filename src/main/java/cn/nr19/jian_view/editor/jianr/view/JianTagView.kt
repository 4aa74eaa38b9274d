/*
 * Shows a sequence of nodes as tag views that wrap onto rows, and lets the user edit them through
 * JianEditViewContext popups. bind sets the mode and the parent LeiNode. In any mode other than
 * DEFAULT_MODE it adds a "+" button as the last child, and appendNode inserts new tags just ahead
 * of that button. Each tag view stores its Node under the eobj tag key; updateTagText renders that
 * node into the view's name TextView and, through updateText, reports the current node set to
 * onUpDataListenr. onMeasure groups the children into rows, rowWidths and rowHeights, and onLayout
 * places them from those lists, so layout relies on the measure pass before it.
 */
package cn.nr19.jian_view.editor.jianr.view

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.children

import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.nr19.jian_view.editor.token.ECode

import com.blankj.utilcode.util.ThreadUtils

import java.util.regex.Pattern

import com.blankj.utilcode.util.ColorUtils

/**
 * The context is force-unwrapped, so a null context throws during construction.
 */
class JianTagView(context: Context?, attr: AttributeSet?): ViewGroup(context!!, attr) {

    /**
     * 0 默认模式，对参数无特殊处理
     * 1 可编辑模式 参数末尾将显示 + 按钮供用户快速添加其他数值
     * 2 可编辑参数模式 参数末尾将显示 + 按钮供用户快速添加其他参数
     * */
    var MODE = 0

    /**
     * 数据上级
     * */
    var superData: LeiNode? = null

    /**
     * Key under which each tag view holds its Node; the add button has nothing stored under it, so
     * loops that collect nodes pass over it.
     */
    val eobjTAG = R.id.eobj

    //内容编辑弹窗监听器
    var jianListener: JianEditViewContext? = null

    //内容更改通知
    var onUpDataListenr:((data: Node) -> Unit)? = null

    /**
     * Every tag uses this layout, which must contain a TextView with id name, because
     * updateTagText and containsName look it up on every child.
     */
    val nLayout = R.layout.kr_jian_code_tag

    /**
     * 绑定数据
     * */
    fun bind(mode:Int, superData: LeiNode, contentListener: JianEditViewContext){
        // Every popup call force-unwraps superData, so bind must run before any tag or the add
        // button is clicked.
        this.MODE = mode
        this.superData = superData
        this.jianListener = contentListener
        if(mode == DEFAULT_MODE){
            // In DEFAULT_MODE existing children are removed; in other modes existing children stay
            // and the button is appended after them.
            this.removeAllViews()
        }else if(mode != DEFAULT_MODE){
            // Any non-default mode gets the button, but only modes 1 and 2 give it a click action.
            val addBtnView = View.inflate(context,R.layout.kr_jian_code_tag_addbtn,null)
            addBtnView.findViewById<TextView>(R.id.name).text = "+"
            addBtnView.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.getColor(R.color.msg))
            /**
             * 添加按钮点击
             * 1 可编辑状态时，此按钮声明为更多编辑项目，点击后弹出对象编辑界面
             * 2 可编辑参数状态时，此按钮为添加参数，点击后弹出添加参数界面
             * */
            addBtnView.setOnClickListener { v ->
                when (MODE) {
                    // Mode 2 opens a blank ParNode. The result is dropped with a message when its
                    // name already shows on a child or fails isNameValid; otherwise it is appended
                    // before the button.
                    2 -> {
                        showParEditor(DisplayUtils.getScreenX(addBtnView), DisplayUtils.getScreenY(addBtnView), ParNode()){
                            if(containsName(it.name)){
                                DiaUtils.showText("echo:参数名不可重复")
                                return@showParEditor
                            }
                            if(!isNameValid(it.name)){
                                DiaUtils.showText("echo:名称 ${it.name} 无效，不可包含特殊字符！")
                                return@showParEditor
                            }
                            appendNode(it)
                        }
                    }
                    // Mode 1 opens the chooser seeded with an empty ECode and appends whatever
                    // node comes back, with no name checks. Nothing opens when jianListener is
                    // null.
                    1 -> {
                        jianListener?.let {
                            it.showObjectSelect(
                                DisplayUtils.getScreenX(v),
                                DisplayUtils.getScreenY(v),
                                superData!!,
                                ECode()
                            ){ node ->
                                appendNode(node)
                            }
                        }
                    }
                }
            }

            // Because the button is added last, appendNode treats childCount - 1 as the button's
            // slot.
            this.addView(addBtnView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Its size becomes the id of each new tag view in addItemView.
     */
    var list = arrayListOf<Node>()

    var valueType = ParTypeNode("通用")


    /**
     * 代替 appendNode 提供对多节点支持
     * */
    fun addNodes(data: Node){
        // An ENodes is flattened one level, and each entry in datas becomes its own tag, in order.
        // Any other node becomes a single tag.
        if(data is ENodes){
            for(itm in data.datas){
                appendNode(itm)
            }
        }else{
            appendNode(data)
        }
        return

    }


    /**
     * 在尾部追加一个tag节点
     * */
    fun appendNode(item: Node){
        // In editable modes the button holds the last slot. For example, with two tags and the
        // button (childCount 3), the new tag goes in at index 2 and the button moves to 3.
        if(MODE == DEFAULT_MODE){
            addItemView(this.childCount,item)
        }else{
            addItemView(this.childCount - 1,item)
        }

    }

    /**
     * 获取子View所在位置，未找到时返回 0
     * */
    fun indexOfView(view: View): Int{
        // Children are compared by reference. A view that is not a child yields 0, the same as the
        // first child, so callers then act on index 0.
        var i = 0
        for(itm in children){
            if(itm == view){
                return i
            }
            i++
        }
        return 0
    }

    /**
     * Matches against the text shown in each child's name TextView, not against node fields, and
     * includes the add button, whose text is "+".
     */
    fun containsName(name: String): Boolean{
        for(itm in children){
            val trAny = itm.findViewById<TextView>(R.id.name).text.toString()
            if(name == trAny){
                return true
            }
        }
        return false
    }

    /**
     * 更新文本，内容变化时通知 onUpDataListenr
     * */
    fun updateText(mnt: TextView, html: Spanned) {
        // The listener runs before mnt.text is assigned. Callers store the new node tag first, so
        // the collected nodes already reflect the change; the text comparison only decides whether
        // the listener fires.
        if(mnt.text != html){
            onUpDataListenr?.let {
                val nds = mutableListOf<Node>()
                for(itm in this.children){
                    val nObj = itm.getTag(eobjTAG)
                    if(nObj is Node){
                        nds.add(nObj)
                    }
                }
                // A single node is passed on directly. Zero or several nodes are wrapped in a new
                // ENodes, so a view with no tags reports an empty ENodes.
                val node = if(nds.size == 1){
                    nds[0]
                }else{
                    ENodes().also {
                        it.datas.addAll(nds)
                    }
                }
                it(node)
            }
        }
        mnt.text = html
        return
    }

    /**
     * 名称需以中文、字母或下划线开头，其后可包含数字
     * */
    private fun isNameValid(name: String): Boolean{
        // For example, "_a1" and "变量2" match. "1a" fails because the first character must be a CJK
        // ideograph, a letter or an underscore, and "a-b" fails at the hyphen because the anchors
        // force the whole name to match.
        val regex = "^[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]*\$"
        if(name == regex){
            return true
        }
        return try {
            // An empty name is rejected before the regex runs; a regex exception is printed and
            // counts as invalid.
            if(name.isEmpty()){
                false
            }else{
                Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name).find()
            }
        }catch (e: Exception){
            e.printStackTrace()
            false
        }
    }


    /**
     * 当前显示高度更改
     * */
    var onHeightChangeListener:((height:Int)->Unit)? = null

    //行高度列表
    private val rowHeights = mutableListOf<Int>()
    //行宽度列表
    private val rowWidths = mutableListOf<Int>()
    /**
     * rows, rowWidths and rowHeights are parallel lists with one entry per row. onMeasure rebuilds
     * them and onLayout only reads them.
     */
    private val rows: MutableList<MutableList<View>> = mutableListOf()

    /**
     * Places each child at the running left offset plus its left margin and at the row's top plus
     * its top margin. Children are therefore top-aligned inside a row whose height is its tallest
     * child plus vertical margins.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var curLeft = paddingLeft
        var curTop = paddingTop
        //遍历每一行
        for(rowi in 0 until rows.count()){
            //当前行高度
            val rowHeight = rowHeights[rowi]
            val childViewsInRowi = rows[rowi]
            for(childi in 0 until childViewsInRowi.count()){
                //当前遍历的子View
                val curChild = childViewsInRowi[childi]
                val margin = curChild.layoutParams as ViewGroup.MarginLayoutParams
                //动态计算给当前子View留的位置
                val availableLeft = curLeft + margin.leftMargin
                val availableTop = curTop + margin.topMargin
                curChild.layout(
                        availableLeft,
                        availableTop,
                        availableLeft + curChild.measuredWidth,
                        availableTop + curChild.measuredHeight
                )
                //给下次子View排列规划准确的开始点
                curLeft += margin.leftMargin + curChild.measuredWidth + margin.rightMargin
            }
            //换行处理
            curTop += rowHeight
            // Each new row starts again at the left padding.
            curLeft = paddingLeft
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val selfWidth = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val selfHeight = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // The lists are cleared at the start of every pass, so the rows reflect only the current
        // children.
        rowHeights.clear()
        rows.clear()
        rowWidths.clear()
        for (i in 0 until childCount){
            //获取一个子View
            val curView = getChildAt(i)
            //测量当前子View
            measureChild(curView, widthMeasureSpec, heightMeasureSpec)
            //获取子View的高度宽度
            val childWidth = curView.measuredWidth
            val childHeight = curView.measuredHeight
            // The cast holds for the tag views and the button added here, because they receive
            // FrameLayout.LayoutParams, which is a subclass of MarginLayoutParams.
            val layoutParams = curView.layoutParams as ViewGroup.MarginLayoutParams
            //子View占据的宽度
            val viewWidth = layoutParams.leftMargin + childWidth + layoutParams.rightMargin

            //容器设置的宽度 - 容器左右的padding距离 = 实际内部用于摆放子View的宽度
            val lineWidthUsed = selfWidth - paddingLeft - paddingRight
            //如果已有行 且 最新行宽度 + 当前的宽度 < 内部可以摆放子View的宽度，就继续在这一行放，否则新建一行
            val lineIndex = if(rowWidths.size <= 0 || (rowWidths[rowWidths.count() - 1] + viewWidth) >= lineWidthUsed){
                -1
            }else{
                rowWidths.size - 1
            }
            // Only the last row is tried. With 300 px available, a row already 250 wide and a
            // child 60 wide, 250 + 60 >= 300 starts a new row. Because the test is >=, a child
            // that would exactly fill the row also wraps, and a child wider than the space gets a
            // row to itself.
            val childs = arrayListOf<View>()
            val lines = if(lineIndex == -1){
                //创建新的一行
                childs.add(curView)
                rows.add(childs)
                rowWidths.add(0)
                rowHeights.add(0)
                rows.size - 1
            }else{
                rows[lineIndex].add(curView)
                lineIndex
            }
            // Row width counts horizontal margins but not padding.
            rowWidths[lines] += childWidth + layoutParams.rightMargin + layoutParams.leftMargin
            val curRowHeight = rowHeights[lines]
            //更新列表保持最大高度在
            rowHeights[lines] = Math.max(curRowHeight,childHeight + layoutParams.topMargin + layoutParams.bottomMargin)
        }
        //计算当前容器高度
        var viewGroupHeight = paddingTop + paddingBottom
        //如果未指定自身则使用内容作为自身宽度
        var viewGroupWidth = if (widthMode == MeasureSpec.EXACTLY) selfWidth else paddingLeft + paddingRight
        // Without an EXACTLY width, the result is the widest row. Since rowWidths leave out
        // padding, a wide row replaces the padding base instead of adding to it. The height spec
        // is never consulted: the height is the vertical padding plus every row height.
        for(itm in rowWidths){
            if(viewGroupWidth < itm){
                viewGroupWidth = itm
            }
        }
        for(itm in rowHeights){
            viewGroupHeight += itm
        }
        // Fires on every measure pass, even when the height has not changed.
        onHeightChangeListener?.let { it(viewGroupHeight) }
        setMeasuredDimension(viewGroupWidth, viewGroupHeight)
    }
    /**
     * 显示对象编辑插入弹窗
     * */
    fun showParEditor(x: Float, y: Float, obj:ParNode, callback:(node: ParNode)->Unit){
        // With no jianListener nothing opens. A returned node that is not a ParNode is dropped
        // without calling callback.
        jianListener?.let {
            it.showObjectSelect(
                x,
                y,
                superData!!,
                obj
            ){ na ->
                if(na is ParNode){
                    callback(na)
                }
            }
        }
    }

    /**
     * 更新Tag显示文本
     * */
    fun updateTagText(mnt: View){
        val td = mnt.getTag(eobjTAG)
        if(td is Node){
            val mntxt = mnt.findViewById<TextView>(R.id.name)
            // A SymbolNode is shown as plain text from toStr(0). Other nodes are parsed as HTML
            // from toHtmlStr, and an empty HTML string is replaced by a colour-marked placeholder
            // from td.color, so an empty node still shows something.
            val txt = if(td is SymbolNode){
                SpannedString.valueOf(td.toStr(0))
            }else{
                val hts = td.toHtmlStr()
                val txt = if(hts.isEmpty()){
                    td.color("#B00020","~~~~~")
                }else{
                    hts
                }
                Html.fromHtml(txt)
            }
            // Routing through updateText means a visible text change notifies onUpDataListenr.
            updateText(mntxt,txt)
        }
    }

    /**
     * 在指定位插入tag元素
     * */
    fun addItemView(index: Int, dt: Node){
        // The view is inflated without a parent, so layout params are supplied when it is added
        // below.
        val tagItemView = View.inflate(context, nLayout,null)
        tagItemView.setTag(eobjTAG, dt)
        tagItemView.id = list.size
        //tag点击
        tagItemView.setOnClickListener { v ->
            if(tagItemView.getTag(eobjTAG) is Node){
                jianListener?.let {
                    it.showObjectSelect(
                        DisplayUtils.getScreenX(v),
                        DisplayUtils.getScreenY(v),
                        superData!!,
                        tagItemView.getTag(eobjTAG) as Node
                    ){ node ->
                        tagItemView.setTag(eobjTAG,node)

                        updateTagText(tagItemView)
                    }
                }
            }
        }
        val tagItemTextView = tagItemView.findViewById<TextView>(R.id.name)
        tagItemView.setOnLongClickListener(TagLongPressListener(this@JianTagView,tagItemView,tagItemTextView))
        // Insertion and the first text render run inside ThreadUtils.runOnUiThread, but index is
        // fixed before the block runs. If the rendered text differs from the layout's initial
        // text, adding a tag also notifies onUpDataListenr.
        ThreadUtils.runOnUiThread {
            addView(tagItemView, index, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            updateTagText(tagItemView)
        }
    }

    /**
     * 长按菜单：0 在前新增，1 在后新增，2 删除
     * */
    inner class ItemInsertAction(val mnt: View): (Int) -> Unit{
        /**
         * For example, with the pressed tag at index 2, action 0 puts an empty ECode at 2 and
         * pushes the pressed tag to 3, while action 1 puts it at 3.
         */
        override fun invoke(n: Int) {
            val index = indexOfView(mnt)
            when(n){
                0->{//前新增一个
                    addItemView(index, ECode())
                }
                1->{//后新增一个
                    addItemView(index + 1, ECode())
                }
                2->{//删除
                    val lastIndex = childCount - 1
                    // Removal goes only through removeViewAt, so onUpDataListenr is not called
                    // here.
                    this@JianTagView.removeViewAt(index)
                }
            }
            return
        }

    }

    /**
     * 参数长按菜单：0 编辑，1 添加，2 前移，3 后移，4 删除
     * */
    inner class ItemMenuAction(val mnt: View,val mntxt: TextView): (Int)->Unit{
        override fun invoke(n: Int) {
            val index = indexOfView(this.mnt)
            when(n){
                0->{//编辑
                    val e = mnt.getTag(eobjTAG)
                    val old = if(e is Node){
                        e
                    }else{
                        null
                    }
                    // A stored node that is not a ParNode is edited as a blank ParNode.
                    val oldparNode = if(old is ParNode){
                        old
                    }else{
                        ParNode()
                    }
                    // The duplicate check is skipped when the name is unchanged, so re-saving a
                    // parameter under its own name is allowed.
                    showParEditor(DisplayUtils.getScreenX(mnt), DisplayUtils.getScreenY(mnt), oldparNode){ na->
                        if(oldparNode.name != na.name && containsName(na.name)){
                            DiaUtils.showText("echo:参数名不可重复")
                            return@showParEditor
                        }
                        if(!isNameValid(na.name)){
                            DiaUtils.showText("echo:名称 ${na.name} 无效，不可包含特殊字符！")
                            return@showParEditor
                        }
                        mnt.setTag(eobjTAG, na)
                        updateTagText(mnt)
                    }
                }
                1->{//添加
                    showParEditor(DisplayUtils.getScreenX(mnt), DisplayUtils.getScreenY(mnt), ParNode()){ na->
                        if(containsName(na.name)){
                            DiaUtils.showText("echo:参数名不可重复")
                            return@showParEditor
                        }
                        if(!isNameValid(na.name)){
                            DiaUtils.showText("echo:名称 ${na.name} 无效，不可包含特殊字符！")
                            return@showParEditor
                        }
                        // For example, long-pressing the tag at index 3 inserts the new parameter
                        // at 2, ahead of the tag that was at 2. A press at index 0 or 1 inserts at
                        // 0.
                        val insertIndex = if(index == 0){
                            0
                        }else{
                            index - 1
                        }
                        addItemView(insertIndex,na)
                    }
                }
                2->{//前移
                    // No move happens for the first child, or when there are at most two children,
                    // such as one tag plus the add button.
                    if(index <= 0 || this@JianTagView.childCount <= 2){
                        return
                    }
                    this@JianTagView.removeViewAt(index)
                    this@JianTagView.addView(mnt,index - 1,FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT))
                    updateTagText(mnt)
                    // postInvalidate requests a redraw once the view has been re-added at its new
                    // index.
                    this@JianTagView.postInvalidate()
                }
                // Only the last child is refused; in editable modes that is the add button.
                3->{//后移
                    if(index >= this@JianTagView.childCount - 1){
                        return
                    }
                    this@JianTagView.removeViewAt(index)
                    this@JianTagView.addView(mnt,index + 1,FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT))
                    updateTagText(mnt)
                    this@JianTagView.postInvalidate()
                }
                4->{//删除
                    this@JianTagView.removeViewAt(index)
                }
            }
        }
    }

    /**
     * bind and appendNode compare against this value only, so any other MODE value is treated as
     * editable there.
     */
    companion object{
        /**
         * 默认模式
         * */
        const val DEFAULT_MODE = 0
    }
}

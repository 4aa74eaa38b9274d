/*
 * Shows one node of a parsed script as a row: an optional notes text on top, the node's data view
 * below it, and two menu strips sharing the data view's area on its left and right edges. bindNode
 * picks the data view and the menu items from the node's type, adds the children, and routes
 * touches from the data view and both menus to one gesture listener that acts on the data view.
 * Menu clicks go to itemClickListener, or to the JianListListener passed in for editing the node
 * text. Measuring reuses a cached size until data4UiIsUpdata is set again by a data change or
 * refresh.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.extend.studio.coder.editor.jianr.JianListListener
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.toolutils.utils.DiaUtils
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import com.blankj.utilcode.util.TouchUtils
import com.blankj.utilcode.util.n_2
import parser.ParseTool
import theme.ThemeColor
import cn.obsavan.toolutils.utils.DisplayUtils

class JRNodeLine(context: Context):ViewGroup(context, null) {
    /// 编辑笔记
    val ttNotes = TextView(context)
    /**
     * Menu strip placed on the left edge; it is given the same height as the data view during
     * measuring.
     */
    val leftView = JRNodeMenuView(context)
    val rightView = JRNodeMenuView(context)
    /**
     * Holds the view for the currently bound node; null until bindNode has picked one, and
     * onLayout and onMeasure dereference it with !!.
     */
    var dataView : JianTagViewGroup? = null


    init {
        ttNotes.setTextColor(ThemeColor.getColor(R.color.msg))
        // Padding is 10dp on the left, top and right and none at the bottom, so the notes sit
        // directly on top of the data view.
        ttNotes.setPadding(DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),0)
        ttNotes.textSize = 16f
        // The row itself paints nothing; all visible content comes from its children.
        setWillNotDraw(true)
    }

    var moveStata = 0
    var moveX = 0f
    var showToolVar = 0

    /**
     * Menu handlers call this with ?., so while it is null the move, insert, delete and note
     * actions do nothing.
     */
    var itemClickListener : ItemClickListener? = null

    /// node 编辑菜单点击事件监听器
    interface ItemClickListener {
        fun moveUp()
        fun moveDown()
        fun insert()
        fun delete()

        // 编辑备注
        fun editNotes(data: String,callback: (String) -> Unit)
    }

    // 绑定 node
    fun bindNode(obj: Node,listener: JianListListener,superdata: LeiNode,dataUpdateCallback: (List<Node>) -> Unit){
        // Clears the children, items and click handlers from a previous bind, so rebinding the
        // same row after an edit does not stack duplicate views or menu entries.
        removeAllViews()
        leftView.removeAllViews()
        leftView.onItemClick = null
        rightView.removeAllViews()
        rightView.onItemClick = null
        if(obj is ExIf){
            dataView = JRIfxView(context){
                removeAllViews()
            }
            // In MODE_JIANVIEW the condition node gets no menu items at all; every other mode gets
            // the same move, insert and delete menus as a plain node.
            when(obj.mode){
                ExIf.MODE_JIANVIEW -> {

                }
                else -> {
                    val bc = ThemeColor.getColor(R.color.kuanlv)
                    val fcolor = ThemeColor.getColor(R.color.bai)
                    leftView.textColor = fcolor
                    leftView.setBackgroundColor(bc)
                    // Item indexes follow the order of the addItem calls below: 0, 1 and 2 map to
                    // moveUp, moveDown and insert.
                    leftView.onItemClick = {
                        when(it){
                            0 -> itemClickListener?.moveUp()
                            1 -> itemClickListener?.moveDown()
                            2 -> itemClickListener?.insert()
                        }
                    }
                    leftView.addItem("上移")
                    leftView.addItem("下移")
                    leftView.addItem("插入")

                    val bc1 = ThemeColor.getColor(R.color.red)
                    val fcolor1 = ThemeColor.getColor(R.color.bai)
                    rightView.textColor = fcolor1
                    rightView.setBackgroundColor(bc1)
                    rightView.onItemClick = {
                        when(it){
                            0 -> itemClickListener?.delete()
                        }
                    }
                    rightView.addItem("删除")
                }
            }
        }else if(obj is ExJ2Par) {
            dataView = JianNodeDataView(context, null)
        }else if(obj is ExNode){
            // An ExNode only wraps another node: the row binds the wrapped node instead and
            // returns, so the views and touch routing are set up only by that inner call.
            obj.obj?.let {
                bindNode(it, listener,superdata,dataUpdateCallback)
            }
            return
        } else {
            dataView = JianNodeDataView(context, null)

            val bc = ThemeColor.getColor(R.color.kuanlv)
            val fcolor = ThemeColor.getColor(R.color.bai)
            leftView.textColor = fcolor
            leftView.setBackgroundColor(bc)
            leftView.onItemClick = {
                when(it){
                    0 -> itemClickListener?.moveUp()
                    1 -> itemClickListener?.moveDown()
                    2 -> itemClickListener?.insert()
                }
            }
            leftView.addItem("上移")
            leftView.addItem("下移")
            leftView.addItem("插入")

            val bc1 = ThemeColor.getColor(R.color.red)
            val fcolor1 = ThemeColor.getColor(R.color.bai)
            rightView.textColor = fcolor1
            rightView.setBackgroundColor(bc1)
            // Right-menu indexes follow the addItem calls at the end of this branch: index 0 opens
            // the text editor and index 1 deletes.
            rightView.onItemClick = {i->
                when(i){
                    0 -> {
                        dataView!!.apply {
                            val data = getNodeOrDefault()
                            // Serialises the current node to text and hands it to the listener's
                            // editor; the callback receives the edited text to parse back into
                            // nodes.
                            listener.editNode(data.toStr(0)){
                                try {
                                    val module = ParseTool.parse(it,true)
                                    // The parse result decides the update. With 0 nodes, the empty
                                    // list is reported. With 1 non-blank node, the row rebinds to
                                    // it, and that rebind reports the change through bindData.
                                    // With 1 blank node, the list is reported without rebinding.
                                    // With, say, 3 nodes, the row shows the first and reports all
                                    // 3.
                                    when(module.nodes.size){
                                        0 -> {
                                            dataUpdateCallback(module.nodes)
                                        }
                                        1 -> {
                                            if(module.nodes[0].toStr(0).trim().isNotEmpty()){
                                                bindNode(module.nodes[0],listener,superdata,dataUpdateCallback)
                                            }else {
                                                dataUpdateCallback(module.nodes)
                                            }
                                        }
                                        else -> {
                                            bindNode(module.nodes[0],listener,superdata,dataUpdateCallback)
                                            dataUpdateCallback(module.nodes)
                                        }
                                    }
                                }catch (e: Exception){
                                    // A parse failure only shows the exception text in a dialog;
                                    // the bound node is left unchanged.
                                    DiaUtils.showText(e.toString())
                                }
                            }
                        }
                    }
                    1 -> {
                        itemClickListener?.delete()
                    }
                    5 -> {
                        itemClickListener?.editNotes(ttNotes.text.toString()){ n ->
                            ttNotes.text = n

                            ttNotes.visibility = if(n.isEmpty()){
                                View.GONE
                            }else {View.VISIBLE}
                        }
                    }
                }
            }
            rightView.addItem("手打").setBackgroundColor(ThemeColor.getColor(R.color.kuanlv))
            rightView.addItem("删除")
        }
        // The data view is added last, so Android draws it above the two menus whose area it
        // shares.
        addView(ttNotes)
        addView(leftView)
        addView(rightView)
        addView(dataView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

        // All three strips send their touch events to the same listener with dataView as the
        // target. This lets a gesture started on a menu act on the data view too. The listener's
        // result is returned for down, move, up and cancel; other actions return false.
        dataView?.setDispatchTouchCallback {
            return@setDispatchTouchCallback when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchListener.onUtilsDown(dataView,it)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchListener.onUtilsMove(dataView,it)
                }
                MotionEvent.ACTION_UP -> {
                    touchListener.onUtilsStop(dataView,it)
                }
                MotionEvent.ACTION_CANCEL -> {
                    touchListener.onUtilsStop(dataView,it)
                }
                else -> {
                    false
                }
            }
        }

        leftView.setDispatchTouchCallback {
            return@setDispatchTouchCallback when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchListener.onUtilsDown(dataView,it)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchListener.onUtilsMove(dataView,it)
                }
                MotionEvent.ACTION_UP -> {
                    touchListener.onUtilsStop(dataView,it)
                }
                MotionEvent.ACTION_CANCEL -> {
                    touchListener.onUtilsStop(dataView,it)
                }
                else -> {
                    false
                }
            }
        }

        rightView.setDispatchTouchCallback {
            return@setDispatchTouchCallback when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchListener.onUtilsDown(dataView,it)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchListener.onUtilsMove(dataView,it)
                }
                MotionEvent.ACTION_UP -> {
                    touchListener.onUtilsStop(dataView,it)
                }
                MotionEvent.ACTION_CANCEL -> {
                    touchListener.onUtilsStop(dataView,it)
                }
                else -> {
                    false
                }
            }
        }

        // Any change made inside the data view marks this row for remeasuring. The new node is
        // then reported to the caller as a one-element list.
        dataView!!.bindData(obj,listener,superdata){
            data4UiIsUpdata = true
            val list = ArrayList<Node>()
            list.add(it)
            dataUpdateCallback(list)
        }
    }

    /**
     * Falls back to an empty ECode when no data view has been bound yet.
     */
    fun getNode(): Node {
        return (dataView?.getNodeOrDefault() ?: ECode())
    }

    /**
     * Marks the cached measurement stale, then asks the parent to redraw. A JianERView parent
     * refreshes and a JianTagViewGroup parent relayouts; any other parent is left alone.
     */
    fun refresh(){
        data4UiIsUpdata = true
        val p = parent
        if(p is JianERView){
            p.refresh()
        }else if(p is JianTagViewGroup){
            p.requestRelayout()
        }
    }

    // 手势处理
    val touchListener: TouchUtils.OnTouchUtilsListener = ParserListener(this)

    /**
     * Notes span the full width at the top. The data view and both menus start at the notes'
     * bottom edge, or at 0 when the notes are GONE. Example: width 1080, notes 40 high and a right
     * menu 200 wide put the right menu at x 880..1080, starting at y 40.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val nw = right - left
        ttNotes.layout(0,0,nw,ttNotes.measuredHeight)

        val notesH = if(ttNotes.visibility == View.GONE) {0}else ttNotes.measuredHeight
        leftView.layout(0,notesH,leftView.measuredWidth,notesH + leftView.measuredHeight)
        rightView.layout(nw - rightView.measuredWidth,notesH,nw,notesH + rightView.measuredHeight)
        dataView!!.layout(0,notesH,nw,notesH + dataView!!.measuredHeight)
    }

    // 是否需要更新布局
    var data4UiIsUpdata = true
    /**
     * Holds the last width spec and the measured width and height, so unchanged rows can skip
     * measuring their children.
     */
    val drawData = DrawData()

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paWidth = MeasureSpec.getSize(widthMeasureSpec)
        ContextUtils.getActivity(this)?.let {
            // When the hosting activity passes the n_2.d check and a size has been cached, that
            // size is reused even if the row is marked stale.
            if (drawData.cachedWidth != 0 && n_2.d(it)) {
                setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)
                return
            }

        }

        // 宽度未变且无需更新时沿用上次的测量结果
        if (!data4UiIsUpdata) {
            // The cache is only reused for an identical width spec; a different width always falls
            // through to a full measure.
            if(drawData.widthSpec == widthMeasureSpec){
                if (drawData.cachedWidth != 0) {
                    setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
                return
            }
        }


        measureChild(dataView!!, widthMeasureSpec, heightMeasureSpec)
        measureChild(ttNotes, widthMeasureSpec, heightMeasureSpec)
        // Menus are stretched to the data view's height, and are remeasured only when that height
        // changes, to avoid extra child measures on every pass.
        if(leftView.layoutParams.height != dataView!!.measuredHeight){
            leftView.layoutParams.height = dataView!!.measuredHeight
            rightView.layoutParams.height = dataView!!.measuredHeight

            measureChild(leftView,widthMeasureSpec,heightMeasureSpec)
            measureChild(rightView,widthMeasureSpec,heightMeasureSpec)
        }

        drawData.widthSpec = widthMeasureSpec

        // Width always takes the size from the parent's spec, whatever the children measured.
        drawData.cachedWidth = paWidth

        val notesH = if(ttNotes.visibility == View.GONE) {0}else ttNotes.measuredHeight
        // Example: a data view 120 high with visible notes 40 high caches a height of 160; with
        // the notes GONE it caches 120.
        drawData.cachedHeight = dataView!!.measuredHeight + notesH

        setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)

        // Cleared only after a full measure, so the next pass with the same width spec takes the
        // cached branch above.
        data4UiIsUpdata = false
    }


}

/*
 * Shows one editable script node as a row in an Android view, with a notes line on top, a data
 * view for the node and left and right panels of action buttons. bindNode clears the row, picks
 * the data view and the panel actions by node type, and sends touch events from the data view and
 * both panels to one touch listener. Edits from the data view, from manual text entry or from
 * parsing go back through the dataUpdateCallback. A flag and a cached size in drawData make
 * onMeasure measure the children again only after a data change or a new width.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianERView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ViewUtils
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.nr19.jian_view.editor.jianr.view.tag.JianTagViewGroup
import cn.nr19.jian_view.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TouchUtils
import app.jian.parse.Parser2

/**
 * Row view for a single node. bindNode must run and set dataView before the first measure or
 * layout pass, because onMeasure and onLayout use dataView!!.
 */
class JRNodeLine : ViewGroup {
    /**
     * Set by bindNode to a JRIfxView or a JianNodeDataView, depending on the node type.
     */
    var dataView: JianTagViewGroup? = null

    // 事件部门
    var moveX = 0f
    var moveStata = 0
    var showToolVar = 0

    /**
     * Gets the move, insert, delete and note actions chosen in the side panels. Each call uses ?.,
     * so when no listener is set, nothing happens.
     */
    var itemClickListener : ItemClickListener ?= null

    /**
     * Free-text note shown above the node. It is hidden when the note is empty, and then it adds
     * no height in onMeasure and onLayout.
     */
    val ttNotes = TextView(context)

    val leftView = SideActionView(context)
    val rightView = SideActionView(context)

    /**
     * Gets DOWN, MOVE, UP and CANCEL events from the data view and from both side panels.
     */
    val touchListener: TouchUtils.OnTouchUtilsListener = NodeTouchListener(this)

    /**
     * When true, the next onMeasure measures all children again. It starts true, so the first
     * measure always takes the full path.
     */
    var data4UiIsUpdata = true

    /**
     * 绘制属性
     */
    val drawData = DrawData()

    /**
     * Gives the data view's node, or a new empty ECode when no data view is bound or it has no
     * node.
     */
    val currentNode : Node get() {
        dataView?.getNodeOrDefault()?.let {
            return it
        }
        return ECode();
    }
    /**
     * attrs and defStyle are not passed on; super always receives null attributes.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0):super(context,null){
        ttNotes.setTextColor(ColorUtils.getColor(R.color.msg))
        ttNotes.setPadding(DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),0)
        ttNotes.textSize = 16f

        // The row paints nothing itself; only its children draw.
        setWillNotDraw(true)
    }

    /**
     * 绑定节点
     */
    fun bindNode(node: Node, listener : JianEditViewContext,superdata : LeiNode, dataUpdateCallback:(data: List<Node>)->Unit,){
        // Rebinding starts from an empty row, and the old panel callbacks are cleared so that
        // buttons from the previous node cannot fire.
        removeAllViews()
        leftView.removeAllViews()
        leftView.clickCallback = null
        rightView.removeAllViews()
        rightView.clickCallback = null
        when(node){
            is ExIf ->{ // 条件
                // The callback given to JRIfxView empties this row of its children.
                dataView = JRIfxView(context){
                    removeAllViews()
                }
                // Condition nodes in MODE_JIANVIEW get a data view but no side actions.
                if(node.mode != ExIf.MODE_JIANVIEW) {
                    leftView.addActions(ColorUtils.getColor(R.color.bai), ColorUtils.getColor(R.color.kuanlv)) {
                        when (it) {
                            0 -> {
                                itemClickListener?.moveUp()
                            }
                            1 -> {
                                itemClickListener?.moveDown()
                            }
                            2 -> {
                                itemClickListener?.insert()
                            }
                        }
                    }
                    leftView.addAction("上移")
                    leftView.addAction("下移")
                    leftView.addAction("插入")
                    rightView.addActions(ColorUtils.getColor(R.color.bai), ColorUtils.getColor(R.color.red)) {
                        when (it) {
                            0 -> {
                                itemClickListener?.delete()
                            }
                        }
                    }
                    rightView.addAction("删除")
                }
            }
            is ExJ2Par ->{
                dataView =  JianNodeDataView(context,null)
            }
            is ExNode ->{
                // ExNode is only a wrapper, so the row binds its inner obj. When obj is null, the
                // early return leaves the row with no children.
                node.obj?.let {
                    bindNode(it,listener,superdata, dataUpdateCallback)
                }
                return
            }
            else ->{ // 正常执行节点
                // Plain statement nodes get the full set of actions. Left indexes 0, 1 and 2 match
                // the order of the addAction calls below.
                dataView =  JianNodeDataView(context,null)
                leftView.addActions(ColorUtils.getColor(R.color.bai),ColorUtils.getColor(R.color.kuanlv)){
                    when(it){
                        0 -> {
                            itemClickListener?.moveUp()
                        }
                        1 -> {
                            itemClickListener?.moveDown()
                        }
                        2 -> {
                            itemClickListener?.insert()
                        }
                    }
                }
                leftView.addAction("上移")
                leftView.addAction("下移")
                leftView.addAction("插入")
                rightView.addActions(ColorUtils.getColor(R.color.bai),ColorUtils.getColor(R.color.red)){
                    when(it){
                        0 -> {
                            // "手打" action: the node's text is offered for editing through
                            // showSelectList, and the result is parsed again.
                            dataView!!.getNodeOrDefault().toStr(0).let {
                                listener.showSelectList(it){
                                    try {
                                        val n = Parser2.Compiler.parse(it, true)
                                        val size = n.nodes.size;
                                        // Exactly one non-blank node: the row is only rebound to
                                        // it. For example, text that parses to a single call shows
                                        // that call in this row.
                                        if (size == 1 && n.nodes[0].toStr(0).trim().isNotEmpty()) {
                                            // 首先判断是否正常，正常就直接返回
                                            bindNode(n.nodes[0], listener, superdata, dataUpdateCallback)
                                        } else {
                                            // More than one node, for example three: the row shows
                                            // nodes[0] and the callback gets all three. With zero
                                            // nodes or one blank node there is no rebind, and only
                                            // the callback runs.
                                            if(size > 1){
                                                bindNode(n.nodes[0], listener, superdata, dataUpdateCallback)
                                            }
                                            dataUpdateCallback(n.nodes)
                                        }
                                    }catch (e : Exception){
                                        // A parse failure keeps the current node and shows the
                                        // exception text.
                                        DiaUtils.showText(e.toString())
                                    }
                                }
                            }
                        }
                        1 -> {
                            itemClickListener?.delete()
                        }
                        5 -> {
                            itemClickListener?.editNotes(ttNotes.text.toString()) {
                                ttNotes.text = it
                                // An empty note hides the notes view; any text shows it.
                                ttNotes.visibility = if(it.length == 0) GONE else VISIBLE
                            }
                        }
                    }
                }
                // This button is index 0 and "删除" is index 1, following the order in which they
                // are added.
                rightView.addAction("手打").setBackgroundColor(ColorUtils.getColor(R.color.kuanlv))
                rightView.addAction("删除")
            }
        }

        // Children are drawn in the order they are added, so dataView, added last, is drawn over
        // the side panels that share its rows.
        addView(ttNotes)
        addView(leftView)
        addView(rightView)
        addView(dataView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        // All three touch hooks forward the same four actions to touchListener, always passing
        // dataView as the view. Other actions return false.
        dataView?.dispatchTouchCallback = { ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> touchListener.onUtilsDown(dataView, ev)
                MotionEvent.ACTION_UP -> touchListener.onUtilsStop(dataView, ev)
                MotionEvent.ACTION_MOVE -> touchListener.onUtilsMove(dataView, ev)
                MotionEvent.ACTION_CANCEL -> touchListener.onUtilsStop(dataView, ev)
                else -> false
            }
        }
        leftView.setDispatchTouchCallback { ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> touchListener.onUtilsDown(dataView, ev)
                MotionEvent.ACTION_UP -> touchListener.onUtilsStop(dataView, ev)
                MotionEvent.ACTION_MOVE -> touchListener.onUtilsMove(dataView, ev)
                MotionEvent.ACTION_CANCEL -> touchListener.onUtilsStop(dataView, ev)
                else -> false
            }
        }
        rightView.setDispatchTouchCallback { ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> touchListener.onUtilsDown(dataView, ev)
                MotionEvent.ACTION_UP -> touchListener.onUtilsStop(dataView, ev)
                MotionEvent.ACTION_MOVE -> touchListener.onUtilsMove(dataView, ev)
                MotionEvent.ACTION_CANCEL -> touchListener.onUtilsStop(dataView, ev)
                else -> false
            }
        }
        // Any edit from the data view marks the layout as changed and passes the single new node
        // to the caller as a one-item list.
        dataView!!.bindData(node,listener,superdata){
            data4UiIsUpdata = true
            dataUpdateCallback(arrayListOf(it))
        }

    }
    /**
     * When the soft keyboard is showing and a size is cached, the cached size is kept and no child
     * is measured again.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val activity = ViewUtils.getActivity(this)
        if(drawData.width != 0 && activity != null && KeyboardUtils.isSoftInputVisible(activity)){
            setMeasuredDimension(drawData.width, drawData.height)
            return
        }

        if(data4UiIsUpdata || drawData.measureSpec != widthMeasureSpec) {

            dataView!!.let { child ->

                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                measureChild(ttNotes, widthMeasureSpec, heightMeasureSpec)

                // Side panels are made as tall as the data view, and they are measured again only
                // when that height has changed.
                if(leftView.layoutParams.height != child.measuredHeight){
                    leftView.layoutParams.height = child.measuredHeight
                    rightView.layoutParams.height = child.measuredHeight
                    measureChild(leftView,widthMeasureSpec, heightMeasureSpec)
                    measureChild(rightView,widthMeasureSpec, heightMeasureSpec)
                }
                drawData.measureSpec = widthMeasureSpec

                drawData.width = width
                // For example, a data view of 120 px with a visible 40 px note gives a height of
                // 160 px. With the note hidden, the height is 120 px.
                drawData.height = child.measuredHeight + if(ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight

                setMeasuredDimension(drawData.width, drawData.height)

                data4UiIsUpdata = false
            }
        }
        else if(drawData.width != 0){
            setMeasuredDimension(drawData.width, drawData.height)
        }
        else{
            // Reached only with no cached width and no pending update.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Marks the row for measuring again and asks the parent to update, if it is a JianERView or a
     * JianTagViewGroup. Any other parent is not notified.
     */
    fun refresh(){
        data4UiIsUpdata = true
        parent?.let {v ->
            if(v is JianERView){
                v.notifyParentChanged()
            }
            else if(v is JianTagViewGroup){
                v.requestUpdate()
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l

        ttNotes.layout(0, 0, w, ttNotes.measuredHeight)

        // Panels and the data view start below the note, or at the top when the note is hidden.
        val top = if(ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight

        leftView.layout(0,top, leftView.measuredWidth, top + leftView.measuredHeight)

        // The right panel is aligned to the right edge with its own measured width, and the left
        // panel to the left edge.
        rightView.layout(w-rightView.measuredWidth, top, w, top + rightView.measuredHeight)

        // The data view spans the full width, so it covers both panels where they overlap.
        dataView!!.layout(0,top,w,top+dataView!!.measuredHeight)
    }

    interface ItemClickListener{
        fun moveUp()
        fun moveDown()
        fun insert()
        fun delete()
        /**
         * Has an empty default body, so implementers that have no note editing can leave it out.
         */
        fun editNotes(old : String, callback: (String) -> Unit){

        }
    }
}

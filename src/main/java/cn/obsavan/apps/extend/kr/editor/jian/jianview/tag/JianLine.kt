/*
 * A list row that shows one parsed JianNode: an optional note above a data card, with one button
 * bar pinned at the card's left edge and another at its right. bindData rebuilds all children for
 * a node, picks the card type, and routes touches from the card and both bars to touchListener
 * with dataView as target. onMeasure caches the computed size in drawData and reuses it until
 * data4UiIsUpdata is set again or the width spec changes. onLayout stacks the note above the card
 * and aligns both bars with the card's top.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.canStageScrollerView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.x_2
import info.ClassInfo
import node.EmptyNode
import node.IfxNode
import node.JianNode
import node.JianStat
import node.WrapNode
import parser.JianParser

class JianLine(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, null) {
    val ttNotes = TextView(context)
    val leftView = JianActionBar(context)
    val rightView = JianActionBar(context)
    val touchListener: x_2 = ECallInfo(this)

    var moveX = 0F
    var moveStata = 0
    /**
     * Null until bindData runs; onMeasure and onLayout dereference it with !!, so a row must be
     * bound before it is measured.
     */
    var dataView: JianTagViewGroup? = null

    /**
     * True means the size cached in drawData is stale; set on creation, on rebind, on card edits
     * and in invalidateParent, and cleared only at the end of a full measure.
     */
    var data4UiIsUpdata = false

    val drawData = DrawData()

    init {
        ttNotes.setTextColor(App.getColor(R.color.msg))
        ttNotes.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), 0)
        ttNotes.textSize = 16f
        // The group paints nothing of its own; only the children draw.
        setWillNotDraw(true)
        data4UiIsUpdata = true
    }


    fun bindData(obj: JianNode,listener: JianEditViewContext,superdata: ClassInfo,dataUpdateCallback: (List<JianNode>)->Unit){
        // Clearing children and the old click callbacks keeps buttons and handlers from a
        // previously bound node out of a reused row.
        removeAllViews()
        leftView.removeAllViews()
        leftView.clickCallback = null
        data4UiIsUpdata = true
        rightView.removeAllViews()
        rightView.clickCallback = null
        if(obj is IfxNode) {
            // The card's callback empties this whole row of children.
            dataView = JianCardIfxView(context) { removeAllViews() }
            // An IfxNode with type 0 gets no buttons, though both bars are still added empty.
            if (obj.type != 0) {
                // Indices follow addButton order, so 0, 1 and 2 are the three buttons added below.
                leftView.setup(App.getColor(R.color.bai), App.getColor(R.color.kuanlv)) { n ->
                    when(n){
                        0 -> itemClickListener?.moveUp()
                        1 -> itemClickListener?.moveDown()
                        2 -> itemClickListener?.insert()
                    }
                }
                leftView.addButton("上移")
                leftView.addButton("下移")
                leftView.addButton("插入")
                rightView.setup(App.getColor(R.color.bai), App.getColor(R.color.red)) { n ->
                    when(n){
                        0 -> itemClickListener?.delete()
                    }
                }
                rightView.addButton("删除")
            }
        }else{
            if(obj is WrapNode){
                // The wrapper itself is never shown; its inner node is bound in its place, and a
                // null inner node leaves the row with no children.
                obj.node?.run { bindData(this,listener,superdata,dataUpdateCallback) }
                return
            }

            dataView = JianCardDataView(context, null)

            leftView.setup(App.getColor(R.color.bai), App.getColor(R.color.kuanlv)){ n ->
                when(n){
                    0 -> itemClickListener?.moveUp()
                    1 -> itemClickListener?.moveDown()
                    2 -> itemClickListener?.insert()
                }
            }
            leftView.addButton("上移")
            leftView.addButton("下移")
            leftView.addButton("插入")

            // Index 0 is the first button added below and 1 the second.
            rightView.setup(App.getColor(R.color.bai), App.getColor(R.color.red)) { n ->
                when(n) {
                    // Let the user retype the code of this line by hand
                    0 -> listener.editCode(dataView!!.getObjOrDefault().toStr(0)) { new ->
                        try {
                            // A null parse result is treated as an empty statement.
                            val stat = JianParser().parse(new) ?: JianStat()
                            // Parsing one non-blank line rebinds this row in place; one blank line
                            // or no lines goes only to the callback; three lines show the first
                            // here and send all three to the callback.
                            when (stat.line.size) {
                                1 -> if (stat.line[0].toStr(0).trim().isNotEmpty()) {
                                    bindData(stat.line[0], listener, superdata, dataUpdateCallback)
                                } else {
                                    dataUpdateCallback(stat.line)
                                }
                                0 -> dataUpdateCallback(stat.line)
                                else -> {
                                    bindData(stat.line[0], listener, superdata, dataUpdateCallback)
                                    dataUpdateCallback(stat.line)
                                }
                            }
                        } catch (e: Exception) {
                            // Parse errors are shown as a message instead of propagating out of
                            // the edit callback.
                            DiaUtils.showMessage(e.toString())
                        }
                    }
                    1 -> itemClickListener?.delete()
                    5 -> {
                        itemClickListener?.editText(ttNotes.text.toString()){
                            ttNotes.text = it
                            // An empty note is hidden, so measure and layout give it no height.
                            ttNotes.visibility = if(it.isEmpty()) GONE else VISIBLE
                        }
                    }
                }
            }
            rightView.addButton("手打").setBackgroundColor(App.getColor(R.color.kuanlv))
            rightView.addButton("删除")
        }
        // The card is added last so it draws above the bars; -1 and -2 give it MATCH_PARENT width
        // and WRAP_CONTENT height.
        addView(ttNotes)
        addView(leftView)
        addView(rightView)
        addView(dataView,-1,-2)
        // The card and both bars forward the same three actions to touchListener, always passing
        // dataView, so a gesture starting on any of them reaches one handler; other actions return
        // false.
        dataView?.dispatchTouchCallback = { e ->
            when(e.action){
                MotionEvent.ACTION_DOWN -> touchListener.d(dataView,e)
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> touchListener.f(dataView,e)
                MotionEvent.ACTION_MOVE -> touchListener.e(dataView,e)
                else -> false
            }
        }
        leftView.setDispatchTouchCallback { e ->
            when(e.action){
                MotionEvent.ACTION_DOWN -> touchListener.d(dataView,e)
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> touchListener.f(dataView,e)
                MotionEvent.ACTION_MOVE -> touchListener.e(dataView,e)
                else -> false
            }
        }
        rightView.setDispatchTouchCallback { e ->
            when(e.action){
                MotionEvent.ACTION_DOWN -> touchListener.d(dataView,e)
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> touchListener.f(dataView,e)
                MotionEvent.ACTION_MOVE -> touchListener.e(dataView,e)
                else -> false
            }
        }
        // Loaded after the views and touch callbacks are in place; each edit marks the size stale
        // and reports a one-element list.
        dataView!!.loadData(obj,listener,superdata) {
            data4UiIsUpdata = true
            dataUpdateCallback(arrayListOf(it))
        }
    }



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // When the activity reports canStageScrollerView, the incoming specs are used as the size
        // and no cache is written.
        App.instance.activity?.let { div ->
            if (div.canStageScrollerView()) {
                return setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
            }
        }

        // Reuse the cached size while the data and width are unchanged
        if(!data4UiIsUpdata && drawData.measureSpec == widthMeasureSpec){
            // A zero width means no full measure has been stored yet, so the default measure runs.
            if(drawData.width != 0) {
                return setMeasuredDimension(drawData.width, drawData.height)
            }else{
                return super.onMeasure(widthMeasureSpec,heightMeasureSpec)
            }
        }
        measureChild(ttNotes, widthMeasureSpec, heightMeasureSpec)
        measureChild(dataView, widthMeasureSpec, heightMeasureSpec)
        // Bars take the card's height and are re-measured only when that height changes.
        if(leftView.layoutParams.height != dataView!!.measuredHeight) {
            leftView.layoutParams.height = dataView!!.measuredHeight
            rightView.layoutParams.height = dataView!!.measuredHeight
            measureChild(leftView, widthMeasureSpec, heightMeasureSpec)
            measureChild(rightView, widthMeasureSpec, heightMeasureSpec)
        }
        drawData.measureSpec = widthMeasureSpec
        drawData.width = w
        // A visible 40px note over a 120px card gives 160; with the note gone it gives 120.
        drawData.height = (if(ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight) + dataView!!.measuredHeight
        setMeasuredDimension(drawData.width,drawData.height)
        data4UiIsUpdata = false
    }

    fun getData(): JianNode {
        // Before any bind this returns an EmptyNode.
        return dataView?.getObjOrDefault() ?: EmptyNode()
    }

    /**
     * Marks the size stale, then asks a JianView or JianTagViewGroup parent to redraw; any other
     * parent is left alone.
     */
    fun invalidateParent(){
        data4UiIsUpdata = true
        when(val p = parent){
            is JianView -> p.refresh()
            is JianTagViewGroup -> p.notifyDataChanged()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        ttNotes.layout(0,0,w, ttNotes.measuredHeight)
        // star is the top edge of the card row, below the note when it is shown.
        var star = if(ttNotes.visibility == GONE) 0 else ttNotes.measuredHeight
        leftView.layout(0,star,leftView.measuredWidth,star + leftView.measuredHeight)
        // The right bar sits flush with the right edge, its width taken from its own measure.
        rightView.layout(w - rightView.measuredWidth,star,w,rightView.measuredHeight + star)
        dataView!!.layout(0,star,w,dataView!!.measuredHeight + star)
    }


    /**
     * While this is null, bar buttons other than the hand-typed code button do nothing.
     */
    var itemClickListener: ItemClickListener? = null

    var showToolVar: Int = 0


    interface ItemClickListener {
        fun moveUp()
        fun moveDown()
        fun insert()
        fun delete()
        /**
         * The new text is delivered through callback, which here updates and shows or hides the
         * note.
         */
        fun editText(txt: String,callback: (String)->Unit)
    }

}

/*
 * Edits one block of Jian code nodes as a vertical list: child 0 is always a "+" button, and each
 * later child is a NodeSwipeView row bound to one Node. Rows come from bindData, or from the node
 * dialog opened by the button or by a row's insert action; TagActionListener reorders and deletes
 * them. Adding rows calls refresh, which starts upTimer, and its finish rebuilds nData from
 * collectData(). While initIng is true, that rebuild is skipped, and openNodeDialog resyncs nData
 * directly before showing the dialog. notifyParent pushes layout changes up to whichever container
 * holds this view.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.ViewUtils
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node

import com.blankj.utilcode.util.ThreadUtils
import functions.ValueCallback2

import jian.schema.NodeSchema

import jian.JianContext

import app.jian.dialog.NodeDialogHelper

import app.editor.condition.JianTagGroup
import app.editor.condition.NodeSwipeView
import app.editor.condition.ViewUpdateAction
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils

class JianERView(context: Context?,attrs: AttributeSet?) : LinearLayout(context,attrs) {

    /**
     *本视图为主要的块
     */
    var mainClass = false
    /**
     * Shared editing context handed to every row and to NodeDialogHelper; addNodeAsync and
     * openNodeDialog dereference it with !!, so bindData must run before either.
     */
    var listener: JianContext? = null
    /**
     * True only inside bindData; while set, refresh and upTimer's finish do nothing, so the rows
     * added during the build do not each trigger a resync.
     */
    var initIng = false
    /**
     * curDataViewHeight is the last height from a normal measure pass; onMeasure reuses it while
     * the soft keyboard is shown unless up is true.
     */
    var up = false
    var curDataViewHeight = 0
    @JvmField
    val nData = LeiNode()

    class TagActionListener(
        private val view: JianERView,
        private val nView: NodeSwipeView
    ) : NodeSwipeView.ItemClickListener {

        override fun onEdit(type: String, updateAction: ViewUpdateAction) {

        }

        override fun onInsert() {
            // The new node is added at childIndex + 1, so it lands right after this row: a row at
            // child 2 gets its new sibling at child 3.
            view.openNodeDialog(nView,view.childIndex(nView))
        }

        override fun onMoveUp() {
            // Moves nView one slot earlier; the first node (index 1) stays after the "+" button.
            val index = view.childIndex(nView)
            if(index > 1){
                view.removeView(nView)
                view.addView(nView,index - 1)
                view.notifyParent()
            }
        }

        override fun onMoveDown() {
            val index = view.childIndex(nView)
            // Moves nView one slot later; the last child stays put.
            if(index < view.childCount - 1){
                view.removeView(nView)
                view.addView(nView,index + 1)
                view.notifyParent()
            }
        }

        override fun delete() {
            DialogUtils.showDeleteConfirm(ValueCallback2<Any?, Any?> {
                // The node is removed only when the dialog returns 0.
                if (it == 0) {
                    view.removeView(nView)
                    view.notifyParent()
                }
            })
        }

    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Debounce for resyncing nData: refresh starts it, and only finish acts, replacing nData's
     * contents with the nodes currently collected from the rows.
     */
    var upTimer = Countdown(object : Countdown.TickListener{
        override fun count(sec: Int) {

        }

        override fun finish() {
            if(!initIng){
                nData.reData(collectData())
            }
        }

    })

    init {
        setBackgroundResource(R.color.back)
        orientation = VERTICAL
        isClickable = true
    }

    /**
     * Builds the row on the UI thread, wires its swipe actions and binds it to node, the shared
     * context and nData; the bind callback's result decides whether the row is dropped or a resync
     * is scheduled.
     */
    fun addNodeAsync(node: Node,index: Int) {
        ThreadUtils.runOnUiThread {
            val line = NodeSwipeView(context)
            line.itemClickListener = TagActionListener(this, line)
            line.bindNode(node, listener!!, nData) {
                // An empty result removes the node.
                if (it.isEmpty()) {
                    removeView(line)
                    notifyParent()
                } else refresh()
            }
            // -1 appends; other indexes count after the "+" button at child 0.
            if (index < 0) addView(line) else addView(line, index + 1)
        }
    }

    /**
     * Also invalidates each direct child, so rows redraw along with the container.
     */
    override fun postInvalidate() {
        super.postInvalidate()
        this.children.forEach {
            it.invalidate()
        }
    }

    /**
     * Only this single-argument overload schedules a refresh; ViewGroup's indexed addView
     * overloads, used for inserts and moves, do not pass through it.
     */
    override fun addView(child: View?) {
        super.addView(child)
        refresh()
    }

    /**
     * Clears every child first, so all existing rows are discarded and the button becomes child 0,
     * the offset that the index arithmetic in addNodeAsync and the move actions relies on.
     */
    fun addPlusButton(){
        this.removeAllViews()
        val textView = TextView(context).apply {
            setTextColor(ColorUtils.getColor(R.color.text))
            text = "+"
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.btn_kr_jian_r2)
            val params = MarginLayoutParams(
                DisplayUtils.dpToPx(60),
                DisplayUtils.dpToPx(25)
            )
            params.topMargin = DisplayUtils.dpToPx(10)
            params.bottomMargin = DisplayUtils.dpToPx(10)
            params.leftMargin = DisplayUtils.dpToPx(10)
            params.rightMargin = DisplayUtils.dpToPx(10)
            layoutParams = params
            setOnClickListener {
                // DEFAULT_INDEX 0 makes addNodeAsync insert at child 1, placing the picked node
                // first, directly under the button.
                this@JianERView.openNodeDialog(this,DEFAULT_INDEX)
            }
        }
        addView(textView)
        notifyParent()
    }

    /**
     * Linear scan by equality; returns -1 when view is not a child, which addNodeAsync treats as
     * append.
     */
    fun childIndex(view: View): Int{
        for (index in 0 until childCount){
            if(view == getChildAt(index))return index
        }
        return -1
    }

    /**
     * Rebuilds the list from data: a non-empty vars list becomes one ExJ2Par row appended first,
     * then each node is appended in order. A null superNode leaves nData.classObject as it was.
     */
    fun bindData(data: J2Node?,ctx: JianContext,superNode: LeiNode?){
        initIng = true
        addPlusButton()
        if(superNode != null) {
            nData.classObject = superNode
        }
        listener = ctx
        if(data != null){
            if(!data.vars.isNullOrEmpty()) {
                val par = ExJ2Par()
                par.vars.addAll(data.vars)
                addNodeAsync(par,-1)
            }
        }
        data?.nodes?.forEach {
            addNodeAsync(it,-1)
        }
        initIng = false
        refresh()
    }

    /**
     * Walks children in order and skips the button. A row without a dataView contributes an ECode.
     * Each ExJ2Par replaces vars, so the last one wins. Example: rows [ExJ2Par, ExNode with error
     * tips, other] give vars from the first row and nodes = [other].
     */
    fun collectData(): J2Node{
        val node = J2Node()
        for(v in children){
            if(v is NodeSwipeView){
                var item = v.dataView?.getNodeOrEmpty() ?: ECode()
                if(item is ExNode){
                    // 有错误提示的节点不收集
                    if(item.obj?.gErrotTips() == null){
                        node.nodes.add(item)
                    }
                }else if(item is ExJ2Par){
                    node.vars.clear()
                    node.vars.addAll(item.vars)
                }else{
                    node.nodes.add(item)
                }
            }
        }
        return node
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        refresh()
    }

    /**
     * No-op during bindData; otherwise schedules the nData resync through upTimer after the 1, 500
     * arguments it passes.
     */
    fun refresh(){
        if(!initIng){
            upTimer.start(1,500)
        }
    }

    fun resolveNode(node: InNode) {
        val path = node.path
        // Passes the node's path and the context's file path, which is null when no listener is
        // set.
        NodeSchema().findOrBuildNode(path, listener?.getFilePath())
    }

    /**
     * Checks parent types in order, so a NodeSwipeView or JianTagGroup parent gets its own update
     * call and any other View parent gets a plain requestLayout.
     */
    fun notifyParent() {
        val p = parent
        if(p is NodeSwipeView){
            p.notifyParentUpdate()
        }else if(p is JianTagGroup){
            p.requestRedraw()
        }else if(p is View){
            p.requestLayout()
        }
    }

    fun openNodeDialog(anchor: View,index:Int) {
        val dia = NodeDialogHelper(
            context!!,
            measuredWidth,
            listener!!
        )
        val x = DisplayUtils.getScreenX(anchor)
        val y = DisplayUtils.getScreenY(anchor)

        val node = collectData()

        // nData is brought up to date synchronously here because upTimer may not have fired yet,
        // and the dialog reads nData.
        nData.reData(node)
        // The dialog gets 1 for a main block and 0 otherwise.
        val filterMain = if (mainClass) {
            1
        } else 0

        dia.show(x, y,null, nData,filterMain) {
            addNodeAsync(it,index)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // While the soft keyboard is visible, the previous height is kept instead of remeasuring,
        // so the block does not shrink or jump; the first pass (height 0) always measures
        // normally.
        if (!up && curDataViewHeight != 0) {
            val activity = ViewUtils.getActivity(this)
            if(activity != null && KeyboardUtils.isSoftInputVisible(activity))return setMeasuredDimension(measuredWidth, curDataViewHeight)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        curDataViewHeight = measuredHeight
    }

}

/*
 * Hosts an editable vertical list of JRNodeLine rows, one per Node, with a "+" button kept as the
 * last child, and keeps nData (a LeiNode) in step with those rows. loadNode clears the view, adds
 * the button, then queues the nodes through insertNodeAsync, with any vars first as an ExJ2Par.
 * addNodeLine builds each row, wires its delete, insert, move and node-change actions, and places
 * it before the button. Edits call scheduleRefresh, whose timer rebuilds nData from buildJ2Node
 * once it finishes; initIng holds this back while loading. notifyParentChanged passes changes up
 * to an enclosing row or tag group.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.blankj.utilcode.util.ColorUtils

import cn.wellalix.utils.m3u8.AddNodeTask
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JRNodeLine
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ViewUtils
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.nr19.jian_view.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.nr19.jian_view.editor.jianr.view.tag.JianTagViewGroup
import cn.nr19.jian_view.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.KeyboardUtils

import jian.schema.NodeSchema

class JianERView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    //当前数据视图的高度
    var curDataViewHeight: Int = 0

    /**
     * Snapshot of the rows as a LeiNode; rebuilt in place by reData, so holders of this reference
     * see each rebuild.
     */
    val nData = LeiNode()
    init {
        setBackgroundResource(cn.obsavan.mbrowser.R.color.back)
        orientation = VERTICAL
        isClickable = true
    }
    var listener: JianEditViewContext? = null
    /**
     * True only inside loadNode; while set, scheduleRefresh and the timer finish do nothing, so
     * loading ends with a single rebuild.
     */
    var initIng = false
    /**
     * Chooses the mode passed to the select dialog: 1 when true, 0 otherwise.
     */
    var mainClass=false
    /*-----------------基本-----------------*/
    fun addPlusButton(){
        // Clears every row first, so after this the button is the only child and rows later
        // inserted at childCount-1 land before it.
        removeAllViews()
        val button = TextView(context)
        button.setTextColor(ColorUtils.getColor(cn.obsavan.mbrowser.R.color.text))
        button.text = "+"
        button.gravity = Gravity.CENTER
        button.setBackgroundResource(cn.obsavan.mbrowser.R.drawable.btn_kr_jian_r2)
        val params = ViewGroup.MarginLayoutParams(DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(25))
        params.topMargin = DisplayUtils.dpToPx(10)
        params.bottomMargin = DisplayUtils.dpToPx(10)
        params.leftMargin = DisplayUtils.dpToPx(10)
        params.rightMargin = DisplayUtils.dpToPx(10)
        button.layoutParams = params
        button.setOnClickListener(PlusClickListener(this, DEFAULT_INDEX))
        // super.addView skips this class's addView override, so the refresh is requested
        // explicitly on the next line.
        super.addView(button)
        scheduleRefresh()
        notifyParentChanged()
    }

    /**
     * Only JRNodeLine children count; the "+" button and other views are skipped.
     */
    fun buildJ2Node(): J2Node {
        val j2Node = J2Node()
        for (i in children){
            if (i is JRNodeLine){
                // A row without a data view contributes an empty ECode rather than being dropped.
                val node = i.dataView?.getNodeOrDefault() ?: ECode()
                if (node is ExNode){
                    // An expression whose object reports an error tip is left out of the result.
                    if (node.obj!!.gErrotTips() != null) continue
                }else if (node is ExJ2Par){
                    // An ExJ2Par row sets the variable list rather than adding a node; if several
                    // exist, the last one in row order wins.
                    j2Node.vars.clear()
                    j2Node.vars.addAll(node.vars)
                    continue
                }
                j2Node.nodes.add(node)
            }
        }
        return j2Node
    }

    override fun addView(child: View?) {
        super.addView(child)
        scheduleRefresh()
    }

    /**
     * 添加节点到指定位置(索引)
     */
    fun insertNodeAsync(index: Int, node: Node) {
        // The insertion is handed to AddNodeTask on the UI thread, so the row may not exist yet
        // when this returns.
        ThreadUtils.runOnUiThread(AddNodeTask(this, node, index))
    }

    /**
     * 添加节点到末尾
     */
    fun addNode(node: Node) {
        // Index -1 is the append marker; addNodeLine turns it into the slot just before the "+"
        // button.
        insertNodeAsync(-1, node)
    }

    /**
     * When true, onMeasure always measures fully instead of reusing the stored height.
     */
    var up:Boolean = false
    fun refreshNData():LeiNode{
        nData.reData(buildJ2Node())
        return  nData
    }


    fun indexOfLine(view:View):Int{
        for (i in 0 until this.childCount){
            if(view == this.getChildAt(i))return i
        }
        // -1 when the view is not a direct child.
        return -1
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * 添加组件
         * @param view 数据区
         * @param node 数据
         * @param index 位置
         */
        fun addNodeLine(view: JianERView,node: Node, index: Int) {
            // The row captures this line and view, so its actions look up the row's current index
            // each time rather than keeping the one it was added at.
            val line = JRNodeLine(view.context)
            line.itemClickListener = (object : JRNodeLine.ItemClickListener{
                override fun delete() {
                    DiaUtils.showDeleteConfirm {
                        if (it == 0) {
                            view.removeView(line)
                            view.notifyParentChanged()
                        }
                    }
                }

                override fun insert() {
                    var index = view.indexOfLine(line)
                    view.showSelectDialog(line,index)
                }

                override fun moveDown() {
                    val i = view.indexOfLine(line)
                    // The last child is the "+" button, so a row may move down only if another row
                    // follows it; with [A, B, +], A (i=0) passes 0 < 1, B (i=1) does not.
                    if (i < view.childCount - 2) {
                        view.removeView(line)
                        view.addView(line, i + 1)
                        view.notifyParentChanged()
                    }
                }

                override fun moveUp() {
                    val i = view.indexOfLine(line)
                    if (i > 0) {
                        view.removeView(line)
                        view.addView(line, i - 1)
                        view.notifyParentChanged()
                    }
                }

                override fun editNotes(cueNotes: String, cb: (upNotes: String) -> kotlin.Unit) {

                }
            })
            // The callback receives the row's new node list: empty removes the row, one node
            // replaces it, and more nodes add rows after it.
            line.bindNode(node, view.listener!!, view.nData) {
                when {
                    //删除节点
                    it.isEmpty() -> {
                        view.removeView(line)
                        view.notifyParentChanged()
                    }
                    // A single InNode opens its path instead of scheduling a refresh.
                    it.size == 1 -> {
                        val w = it[0]
                        if (w is InNode) {
                            view.openPath(w)
                        } else
                            view.scheduleRefresh()
                    }
                    //拓展
                    else -> {
                        val w = it[0]
                        if (w is InNode) {
                            view.openPath(w)
                        }
                        // The index is read once, so extra nodes go to index+1, index+2 and so on;
                        // a row at 2 given three nodes queues inserts at 3 and 4.
                        val index = view.indexOfLine(line)
                        for (i in 1 until it.size) {
                            val child = it[i]
                            view.insertNodeAsync(index + i, child)
                            if (child is InNode)
                                view.openPath(child)
                        }
                        view.scheduleRefresh()
                    }

                }

            }

            // -1 places the row at childCount-1, just ahead of the "+" button; with [A, +] a new
            // row goes to 1, giving [A, new, +].
            val uI = if (index == -1) {
                view.childCount-1
            } else {
                index
            }
            view.addView(line, uI)
            view.notifyParentChanged()
        }
    }
    /*-----------------较高层方法-----------------*/


    fun loadNode(obj:J2Node?,g: JianEditViewContext,nData:LeiNode?){
        // Set before any rows are queued so the adds do not each start the refresh timer.
        initIng = true
        addPlusButton()
        if(nData!=null)
            // Only the class object of the passed LeiNode is carried over; nData itself stays the
            // same instance.
            this.nData.classObject = nData
        listener = g
        // Variables become one ExJ2Par row queued ahead of the nodes, and buildJ2Node turns it
        // back into vars.
        if (obj?.vars!=null && obj.vars.isNotEmpty()){
            val par = ExJ2Par()
            par.vars.addAll(obj.vars)
            addNode(par)
        }
        obj?.nodes?.let {
            for (i in it){
                addNode(i)
            }
        }

        initIng = false
        scheduleRefresh()
    }

    fun scheduleRefresh() {
        if (!initIng)
            // Restarts the shared upTimer; frequent edits all go through this one timer instead of
            // rebuilding nData each time.
            upTimer.start(1, 500)
    }

    var upTimer: Countdown = Countdown(object :
        Countdown.TickListener {
        override fun count(i: Int) {}
        override fun finish() {
            // Checked again here because loading may have started after the timer was armed.
            if (!initIng)
                nData.reData(buildJ2Node())
        }
    })

    fun openPath(obj: InNode){
        val path = obj.path
        val g = listener
        // Without a listener the title passed is null.
        NodeSchema().findOrBuildNode(path,g?.getTitle())
    }
    fun notifyParentChanged(){
        val pa = parent
        // The specific row and tag-group types are tested before the general View case, which
        // would otherwise match them too.
        if(pa is JRNodeLine){
            pa.refresh()
        }else if(pa is JianTagViewGroup){
            pa.requestUpdate()
        }else if(pa is View){
            pa.requestLayout()
        }
    }
    /*----------------dialog----------------*/
    fun showSelectDialog(view:View,insertIndex:Int){
        // refreshNData rebuilds nData first, so the dialog sees the current rows; the chosen node
        // is queued at insertIndex.
        JianObjectSelectDialog(context,measuredWidth,listener!!)
            .show(DisplayUtils.getScreenX(view),DisplayUtils.getScreenY(view),null,refreshNData(),if(mainClass){1}else{0}){ node, _ ->
                insertNodeAsync(insertIndex,node)
            }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reuse is possible only after one full measure has stored a non-zero height and while up
        // is false.
        val withoutWH = !up && curDataViewHeight!=0
        if(withoutWH){
            // 已有高度时，满足条件则沿用上次测量结果
            val act = ViewUtils.getActivity(this)
            if(act!=null && KeyboardUtils.isSoftInputVisible(act)){
                // While the soft keyboard is visible the stored height is reported again, with the
                // previous measured width, so the keyboard does not shrink this view.
                setMeasuredDimension(measuredWidth, curDataViewHeight)
                return
            }
        }

        // Full measure; its height becomes the value reused above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        curDataViewHeight = measuredHeight
    }

    override fun postInvalidate() {
        super.postInvalidate()
        // Each child is also invalidated directly, on the calling thread.
        for (i in children){
            i.invalidate()
        }
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        // Removing a row by index changes the node list, so nData gets a rebuild scheduled.
        scheduleRefresh()
    }
}

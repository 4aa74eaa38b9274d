/*
 * Shows a script node as a row of labels and nested tag views that wrap across lines, and serves
 * as the shared base for sibling tag views. Subclasses build children in bindData/renderNode and
 * split the measured children into lines in measureContent, storing them in drawData; onLayout
 * then places the children from those lines. Every addView and removeViewAt goes through
 * requestRelayout, which marks the UI dirty, posts a debounced message to mHandler and passes the
 * request up through parent groups. Labels keep their node under the R.id.eobj tag, so editing
 * dialogs, getNodeAt and bindNodeToView can read it back and replace it.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.obsavan.extend.studio.coder.editor.jianr.JianListListener
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.toolutils.utils.DiaUtils
import app.renroto.ScriptUtils
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode
import cn.nr19.jian_view.utils.JianViewUtils

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.n_2

import kotlin.jvm.internal.Ref

import theme.ThemeColors
import cn.obsavan.toolutils.utils.DisplayUtils

/*
属于 jian 视图类
当前类主要用于定义一些基础的函数、属性，给兄弟类使用
 */
abstract class JianTagViewGroup(context: Context, set: AttributeSet?): ViewGroup(context,set) {

    // 触摸事件回调
    var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null

    /******************************* 公共数据 ****************************************/
    // 当前view显示的对象
    var OBJ:Node? = null

    /**
     * createLine, createTag and both showEditDataDialog overloads dereference this with !!, so it
     * must be set before any of them runs or a NullPointerException is thrown.
     */
    var jianCtx: JianListListener? = null

    /**
     * The setter pushes the value into each direct JianTagViewGroup child before storing it, and
     * each child's setter does the same, so the whole nested tree gets it; a child of another type
     * stops the push down that branch.
     */
    var moveView:Boolean = false
        set(value) {
            for(i in children){
                if(i is JianTagViewGroup){
                    i.moveView = value
                }
            }
            field = value
        }

    // 是否已经初始化UI
    var isInit = false

    // 折叠状态
    var open = false
        set(value) {
            // Any assignment, even of the same value, marks the UI dirty and queues a relayout,
            // because the folded and unfolded layouts differ.
            field = value
            requestRelayout()
        }

    // ui 是否需要刷新
    var data4UiIsUpdata = false
    // 回调当前视图刷新的监听器
    var upDataListenr: ((Node) -> Unit)? = null

    var uptime = 0L

    // 当前数据
    val cData = LeiNode()

    /******************** 布员属性 ************************/
    // 字体大小
    var textSize = 16f
    // 上下边距
    var paddingTop2Bottom = DisplayUtils.dpToPx(3)
    // 左右边距
    var paddingLeft2Right = DisplayUtils.dpToPx(10)
    // 换行后的左边距
    var marginNewLineLeft = DisplayUtils.dpToPx(30)
    // 组件内边距
    var paddingTag = DisplayUtils.dpToPx(2)
    /**
     * Added below every non-empty line in onLayout, after that line's height.
     */
    var lineMargin = DisplayUtils.dpToPx(1)
    // 是否应用 parentView width
    var enableParentWidth = true
    // 是否允许修改类型
    var dataTypeWritable = true

    /********************  绘制属性 ***********************/
    // 边框工具
    var paint = Paint()
    // 名称颜色画笔
    var paint2 = Paint()
    // 绘制路径
    var mPath = Path()

    /****************** 绘制 ******************************/
    // 用于在 onMeasure 和 onLayout 中传递数据
    val drawData = DrawData()


    /**
     * Both paints take their colours from the theme; the border paint draws anti-aliased dashed
     * strokes, and the group is made clickable so it receives clicks itself.
     */
    init{
        setBackgroundColor(ThemeColors.getColor(R.color.back))
        paint.let{
            it.color= ThemeColors.getColor(R.color.xian)
            it.strokeWidth=1f
            it.isAntiAlias=true
            it.style= Paint.Style.STROKE
        }
        paint2.let{
            it.color= ThemeColors.getColor(R.color.name)
            it.strokeWidth=1f
        }
        val v3= DisplayUtils.dpToPxFloat(3f)
        // Intervals [v3, v3] draw 3dp of stroke and then leave a 3dp gap, with the dash pattern
        // shifted by a phase of 1px.
        val ds = DashPathEffect(floatArrayOf(v3,v3),1f)
        paint.pathEffect= ds
        isClickable = true
    }

    /******************************** 定义函数 ***************************/
    abstract fun measureContent(width: Int, widthMeasureSpec: Int, heightMeasureSpec: Int):Boolean
    /**
     * The btn-based showEditDataDialog calls this after removeAllViews, with isInit set to false
     * during the call and true afterwards, so an implementation must rebuild all children from the
     * given node.
     */
    abstract fun renderNode(node: Node)

    /**
     * createTag calls this on a JianNodeDataView with jianCtx, this group's cData and a change
     * callback.
     */
    abstract fun bindData(newData:Node?,ctx: JianListListener,data: LeiNode, callback: ((Node) -> Unit)? )

    /**
     * All five addView overloads are final and end with requestRelayout, so a subclass cannot add
     * a child without marking the cached measurement stale.
     */
    final override fun addView(child: View?) {
        super.addView(child)
        requestRelayout()
    }

    final override fun addView(child: View?, index: Int) {
        super.addView(child, index)
        requestRelayout()
    }

    final override fun addView(child: View?, params: LayoutParams?) {
        super.addView(child, params)
        requestRelayout()
    }

    final override fun addView(child: View?, index: Int, params: LayoutParams?) {
        super.addView(child, index, params)
        requestRelayout()
    }

    final override fun addView(child: View?, width: Int, height: Int) {
        super.addView(child, width, height)
        requestRelayout()
    }

    /**
     * A non-null node is stored first and then the tag is read back, so passing null re-renders
     * whatever node the view already holds. Only a TextView is rendered: an empty toHtmlStr clears
     * the text; otherwise the HTML result is shown, and a refresh is scheduled only when it
     * differs from the current text.
     */
    fun bindNodeToView(view: View,node: Node?){
        if(node!= null){
            view.setTag(R.id.eobj, node)
        }
        val obj = view.getTag(R.id.eobj)
        if(obj is Node && view is TextView){
            val str = obj.toHtmlStr()
            if(str.isEmpty()){
                view.text = ""
            }
            else {
                val tips = Html.fromHtml(str)
                if(view.text != tips){
                    scheduleRefresh()
                }
                view.text = tips
            }

        }
    }

    /**
     * Builds a vertically centred label at least 35dp tall, where a color of 0 means the theme
     * name colour. A click opens a text-edit dialog whose result sets the text, calls onChange and
     * then updates the placeholder. This label has no TextWatcher, so the hint is updated inside
     * the callback.
     */
    fun addEditText(name: String, color: Int, tips: String, hintMode: Int, onChange: (String) -> Unit, addView: Boolean): TextView {
        val label = TextView(context)
        label.textSize = textSize
        label.setTextColor(if(color==0) ThemeColors.getColor(R.color.name) else color)
        label.gravity = Gravity.CENTER_VERTICAL
        label.minHeight = DisplayUtils.dpToPx(35)
        label.hint = ""

        if(hintMode == tipsModeGreen){
            label.setHintTextColor(ThemeColors.getColor(R.color.kuanlv))
        }
        else if(hintMode == tipsModeGrey){
            label.setHintTextColor(ThemeColors.getColor(R.color.name))
        }
        else if(hintMode == tipsModeRed){
            label.setHintTextColor(ThemeColors.getColor(R.color.red))
        }
        // The hint mode is kept on the view under R.id.mode next to its colour.
        label.setTag(R.id.mode,hintMode)

        label.setPadding(paddingTag,DisplayUtils.dpToPx(3),paddingTag,DisplayUtils.dpToPx(3))

        label.text = name
        if(addView) addView(label)

        // An empty label shows the tips text, or " [ *** ] " when tips is also empty, so it still
        // has visible width to click.
        if(name.isEmpty()){
            if(tips.isEmpty())
                label.hint = " [ *** ] "
            else
                label.hint = "  $tips  "
        }

        setClickAction(label) {
            showEditViewDialog(label) {
                label.text = it

                onChange(it)

                if(it.isEmpty()){
                    if(tips.isEmpty())
                        label.hint = " [ *** ] "
                    else
                        label.hint = "  $tips  "
                }
                else{
                    label.hint = ""
                }
            }
        }
        return label
    }

    /**
     * 弹出文本编辑框，编辑完成后回调并刷新
     */
    private fun showEditViewDialog(clickView: View, callback: (String) -> Unit) {
        // The caller's callback runs before scheduleRefresh, so the new text is already set when
        // the refresh messages are queued.
        DiaUtils.showEditDialog(clickView) {
            callback(it)
            scheduleRefresh()
        }
    }

    /**
     * The label goes through createTextView with its default add = true, so it is added to this
     * group; clicking it folds or unfolds the group.
     */
    fun addKEY(name: String): TextView{
        val label = createTextView(name, JianViewUtils.tagTextColor)
        setClickAction(label) {
            toggleOpen()
        }
        return label
    }

    fun createLabel(name:String): TextView{
        return createTextView(name, JianViewUtils.tagTextColor)
    }

    /**
     * The icon is 25x35dp. toggleOpen only swaps the icon of child 0, so it changes with the state
     * only when this button is the first child.
     */
    fun addStateBtn(){
        val img = ImageView(context)
        img.setImageResource(R.mipmap.zhankai)
        val d6 = DisplayUtils.dpToPx(6)
        img.setPadding(d6,d6,d6,d6)
        addView(img,DisplayUtils.dpToPx(25),DisplayUtils.dpToPx(35))
        setClickAction(img) {
            toggleOpen()
        }
    }

    /**
     * Reset to true for this group at the start of each dispatch and cleared by every descendant
     * JianTagViewGroup that dispatches the same event.
     */
    var callbackDispatchTouch = true
    /**
     * Nested dispatch runs inside super.dispatchTouchEvent. The innermost group therefore finishes
     * first and clears the flag on all its JianTagViewGroup ancestors. When the outer groups reach
     * the check, their flag is already false, so only the deepest group that got the event calls
     * dispatchTouchCallback.
     */
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        callbackDispatchTouch = true
        val handled = super.dispatchTouchEvent(ev)

        // 父级 JianTagViewGroup 不再回调本次触摸事件
        var parent: ViewParent? = this.parent
        // Walks up through every ViewGroup ancestor and stops at the first parent that is not a
        // ViewGroup, or at null.
        while(true){
            if(parent is ViewGroup){
                if(parent is JianTagViewGroup){
                    parent.callbackDispatchTouch = false
                }
                parent = parent.parent
            }
            else{
                break
            }
        }

        // The callback's Boolean result is ignored; the value returned is the one from the normal
        // dispatch.
        if(callbackDispatchTouch){
            val dispatchTouchCallback = dispatchTouchCallback
            if(dispatchTouchCallback != null){
                dispatchTouchCallback.invoke(ev)
            }
        }
        return handled
    }

    /**
     * Flipping open queues a relayout through its setter; the icon becomes shousuo when open and
     * zhankai when closed, only if child 0 is an ImageView.
     */
    fun toggleOpen(){
        val img = getChildAt(0)

        open = !open

        if(img is ImageView){
            if(open){
                img.setImageResource(R.mipmap.shousuo)
            }
            else{
                img.setImageResource(R.mipmap.zhankai)
            }
        }
    }

    /**
     * 插入新的一行
     */
    fun createLine(stat: J2Node){
        // The J2Node is wrapped in an ExIf in MODE_JIANVIEW mode, and any change reported by the
        // line relayouts this group.
        val line = JRNodeLine(context)
        line.bindNode(ExIf(ExIf.MODE_JIANVIEW, null, stat), jianCtx!!, cData) {
            requestRelayout()
        }
        addView(line)
    }

    /**
     *  创建数据展示view，比如 1+2
     *
     *  add 是否添加到 当前 JianTagViewGroup
     */
    fun createTag(node: Node, add: Boolean = true, onChange: ((Node) -> Unit)? = null): JianNodeDataView {
        // Marks this group dirty because a child is about to change. The new view copies
        // dataTypeWritable and the current dispatchTouchCallback; a later change to the callback
        // here does not reach it. Without onChange, edits in the child schedule a refresh of this
        // group. Padding is zeroed after bindData so the nested view fits inline.
        data4UiIsUpdata = true
        val dataView = JianNodeDataView(context, null)
        dataView.let{
            it.dataTypeWritable = dataTypeWritable
            it.bindData(node,jianCtx!!,cData) {
                if(onChange == null) {
                    scheduleRefresh()
                }
                else{
                    onChange.invoke(it)
                }
            }
            it.dispatchTouchCallback = this.dispatchTouchCallback
        }
        if(add) {
            addView(dataView)
        }
        dataView.disableLayoutPadding()
        return dataView
    }


    /**
     * A nested group gives its node, or a fresh SuanNode when it has none; a TextView gives the
     * Node in its R.id.eobj tag. Other child types are logged and give null, as does an index with
     * no child.
     */
    fun getNodeAt(index: Int): Node?{
        val child = getChildAt(index)
        if(child!= null){
            if(child is JianTagViewGroup){
                return child.getNodeOrDefault()
            }
            else if(child is TextView){
                return child.getTag(R.id.eobj) as? Node
            }
            else{
                ScriptUtils.logValues("jian-view,jiantagviewgroup:","obj content",child::class.java)
            }
        }
        return null
    }

    /**
     * Linear scan comparing each child with ==; returns -1 when the view is not a child.
     */
    fun indexOfView(view: View): Int{
        for(i in 0 until childCount){
            if(getChildAt(i)==view) return i
        }
        return -1
    }

    /**
     * 获取第index个子元素关联的Stat
     */
    fun getStatAt(index: Int): J2Node?{
        // Only JianERView, JRIfxView and a JRNodeLine whose dataView is a JRIfxView give a
        // statement. A JRNodeLine holding any other view returns null without a log, and other
        // child types are logged.
        if(childCount > index){
            val child = getChildAt(index)
            if(child!= null){
                if(child is JianERView){
                    return child.getStat()
                }
                else if(child is JRNodeLine){
                    if(child.dataView is JRIfxView){
                        return (child.dataView as JRIfxView).contentView.getStat()
                    }
                }
                else if(child is JRIfxView){
                    return child.contentView.getStat()
                }
                else{
                    ScriptUtils.logValues("jian-view,jiantagviewgroup:","content gstat",index,OBJ?.javaClass,child::class.java)
                }
            }
        }
        return null
    }


    /**
     * Positions are relative to this group, so the left/top arguments are not used. Rows start at
     * paddingTop2Bottom, and each row's children run left to right from its lineOffsets entry. A
     * row of height 0 is skipped and does not move the rows below it down.
     */
    final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var currentHeight = paddingTop2Bottom
        drawData.let {

            for (i in 0 until it.lineHeights.size) {
                // lineHeights, lineViews and lineOffsets are read as parallel lists indexed by
                // row, and the casts assume measureContent stored an Int, an ArrayList<View> and
                // an Int in them.
                val line = it.lineHeights[i] as Int
                val childrenLine = it.lineViews[i] as ArrayList<View>
                var fillL = it.lineOffsets[i] as Int

                if(line == 0) continue

                for(cd in childrenLine){
                    val end = fillL + cd.measuredWidth
                    // With offset 10, leftMargin 2, width 50 and rightMargin 3, the child spans
                    // 12..62 and the next child starts at 65.
                    val childRight = end + ((cd.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
                    val childTop = currentHeight + ((cd.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                    cd.layout(
                        fillL + ((cd.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
                        childTop,
                        childRight,
                        childTop + cd.measuredHeight
                    )
                    fillL = childRight + ((cd.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                }
                currentHeight += line + lineMargin
            }
        }
    }

    /**
     *  自定义 MeasureSpec
     */
    @SuppressLint("DrawAllocation")
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // [1]如果ui未更新（obj未改变）,并且childCount未改变，widthMeasureSpec未改变
        // 那么直接设置 宽高，并 return
        drawData.let {

            // Cached fast path: nothing is dirty, the width spec and child count match the last
            // full pass, and that pass produced a height and rows. The height spec is not
            // compared. A cached width of 0 falls back to ViewGroup's default measuring.
            if(!data4UiIsUpdata&&it.lastWidthMeasureSpec == widthMeasureSpec && it.lastChildCount == childCount && it.contentHeight != 0 && it.lineHeights.size != 0){
                if(it.contentWidth!=0){
                    setMeasuredDimension(it.contentWidth,it.contentHeight)
                }
                else{
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
                return
            }

            // When rows already exist and n_2.d(activity) returns true, the cached size is reused
            // even if the UI is marked dirty.
            if(it.lineHeights.size != 0){
                val activity = ContextUtils.getActivity(this)
                if(activity != null && n_2.d(activity)){
                    if(it.contentWidth!=0){
                        setMeasuredDimension(it.contentWidth,it.contentHeight)
                    }
                    else{
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                    }
                    return
                }
            }

            // The width spec and child count are recorded only on a full pass, so they describe
            // the rows about to be rebuilt.
            it.lastChildCount = childCount
            it.lastWidthMeasureSpec = widthMeasureSpec
        }

        val size = View.MeasureSpec.getSize(widthMeasureSpec)
        // pw is the usable width per child; for example, a 1080px spec with paddingLeft2Right of
        // 30px gives 1050. After disableLayoutPadding it equals the full size.
        val pw = size - paddingLeft2Right


        // [2] 拉起他所有子组件的 onMeasure
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: throw IndexOutOfBoundsException()

            if (child.visibility == View.VISIBLE) {
                if (child is TextView) {
                    // Capping TextView width makes long text wrap inside the row instead of
                    // overflowing it.
                    child.maxWidth = pw
                }
                if(child is ImageView){
                    measureChild(child,widthMeasureSpec,heightMeasureSpec)
                }
                else{
                    // Each child is measured at WRAP_CONTENT first and, only if it comes out wider
                    // than pw, measured again with its layoutParams width fixed to pw. This
                    // changes the child's layoutParams.
                    child.layoutParams.width = LayoutParams.WRAP_CONTENT
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)
                    if (child.measuredWidth > pw) {
                        child.layoutParams.width = pw
                        measureChild(child, widthMeasureSpec, heightMeasureSpec)
                    }
                }
            }
        }

        // The row lists are emptied so that measureContent refills them from scratch; when it
        // returns false, ViewGroup's default measuring sets the size.
        drawData.let{
            it.lineViews.clear()
            it.lineHeights.clear()
            it.lineOffsets.clear()
        }
        if(!measureContent(size,widthMeasureSpec,heightMeasureSpec)){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // The view stays dirty, so the next pass skips the cache, only when the content size came
        // out 0x0 even though there are children and OBJ renders to non-blank text. A null OBJ
        // clears the flag.
        data4UiIsUpdata = (drawData.contentWidth == 0 && drawData.contentHeight == 0 && childCount > 0 && OBJ?.toStr(0)?.trim()?.isNotEmpty() == true)
    }

    /**
     * Used on nested tag views so they sit inline: no vertical padding before the first row, pw
     * equals the full width, and enableParentWidth is off.
     */
    fun disableLayoutPadding(){
        enableParentWidth = false
        paddingTop2Bottom = 0
        paddingLeft2Right = 0
    }

    /**
     * 添加一个 [+] 按钮，点击后添加新标签
     */
    private fun addAddTagButton(){
        // The "[+]" label has hint mode 0 and is added to this group. After a new node is picked
        // and appended, the button removes itself.
        createTextView("[+]", JianViewUtils.tagTextColor, "", 0, true).apply {
            setClickAction(this) {
                addNewTag(it) { newTag ->
                    removeView(this)
                }
            }
        }
    }

    /**
     * 选择新对象并添加到末尾
     */
    private fun addNewTag(clickView: View, callback: (View) -> Unit){
        // The dialog opens at the clicked view's screen position; the picked node is appended with
        // addTAG(-1) and the new view is handed to the callback.
        showEditDataDialog(DisplayUtils.getScreenX(clickView), DisplayUtils.getScreenY(clickView), null) {
            callback(addTAG(it, -1))
        }
    }

    /**
     * 绑定点击事件
     */
    fun setClickAction(view: View, action: (View) -> Unit) {
        // The background is set to btn_jian, replacing whatever background the view had.
        view.setOnClickListener(ViewClickListener(this,action, view))

        view.setBackgroundResource(R.drawable.btn_jian)
    }

    /**
     * Recurses into every descendant, so a long press anywhere inside a compound view reaches the
     * same action; each view gets its own listener that holds that view.
     */
    fun setLongClickAction(view: View,action: (View) -> Unit) {
        view.isClickable = true

        if(view is ViewGroup){
            for(i in 0 until view.childCount){
                setLongClickAction(view.getChildAt(i)?: throw IndexOutOfBoundsException(),action)
            }
        }

        view.setOnLongClickListener(ViewLongClickListener(this,action, view))
    }

    /**
     * The fallback SuanNode is created on each call and not stored in OBJ.
     */
    open fun getNodeOrDefault(): Node{
        return this.OBJ ?: SuanNode()
    }

    /**
     * @param x x轴偏移量
     * @param y y轴偏移量
     * @param node 原始对象
     * @param action 返回最新对象
     */
    fun showEditDataDialog(x: Float,y: Float,node: Node?,action: (Node) -> Unit){
        // The dialog gets this group's cData and type 2; only the chosen node is passed on, and
        // the callback's second value is ignored.
        JianObjectSelectDialog(this.context, JianViewUtils.selectDialogMode,jianCtx!!).show(
            x, y,
            node,
            cData,
            2,
        ) { s, _ ->
            action(s)
        }
    }

    fun showEditDataDialog(
        btn: View,
        deflObj: Node,
        defaultType: Int,
        action: ((Node) -> Unit)?,
    ) {
        // Without an action, the chosen node replaces this group's whole content: all children are
        // removed and renderNode rebuilds them.
        JianObjectSelectDialog(this.context, JianViewUtils.selectDialogMode,jianCtx!!).show(
            DisplayUtils.getScreenX(btn), DisplayUtils.getScreenY(btn),
            deflObj,
            cData,
            defaultType,
        ) { s, _ ->
            if (action == null) {
                removeAllViews()
                isInit = false
                renderNode(s)
                isInit = true
            } else {
                action(s)
            }
        }
    }

    /**
     * Runs after every text change on a createTextView label, including changes made by setText,
     * to keep the placeholder in step and schedule a refresh of the owning group.
     */
    private inner class TagTextWatcher(
        private val tips: String,
        private val view: TextView,
        private val group: JianTagViewGroup
    ): TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if(s!= null){
                val text = s.toString()

                if(text.isEmpty()){
                    if(tips.isEmpty())
                    view.hint = " [ *** ] "
                    else
                        view.hint = "  $tips  "
                }
                else{
                    view.hint = ""
                }

                group.scheduleRefresh()
            }
        }

    }

    companion object {
        const val DEFAULT_POS = 0
    }

    /**
     * A color other than the theme name colour, including 0, adds a 25dp minimum width; 0 then
     * falls back to the name colour for the text. The watcher is attached after the first text is
     * set, so building the label does not schedule a refresh. The label is added with WRAP_CONTENT
     * params when add is true.
     */
    fun createTextView(name: String, color: Int = ThemeColors.getColor(R.color.name), hint: String = "", opKey: Int = 0, add: Boolean = true): TextView {
        val label = TextView(context)
        if(color != ThemeColors.getColor(R.color.name))
            label.minWidth = DisplayUtils.dpToPx(25)
        label.textSize = textSize
        label.setTextColor(if(color==0) ThemeColors.getColor(R.color.name) else color)
        label.gravity = Gravity.CENTER
        label.minHeight = DisplayUtils.dpToPx(35)

        label.hint = ""
        if(opKey == tipsModeGreen){
            label.setHintTextColor(ThemeColors.getColor(R.color.kuanlv))
        }
        else if(opKey == tipsModeGrey){
            label.setHintTextColor(ThemeColors.getColor(R.color.name))
        }
        else if(opKey == tipsModeRed){
            label.setHintTextColor(ThemeColors.getColor(R.color.red))
        }

        label.text = name
        if(name.isEmpty()){
            if(hint.isEmpty())
                label.hint = " [ *** ] "
            else
                label.hint = "  $hint  "
        }
        else{
            label.hint = ""
        }

        label.setTag(R.id.mode,opKey)
        label.addTextChangedListener(TagTextWatcher(hint,label, this))
        label.setPadding(paddingTag,DisplayUtils.dpToPx(3),paddingTag,DisplayUtils.dpToPx(3))
        if(add) {
            addView(label,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return label
    }

    /**
     * 添加一个 文字节点组件
     */
    fun addPlainText(name: String) {
        // Uses the default name colour and removes all padding so the text sits flush against its
        // neighbours.
        createTextView(name).let {
            it.setPadding(0,0,0,0)
        }
    }

    /**
     * 当前类绘测时每个组件对象的绘测
     */
    fun addTAG(obj: Node, fl: Int): View {
        // The Ref holds the created view so the click handler and TagLongClickListener act on
        // whatever view it holds when they fire. LayoutNode, IFNode, WhenNode and ForNode become
        // nested data views whose changes go to upDataListenr; any other node becomes a coloured,
        // editable TextView.
        val textView = Ref.ObjectRef<View>()

        if(obj is LayoutNode || obj is IFNode || obj is WhenNode || obj is ForNode) {
            textView.element = createTag(obj, false) {
                upDataListenr?.invoke(it)
            }
        }
        else{
            // Built with color 0, the red hint mode and add = false, so the view is inserted only
            // by the runOnUiThread block below.
            textView.element = createTextView(
                "",
                0,
                "",
                tipsModeRed,
                false
            )
            textView.element.let {
                it as TextView
                it.setTextColor(
                    when(obj){
                        is GFunNode -> ThemeColors.getColor(R.color.funName)
                        is VarNode -> ThemeColors.getColor(R.color.varName)
                        is JsNode -> ThemeColors.getColor(R.color.js)
                        is E2Node -> ThemeColors.getColor(R.color.tNum)
                        else -> JianViewUtils.tagTextColor
                    }
                )
                it.text = obj.toStr(0)
                it.setTag(R.id.eobj,obj)
                setClickAction(it) { tag ->
                    val objNow =
                        (textView.element as TextView).getTag(R.id.eobj)
                    showEditDataDialog(DisplayUtils.getScreenX(tag), DisplayUtils.getScreenY(tag), if (objNow is Node) objNow else null) { node ->
                        textView.element.let{ label2 ->
                            label2.setTag(R.id.eobj, node)
                            bindNodeToView(label2,null)
                            requestRelayout()
                        }
                    }
                }

                it.setOnLongClickListener(
                    TagLongClickListener(0, this, textView)
                )
            }
        }
        // fl of -1 appends and any other value inserts at that index. When called off the main
        // thread the view is added later, so the returned view may not have a parent yet.
        ThreadUtils.runOnUiThread {
            if(fl==-1){
                this.addView(textView.element)
            }
            else {
                this.addView(textView.element, fl)
            }
        }
        return textView.element
    }

    /**
     * 标签长按菜单的选择处理
     *
     * @param which 0 在前面插入，1 在后面插入，2 替换，3 删除
     */
    fun onTagMenuSelected(textView: Ref.ObjectRef<View>, xx: Float, yy: Float, view1: View, which: Int) {
        // which 0 inserts before the tag, clamped so that an index of 0 or -1 inserts at the
        // front. which 1 inserts at index + 1 (the front when not found). which 2 rebinds view1 to
        // the new node. which 3 removes the tag and puts a [+] button back once the group is
        // empty. Any other value does nothing.
        val index = indexOfView(textView.element)
        when (which) {
            0 -> {
                // Clamped to 0, so a tag at index 0 (or one not found) inserts at the front.
                var pos2 = index
                if (pos2 <= 0) {
                    pos2 = 0
                }
                showEditDataDialog(xx, yy, null) { newobj ->
                    addTAG(newobj, pos2)
                }
            }
            1 -> {
                showEditDataDialog(xx, yy, null) { newobj ->
                    addTAG(newobj, index + 1)
                }
            }
            2 -> {
                showEditDataDialog(xx, yy, null) { newobj ->
                    bindNodeToView(view1, newobj)
                }
            }
            3 -> {
                removeViewAt(index)
                if (childCount == 0) {
                    addAddTagButton()
                }
            }
        }
    }


    /**
     * Message codes for the two debounced messages posted to mHandler. The Handler is built with
     * the constructing thread's Looper and HandlerCallback(this).
     */
    val what_upui = -520
    val what_updatacallbak = -521
    val sign = System.nanoTime()
    val mHandler = Handler(HandlerCallback(this))

    /**
     * 设置完成 childView 后使用此函数重绘
     */
    fun requestRelayout() {
        // Marks this view dirty and replaces any pending relayout message, so a burst of calls
        // gives one message 50ms after the last call. It then walks up synchronously: a JRNodeLine
        // parent is refreshed, a JianTagViewGroup parent recurses, and a LinearLayout parent
        // passes the call to its own JianTagViewGroup parent. Every group above is marked dirty,
        // so none of them reuses its cached measurement.
        data4UiIsUpdata = true
        if (mHandler.hasMessages(what_upui)) {
            mHandler.removeMessages(what_upui)
        }
        mHandler.sendEmptyMessageDelayed(what_upui, 50L)
        val p = parent
        if (p != null) {
            if(p is JRNodeLine){
                p.refresh()
            }
            else if(p is JianTagViewGroup){
                p.requestRelayout()
            }
            else if(p is LinearLayout){
                val pp = p.parent
                if(pp is JianTagViewGroup){
                    pp.requestRelayout()
                }
            }
        }

    }

    /**
     * 设置 0.3 秒后刷新
     */
    fun scheduleRefresh(){
        // Also queues a relayout, and in addition restarts a 300ms message, so repeated edits
        // produce one message 300ms after the last.
        requestRelayout()
        if (mHandler.hasMessages(what_updatacallbak)) {
            mHandler.removeMessages(what_updatacallbak)
        }
        mHandler.sendEmptyMessageDelayed(what_updatacallbak, 300L)
    }

    /**
     * Removing by index schedules the longer refresh as well as the relayout.
     */
    final override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleRefresh()
    }

    /**
     * Hint colour modes read by createTextView and addEditText; 0 or any other value leaves the
     * default hint colour.
     */
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3


}

/*
 * A base ViewGroup that shows a Node as a row of tappable labels and nested tag views, wrapping
 * them into lines whose layout is computed by subclasses in measureLines and stored in drawData.
 * Children are created through the factory helpers, bound to their Node through the R.id.eobj view
 * tag, and edited through JianObjectSelectDialog or text dialogs. Every change goes through
 * requestUpdate or scheduleUpdate, which debounce a relayout and the upDataListenr callback on
 * mHandler, and also push the update to enclosing editor views. jianCtx must be set before any
 * helper that opens a dialog or builds a child tag. Touch events are reported through
 * dispatchTouchCallback only by the innermost group that handled them.
 */
package cn.nr19.jian_view.editor.jianr.view.tag

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.DrawData
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JRNodeLine
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ViewUtils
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
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.nr19.jian_view.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.nr19.jian_view.utils.JianViewUtils

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.KeyboardUtils

import android.view.ViewGroup.MarginLayoutParams

import com.blankj.utilcode.util.ColorUtils

abstract class JianTagViewGroup: ViewGroup {

    //当前数据
    var OBJ: Node? = null
    //运行环境
    var jianCtx: JianEditViewContext? = null
    //是否可进行拖动视图排序
    var moveView = false
        set(value) {
            // The flag is passed down to direct children of this type, and each child's setter
            // passes it further down, so the whole subtree follows.
            for (child in children) {
                if (child is JianTagViewGroup) child.moveView = value
            }
            field = value
        }

    //是否初始化完成
    var init = false

    /**
     * Changing it triggers a relayout of this view and its enclosing views, so subclasses can show
     * or hide content based on it.
     */
    var open = false
        set(value) {
            field = value
            requestUpdate()
        }

    /**
     * A dirty flag: while it is true, onMeasure skips its cached result and measures everything
     * again.
     */
    var data4UiIsUpdata = false

    /**
     * Called with getNodeOrDefault() about 300 ms after the last scheduleUpdate. Container tags
     * made in addTag also call it directly with their own node.
     */
    var upDataListenr: ((obj: Node) -> Unit)? = null

    /**
     * One instance per group, passed to every dialog and child view this group creates.
     */
    val cData: LeiNode = LeiNode()

    var textSize = 16f

    /**
     * Set by the owner and copied into child tags made by createTag; dispatchTouchEvent calls it.
     */
    var dispatchTouchCallback: ((ev: MotionEvent) -> Boolean)? = null

    /**
     * top or bottom padding
     */
    var paddingTop2Bottom = DisplayUtils.dpToPx(3)

    /**
     * Subtracted from the width given by the parent to get the widest a single child may be
     * measured in onMeasure.
     */
    var paddingLeft2Right = DisplayUtils.dpToPx(10)

    /**
     * 换行的tag左边缩进
     */
    var marginNewLineLeft = DisplayUtils.dpToPx(30)

    /**
     * tag-padding
     */
    var paddingTag = DisplayUtils.dpToPx(2)

    var lineMargin = DisplayUtils.dpToPx(1) //行距

    //是否在计算ViewGroup宽度时使用父级最大宽度， false的情况下ViewGroup宽度由内容决定
    var enableParentWidth = true

    /**
     * Copied into each JianNodeDataView made by createTag.
     */
    var dataTypeWritable = true

    constructor(context: Context, set: AttributeSet?): super(context, set) {
        // paint draws dashed 1 px anti-aliased strokes (3 dp dash, 3 dp gap, phase 1); paint2 is a
        // plain 1 px stroke in the name colour.
        setBackgroundColor(ColorUtils.getColor(R.color.back))
        paint.color = ColorUtils.getColor(R.color.xian)
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint2.color = ColorUtils.getColor(R.color.name)
        paint2.strokeWidth = 1f

        val v3: Float = DisplayUtils.dpToPxFloat(3f)
        val effect = DashPathEffect(floatArrayOf(v3, v3), 1f)
        paint.pathEffect = effect

        // The Handler uses the looper of the constructing thread, so the view must be built on a
        // looper thread, normally the main thread. Both message codes are removed and sent again
        // before each post, so repeated requests within the delay collapse into one relayout or
        // one callback.
        isClickable = true
        mHandler = Handler { msg ->
            when (msg.what) {
                what_upui -> requestLayout()
                what_updatacallbak -> upDataListenr?.invoke(getNodeOrDefault())
            }
            true
        }
    }

    fun showEditDataDialog(x: Float, y: Float, node: Node?, callback: ((obj: Node) -> Unit)) {
        // Passing a null node opens the dialog for creating a new object; cData and mode 2 are
        // passed on unchanged.
        JianObjectSelectDialog(context, JianViewUtils.statusBarHeight, jianCtx!!).show(x, y, node, cData, 2) { it, _ ->
            callback(it)
        }
    }

    /**
     * 显示新增数据/编辑数据 对话框
     */
    fun showDataDialogAt(btn: View, deflObj: Node, i: Int = 0, callback: ((obj: Node) -> Unit)? = null){
        // With no callback, the chosen node replaces the whole content: children are removed and
        // loadData runs while init is false, so subclasses can tell a rebuild from later edits.
        JianObjectSelectDialog(context, JianViewUtils.statusBarHeight, jianCtx!!).show(
            DisplayUtils.getScreenX(btn), DisplayUtils.getScreenY(btn), deflObj, cData, i) { it, _ ->
            if(callback!=null){
                callback(it)
            } else {
                removeAllViews()
                init = false
                loadData(it)
                init = true
            }
        }
    }

    fun bindNodeToView(view: View, node: Node?){
        // A null node means "render again from the node already stored in the tag".
        if(node!=null){
            view.setTag(R.id.eobj,node)
        }
        val n = view.getTag(R.id.eobj)
        if(n is Node && view is TextView){
            val s = n.toHtmlStr()
            // An empty HTML string clears the text without scheduling an update. Otherwise
            // scheduleUpdate runs only when the displayed text actually changes.
            if(s.isEmpty()){
                view.text = ""
            }else {
                val str = Html.fromHtml(s)
                if(view.text!=str) scheduleUpdate()
                view.text = str
            }
        }
    }
    /**
     * 创建 新增Tag 按钮 [ + ]
     * 点击触发 showNewTagDialog 显示创建对象对话框
     */
    fun addAddTagButton(toEnd: Boolean): View {
        // Uses key colour and mode 0, and is appended at once. After a node is chosen, the node is
        // added as a tag and the [+] button removes itself.
        val btn = createLabel("[+]", JianViewUtils.keyColor,
            "",0,toEnd)
        btn.setOnClickCallback{
            showNewTagDialog(DisplayUtils.getScreenX(it), DisplayUtils.getScreenY(it)) { node ->
                addTag(node)
                removeView(btn)
            }
        }
        return btn
    }

    /**
     * 添加 按钮
     */
    fun addKeyButton(str: String): TextView {
        // Tapping toggles open, which also swaps the icon if the first child is the state
        // ImageView.
        val btn = createLabel(str, JianViewUtils.keyColor, "",0,true)
        btn.setOnClickCallback{
            toggleOpen()
        }
        return btn
    }

    /**
     * 创建一个标准的 文本框 仅仅展示文本
     */
    fun createPlainLabel(title: String): TextView{
        return createLabel(title, JianViewUtils.keyColor, "",0,true)
    }

    /**
     * 添加一个 tag 按钮 标签 显示对象描述文本
     */
    fun addTag(obj: Node, index: Int = -1): View {
        // Control-flow and layout nodes get a nested JianNodeDataView that is not appended by
        // createTag, because it is added below at the requested index. Every other node becomes a
        // single coloured label showing toStr(0).
        val view: View = if(obj is LayoutNode || obj is IFNode || obj is WhenNode || obj is ForNode){
            createTag(obj,false) {
                upDataListenr?.invoke(it)
            }
        } else {
            // Red hint mode makes an empty label show its placeholder hint in red.
            val v = createLabel("",0,"",tipsModeRed,false)
            v.setTextColor(
                when(obj){
                    is GFunNode -> ColorUtils.getColor(R.color.funName)
                    is VarNode -> ColorUtils.getColor(R.color.varName)
                    is JsNode -> ColorUtils.getColor(R.color.js)
                    is E2Node -> ColorUtils.getColor(R.color.tNum)
                    else -> JianViewUtils.keyColor
                }
            )
            v.text = obj.toStr(0)
            v.setTag(R.id.eobj,obj)

            v.setOnClickCallback { clicked ->
                val n = v.getTag(R.id.eobj)
                showEditDataDialog(DisplayUtils.getScreenX(clicked), DisplayUtils.getScreenY(clicked), n as? Node) {
                    v.setTag(R.id.eobj,it)
                    bindNodeToView(v,null)
                    requestUpdate()
                }
            }
            // 长按菜单：0 前插入，1 后插入，2 替换，3 删除
            v.setOnLongClickListener { view1 ->
                val xx = DisplayUtils.getScreenX(view1)
                val yy = DisplayUtils.getScreenY(view1)
                DiaUtils.showTagMenu(xx, yy) { i ->
                    val q = indexOfView(v)
                    when (i) {
                        0 -> {
                            var pos2 = q
                            // If the view is no longer found, q is -1, so inserting before it
                            // falls back to the front.
                            if (pos2 <= 0) pos2 = 0
                            showNewTagDialog(xx, yy) { newobj -> addTag(newobj, pos2) }
                        }
                        1 -> showNewTagDialog(xx, yy) { newobj -> addTag(newobj, q + 1) }
                        2 -> showNewTagDialog(xx, yy) { newobj -> bindNodeToView(view1, newobj) }
                        3 -> {
                            // Deleting the last tag leaves an empty group, so a [+] button is
                            // appended to allow adding again.
                            removeViewAt(q)
                            if (childCount == 0) addAddTagButton(true)
                        }
                    }
                }
                true
            }
            v
        }
        // addView with index -1 appends. runOnUiThread may post the add when called off the main
        // thread, so the returned view can still be detached.
        ThreadUtils.runOnUiThread { addView(view, index) }
        return view
    }

    /**
     * 创建 一行
     */
    fun createLine(node: J2Node): JRNodeLine {
        val line = JRNodeLine(context)
        // The node is wrapped in an ExIf in the MODE_JIANVIEW mode. Any change in the line only
        // triggers a relayout of this group, not the data callback.
        line.bindNode(ExIf(ExIf.MODE_JIANVIEW, null, node),jianCtx!!,cData){
            requestUpdate()
        }
        addView(line)
        return line
    }

    /**
     * 创建一个Tag 显示对象节点
     */
    fun createTag(obj: Node, toEnd: Boolean = true, callback: ((obj: Node) -> Unit)? = null): JianNodeDataView {
        // Marks the layout dirty before the child exists, so the next measure does not reuse the
        // cached size.
        data4UiIsUpdata = true
        val view = JianNodeDataView(context, null)
        view.dataTypeWritable = dataTypeWritable
        view.bindData(obj,jianCtx!!,cData) {
            // Without a callback, edits in the child schedule both a relayout and the
            // upDataListenr callback of this group.
            if(callback==null) scheduleUpdate() else callback(it)
        }
        view.dispatchTouchCallback = dispatchTouchCallback
        if(toEnd) {
            addView(view)
        }
        view.resetLayoutSpacing()
        return view
    }

    override fun onLayout(changed: Boolean, l: Int, top: Int, r: Int, b: Int) {

        // Lines are stacked from the top padding, each moved down by its height plus lineMargin.
        // Lines with height 0 are skipped without adding lineMargin.
        var t = paddingTop2Bottom

        for (i in 0 until drawData.lineHeights.size) {

            val mh = drawData.lineHeights[i]
            val lineViews = drawData.lines[i]
            var left = drawData.lineLefts[i]
            if(mh == 0) continue

            for (child in lineViews) {
                // Example: left 20, measured width 50, leftMargin 4, rightMargin 6 gives a child
                // spanning 24..74, and the next child starts at 80.
                val lc = left + child.measuredWidth
                val leftMargin1 = (child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
                val v: Int = lc + leftMargin1
                val ct = t + ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                val rt = ct + child.measuredHeight
                child.layout(left + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0), ct,
                    v,
                    rt)
                left = v + ((child.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
            }

            t += mh + lineMargin
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 数据与宽度未变化时沿用上次的测量结果
        if (!data4UiIsUpdata && drawData.measureSpec == widthMeasureSpec && drawData.childCount == childCount
            && drawData.height != 0 && drawData.lineHeights.size != 0) {
            if (drawData.width != 0) setMeasuredDimension(drawData.width, drawData.height)
            else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        if(drawData.lineHeights.size!=0){
            val activity: Activity? = ViewUtils.getActivity(this)
            // While the soft keyboard is shown, any earlier result is kept even if data or width
            // changed, so the content does not reflow under an open keyboard.
            if (activity != null && KeyboardUtils.isSoftInputVisible(activity)) {
                if (drawData.width != 0) setMeasuredDimension(drawData.width, drawData.height)
                else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
        }

        drawData.childCount = childCount
        drawData.measureSpec = widthMeasureSpec
        // Example: a spec size of 400 px and paddingLeft2Right of 30 px caps each child at 370 px.
        val maxViewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val parentMaxWidth = maxViewWidth - paddingLeft2Right
        for (child in children) {
            if(child.visibility != View.VISIBLE) continue
            if(child is TextView){
                child.maxWidth = parentMaxWidth
            }
            // Non-image children are first measured at WRAP_CONTENT. Only those wider than the cap
            // get a fixed width and a second measure. ImageViews keep their own params and are
            // measured once.
            if (child !is ImageView) {
                child.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                if(child.measuredWidth>parentMaxWidth) {
                    child.layoutParams.width = parentMaxWidth
                } else continue
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }

        // The line lists are rebuilt from scratch, so onLayout places only what measureLines puts
        // in them.
        drawData.lines.clear()
        drawData.lineHeights.clear()
        drawData.lineLefts.clear()

        // A false result from measureLines falls back to the default ViewGroup measure.
        if(!measureLines(maxViewWidth, widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // The dirty flag stays set only when both stored sizes are 0, there are children, and OBJ
        // prints non-blank text. For example, a result of width 300 and height 80 clears it, so
        // the next pass can use the cache.
        data4UiIsUpdata = !(drawData.width != 0 || drawData.height != 0 || childCount<=0 || ((OBJ?.toStr(0)?.trim()?.isNotEmpty()) != true))
    }

    abstract fun bindData(obj: Node?, ctx: JianEditViewContext, leiNode: LeiNode, callback: ((obj: Node) -> Unit)? = null)

    /**
     * Must fill drawData.lines, lineHeights, lineLefts and the stored size, and set the measured
     * dimension; returns false to fall back to the default measure.
     */
    abstract fun measureLines(maxViewWidth: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean

    abstract fun loadData(tdata: Node)

    /**
     * Every addView overload marks the group dirty and posts a relayout, but does not post the
     * data callback.
     */
    override fun addView(child: View?) {
        super.addView(child)
        requestUpdate()
    }

    override fun addView(child: View?, index: Int) {
        super.addView(child, index)
        requestUpdate()
    }

    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        super.addView(child, index, params)
        requestUpdate()
    }

    override fun addView(child: View?, width: Int, height: Int) {
        super.addView(child, width, height)
        requestUpdate()
    }

    override fun addView(child: View?, params: LayoutParams?) {
        super.addView(child, params)
        requestUpdate()
    }

    /**
     * Removal also posts the upDataListenr callback, unlike addView.
     */
    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleUpdate()
    }

    /**
     * 显示新增对象对话框到指定坐标x,y, callback点击确认回调
     */
    fun showNewTagDialog(x: Float, y: Float, callback: ((obj: Node) -> Unit)){
        showEditDataDialog(x, y, null,callback)
    }

    /**
     * 显示文本编辑对话框，确认后回调并更新
     */
    fun showEditViewDialog(clickView: TextView, callback: (String) -> Unit) {
        // The text is applied by the caller's callback before the update is scheduled, so the
        // relayout sees the new text.
        DiaUtils.showEditDialog(clickView) {
            callback(it)
            scheduleUpdate()
        }
    }

    fun scheduleUpdate(){
        requestUpdate()
        // Debounced: each call restarts the 300 ms timer, so a burst of edits reports the node
        // once.
        if(mHandler.hasMessages(what_updatacallbak)) mHandler.removeMessages(what_updatacallbak)
        mHandler.sendEmptyMessageDelayed(what_updatacallbak, 300)
    }

    fun toggleOpen(){
        // Only the first child's icon is swapped. addStateButton appends, so the icon changes only
        // if the state button was added while the group was empty.
        val child = getChildAt(0)
        open = !open
        if (child is ImageView) {
            val img = child
            val src = if (open) R.mipmap.shousuo else R.mipmap.zhankai
            img.setImageResource(src)
        }
    }

    /**
     * 创建标签, toEnd 为 true 时添加到当前view中
     */
    fun createLabel(
        name: String,
        color: Int = ColorUtils.getColor(R.color.name),
        tips: String = "",
        mode: Int = 0,
        toEnd: Boolean = true
    ): TextView {
        val view = TextView(context)
        // Labels in a non-default colour get a 25 dp minimum width. A colour of 0 means the
        // default name colour.
        if(color!=ColorUtils.getColor(R.color.name))
            view.minWidth =  DisplayUtils.dpToPx(25)
        view.textSize = textSize
        view.setTextColor(if(color==0) ColorUtils.getColor(R.color.name) else color)
        view.gravity = Gravity.CENTER
        view.minHeight =  DisplayUtils.dpToPx(35)
        view.hint = ""
        when(mode){
            tipsModeRed -> view.setHintTextColor(ColorUtils.getColor(R.color.red))
            tipsModeGreen -> view.setHintTextColor(ColorUtils.getColor(R.color.kuanlv))
            tipsModeGrey -> view.setHintTextColor(ColorUtils.getColor(R.color.name))
        }
        view.text = name
        // An empty label shows a placeholder hint, with tips padded by two spaces when given, so
        // it keeps a visible, tappable size.
        if(name.isEmpty()) view.hint = if(tips.isEmpty()) " [ *** ] " else "  "+tips+"  "
        else view.hint = ""
        view.setTag(R.id.mode,mode)
        view.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int,count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every text change recomputes the hint and schedules an update, so text set in
                // code also reaches upDataListenr.
                s?.let{
                    val cstr = it.toString()
                    view.hint = if(cstr.isEmpty()) if(tips.isEmpty()) " [ *** ] " else "  "+tips+"  "
                    else ""
                    scheduleUpdate()
                }
            }
        })
        view.setPadding(paddingTag, DisplayUtils.dpToPx(3),paddingTag,DisplayUtils.dpToPx(3))
        if(toEnd) addView(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    /**
     * 创建标签,并添加到当前view中
     */
    fun createCompactLabel(name: String): TextView {
        // Fixed to the name colour, mode 0 and appended, then its padding is removed.
        val view = createLabel(name, ColorUtils.getColor(R.color.name),"",
            0,true)
        view.setPadding(0,0,0,0)
        return view
    }

    /**
     * 创建可编辑标签, toEnd 为 true 时添加到当前view中
     */
    fun addEditText(
        name: String,
        color: Int = ColorUtils.getColor(R.color.name),
        tips: String = "",
        mode: Int = 0,
        contentChangeCallback: (String) -> Unit,
        toEnd: Boolean = true
    ): TextView {
        val view = TextView(context)
        view.textSize = textSize
        view.setTextColor(if(color==0) ColorUtils.getColor(R.color.name) else color)
        view.gravity = Gravity.CENTER_VERTICAL
        view.minHeight = DisplayUtils.dpToPx(35)
        view.hint = ""
        when(mode){
            tipsModeRed -> view.setHintTextColor(ColorUtils.getColor(R.color.red))
            tipsModeGreen -> view.setHintTextColor(ColorUtils.getColor(R.color.kuanlv))
            tipsModeGrey -> view.setHintTextColor(ColorUtils.getColor(R.color.name))
        }
        view.setTag(R.id.mode,mode)
        view.setPadding(paddingTag, DisplayUtils.dpToPx(3),paddingTag,DisplayUtils.dpToPx(3))
        view.text = name
        if(toEnd) addView(view)
        // The hint is set only for empty text. The click handler below keeps it in sync after each
        // edit.
        if(name.isEmpty()){
            view.hint = if(tips.isEmpty()) " [ *** ] " else "  "+tips+"  "
        }
        view.setOnClickCallback {
            showEditViewDialog(view) { str ->
                view.text = str
                contentChangeCallback(str)
                view.hint = if (str.isEmpty()) if(tips.isEmpty()) " [ *** ] " else "  "+tips+"  "
                else ""
            }
        }

        return view
    }

    var callbackDispatchTouch = true

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A child group handling the event clears this flag on all its ancestor groups after this
        // point, so only the innermost group invokes dispatchTouchCallback.
        callbackDispatchTouch = true
        val rs = super.dispatchTouchEvent(ev)
        // 已由子级回调时，上级不再回调
        var p = parent
        // The walk continues through non-tag ViewGroups, so groups nested inside other containers
        // are also silenced.
        while (p is ViewGroup){
            if(p is JianTagViewGroup) p.callbackDispatchTouch = false
            p = p.parent
        }
        if(callbackDispatchTouch)
            dispatchTouchCallback?.invoke(ev)
        return rs
    }

    fun View.setOnLongClickRecursive(callback: ((View) -> Unit)){
        this.isClickable = true
        // Children are handled before this view. Every listener returns true, so a long press is
        // consumed wherever it lands in the subtree.
        if (this is ViewGroup) {
            for (child in this.children) {
                child.setOnLongClickRecursive(callback)
            }
        }
        this.setOnLongClickListener {
            callback(this)
            true
        }
    }

    fun View.setOnClickCallback(callback: ((View) -> Unit)){
        this.setOnClickListener {
            callback(this)
        }
        // Every view given a click callback also gets the btn_jian background.
        this.setBackgroundResource(R.drawable.btn_jian)
    }

    fun addStateButton(){
        val view = ImageView(context)
        view.setImageResource(R.mipmap.zhankai)
        val padding =  DisplayUtils.dpToPx(6)
        view.setPadding(padding,padding,padding,padding)

        // Appended at a fixed 25 x 35 dp size. toggleOpen switches its icon only while it is child
        // 0.
        addView(view, DisplayUtils.dpToPx(25), DisplayUtils.dpToPx(35))
        view.setOnClickCallback {
            toggleOpen()
        }
    }

    fun getJ2NodeAt(index: Int): J2Node? {
        // Returns null for an out-of-range index. For a JRNodeLine, a J2Node is built only when
        // its dataView is a JRIfxView; other children are logged and give null.
        if(childCount<=index) return null
        val child = getChildAt(index)?: return null
        if(child is JianERView){
            return child.buildJ2Node()
        } else if(child is JRNodeLine){
            val dataView = child.dataView
            if(dataView is JRIfxView) return dataView.viewStat.buildJ2Node()
        } else if(child is JRIfxView){
            return child.viewStat.buildJ2Node()
        } else {
            ScriptUtils.logValues("jian-view,jiantagviewgroup:", "content gstat", index, OBJ?.javaClass, child.javaClass)
        }
        return null
    }

    open fun getNodeOrDefault(): Node {
        // Used when OBJ has not been set yet, so callbacks always receive a non-null node.
        return OBJ?: SuanNode()
    }

    fun getNodeAt(index: Int): Node? {
        // getChildAt returns null for an out-of-range index, which gives null here.
        val child = getChildAt(index)
        if(child!=null){
            when(child){
                is JianTagViewGroup -> {
                    return child.getNodeOrDefault()
                }
                is TextView -> {
                    return child.getTag(R.id.eobj) as? Node
                }
                else -> ScriptUtils.logValues("jian-view,jiantagviewgroup:", "obj content", child.javaClass)
            }
        }
        return null
    }

    fun indexOfView(view: View): Int {
        for (i in 0 until childCount) {
            if (getChildAt(i) == view) {
                return i
            }
        }
        return -1
    }

    fun requestUpdate() {
        // Besides a debounced 50 ms requestLayout, the update is pushed up the tree: a JRNodeLine
        // parent is refreshed, a parent group updates itself in turn, and a LinearLayout is
        // skipped over to its parent group.
        data4UiIsUpdata = true
        if(mHandler.hasMessages(what_upui)) mHandler.removeMessages(what_upui)
        mHandler.sendEmptyMessageDelayed(what_upui, 50)
        val parent = parent ?: return
        if(parent is JRNodeLine){
            parent.refresh()
        } else if(parent is JianTagViewGroup) parent.requestUpdate()
        else if(parent is LinearLayout) {
            ((parent.parent as? JianTagViewGroup)?: return).requestUpdate()
        }
    }

    /**
     * 不使用父级宽度，并清除内边距
     */
    fun resetLayoutSpacing() {
        // Used for nested tags: width then follows the content, and no padding is added around the
        // lines.
        enableParentWidth = false
        paddingTop2Bottom = 0
        paddingLeft2Right = 0
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Written by onMeasure and measureLines, read by onLayout; the cached width spec and child
     * count decide whether measuring can be skipped.
     */
    val drawData = DrawData()
    var uptime: Long = 0

    var paint: Paint = Paint()
    var paint2: Paint = Paint()
    var mPath = Path()
    val mHandler: Handler

    /**
     * Message codes handled by the Handler built in the constructor.
     */
    val what_upui = -520
    val what_updatacallbak = -521

    val sign = System.nanoTime()

    /**
     * Hint colour modes used by createLabel and addEditText; any other mode keeps the default hint
     * colour.
     */
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3
}

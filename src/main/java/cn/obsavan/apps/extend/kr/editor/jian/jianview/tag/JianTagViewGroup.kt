/*
 * Lays out tag children (text tags, icon buttons, nested groups, cards and lines) in wrapped rows
 * and keeps them in step with a bound JianNode as the user edits. Subclasses supply loadData,
 * updateData and measureLines. measureLines fills drawData's rows, heights and left offsets;
 * onMeasure caches them and onLayout replays them. Every addView overload and removeViewAt calls
 * notifyDataChanged, which marks the UI dirty, posts a debounced relayout and walks up to ancestor
 * groups. scheduleUpdate also posts a debounced callback that hands getObjOrDefault to
 * upDataListenr, and touches reach dispatchTouchCallback only in the innermost group on the touch
 * path.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.SpannedString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ActivityUtils
import cn.obsavan.apps.extend.script.app.ColorTheme
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.DiaUtils as ToolDiaUtils
import cn.obsavan.toolutils.utils.dp

import jiannode.JianNode
import jiannode.JianTextNode
import jiannode.JianStatement
import jiannode.JianBlockNode
import jiannode.JianStructNode
import jiannode.JianCallNode
import jiannode.JianGroupNode
import jiannode.JianLineData
import jiannode.JianVarNode
import jiannode.JianFunNode
import jiannode.JianChainNode
import jiannode.JianCodeNode
import jiannode.JianNullNode
import jianclass.ClassInfo
import cn.obsavan.toolutils.utils.DisplayUtils

abstract class JianTagViewGroup(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    var uptime: Long = 0
    /**
     * Invoked from dispatchTouchEvent only when no descendant group cleared callbackDispatchTouch;
     * createTag copies it into each new card.
     */
    var dispatchTouchCallback: ((ev: MotionEvent) -> Boolean)? = null

    /**
     * Node bound to this group; getObjOrDefault substitutes a JianNullNode when it is null, and
     * onMeasure reads its text to decide whether an empty measurement should be retried.
     */
    var OBJ: JianNode? = null
    var jianCtx: JianEditViewContext? = null
    /**
     * Once showTagMenu sets this, later long presses no longer open the tag menu; setMoveView
     * pushes the value down to nested groups.
     */
    private var moveView: Boolean = false
    /**
     * Checked by MHandlerUpdate when the delayed callback fires: while false the listener is not
     * called. showEditDataDialog holds it false during updateData and sets it true afterwards.
     */
    var init = false
    private var open = false

    /**
     * When true, onMeasure skips its cache and measures again. notifyDataChanged and createTag set
     * it, and each full measure recomputes it at the end.
     */
    var data4UiIsUpdata = false

    /**
     * Receives getObjOrDefault 300 ms after the last scheduleUpdate, and also receives card
     * changes forwarded directly by addTAG.
     */
    var upDataListenr: ((obj: JianNode) -> Unit)? = null

    /**
     * Shared with the select dialogs, cards and lines this group creates.
     */
    val cData = ClassInfo()

    var textSize = 16f

    /**
     * The top value is the y offset of the first row in onLayout; the left/right value is
     * subtracted from the spec width to give the widest a child may be. disablePadding zeroes
     * both.
     */
    var paddingTop2Bottom = 3.dp    // Top & Bottom
    var paddingLeft2Right = 10.dp    // Left & Right

    var marginNewLineLeft = 30.dp

    var paddingTag = 3.dp

    /**
     * Vertical gap that onLayout adds after each row of non-zero height.
     */
    var lineMargin = 1.dp
    var enableParentWidth = true
    /**
     * Copied into every card built by createTag.
     */
    var dataTypeWritable = true
    init {
        setBackgroundColor(App.getColor(R.color.back))
    }

    /**
     * Keeps a tag view's placeholder in step with its text. Empty text shows the tips padded with
     * two spaces on each side, or the bracketed placeholder when tips is empty, and any text
     * clears the hint. Each change also calls scheduleUpdate on the owning group, so typing keeps
     * restarting the 300 ms callback delay.
     */
    class TagTextWatcher constructor(
        private val tips: String,
        private val view: TextView,
        private val group: JianTagViewGroup
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            s?.toString()?.let {
                // Example: tips "name" with empty text gives the hint "  name  ".
                val hint = if (it.isEmpty()) {
                    if (tips.isEmpty()) " [ *** ] "
                    else "  $tips  "
                } else {
                    ""
                }
                view.hint = hint
                // Runs for every edit, including programmatic setText calls from bindTagView.
                group.scheduleUpdate()
            }
        }
    }

    var paint = Paint()
    var paint2 = Paint()
    var mPath = Path()

    init {
        // The outline paint is a 1 px anti-aliased stroke with dashes and gaps of 3 dp each,
        // offset by a phase of 1; paint2 keeps a solid highlight colour.
        paint.color = App.getColor(R.color.xian)
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        //未触发时
        paint.style = Paint.Style.STROKE
        paint2.color = ColorTheme.highlightColor
        paint2.strokeWidth = 1f
        val len = DisplayUtils.dpToPxFloat(3f)
        val phase = 1F
        val effect = DashPathEffect(floatArrayOf(len, len), phase)
        paint.pathEffect = effect

        // Makes the group itself take clicks, so taps on empty space do not fall through to the
        // parent.
        isClickable = true
    }
    /**
     * Measurement cache shared by onMeasure, measureLines and onLayout: the width spec and child
     * count it was built for, the resulting size, and per-row child lists, heights and left
     * offsets.
     */
    val drawData = DrawData()

    // what_upui 重新布局，what_updatacallbak 回调数据更新
    val mHandler: Handler = Handler { msg ->
        when (msg.what) {
            what_upui -> requestLayout()
            // Reports the node only if init is true at the moment the message fires, not when it
            // was posted.
            what_updatacallbak -> MHandlerUpdate(this).invoke()
        }
        true
    }
    /**
     * These codes are declared after mHandler, but the lambda reads them only when a message
     * arrives, after construction has finished.
     */
    val what_upui = -520
    val what_updatacallbak = -521
    val sign = System.nanoTime()
    /**
     * createTag passes a change callback here that goes either to scheduleUpdate or to the
     * caller's callback.
     */
    abstract fun loadData(obj: JianNode?, viewData: JianEditViewContext, cData: ClassInfo, change: ((call: JianNode)->Unit)?)

    /**
     * Called by the callback-less showEditDataDialog after removeAllViews, with init held false
     * for the duration of the call.
     */
    abstract fun updateData(obj: JianNode)

    class MHandlerUpdate(private val group: JianTagViewGroup) : Function0<Unit> {
        override fun invoke() {
            if (group.init) {
                group.upDataListenr?.invoke(group.getObjOrDefault())
            }
        }
    }

    /**
     * Hint colour modes used by addEditText and createTagTextView: 1 red, 2 green, 3 grey. Any
     * other value keeps the TextView's default hint colour, and the mode is also stored on the
     * view under R.id.mode.
     */
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3

    /**
     * Builds a vertically centred text tag that is edited through a dialog rather than watched. On
     * confirm it sets the text, reports it through contentChangeCallback, refreshes the
     * placeholder and schedules an update. Unlike createTagTextView it attaches no TagTextWatcher
     * and sets no minimum width.
     */
    fun addEditText(
        name: String,
        i: Int = App.getColor(R.color.name),
        tips: String ="",
        mode: Int = 0,
        contentChangeCallback: (String)->Unit,
        addView: Boolean = true
    ): TextView {
        val tv = TextView(context)
        tv.textSize = textSize
        // A colour of 0 falls back to the name colour, the same rule createTagTextView uses.
        val color = if (i == 0) App.getColor(R.color.name) else i
        tv.setTextColor(color)
        tv.gravity = Gravity.CENTER_VERTICAL
        tv.minHeight = 35.dp
        tv.hint = ""
        when (mode) {
            tipsModeGreen -> {
                tv.setHintTextColor(App.getColor(R.color.kuanlv))
            }
            tipsModeGrey -> {
                tv.setHintTextColor(App.getColor(R.color.name))
            }
            tipsModeRed -> {
                tv.setHintTextColor(App.getColor(R.color.red))
            }
        }
        tv.setTag(R.id.mode, mode)

        tv.setPadding(paddingTag,3.dp,paddingTag,3.dp)

        tv.text = name
        if (addView) {
            // Goes through the overridden addView, so the group is marked dirty for relayout.
            addView(tv)
        }

        // The placeholder is set only at creation here; later changes are handled in the dialog
        // callback below.
        if (name.isEmpty()) {
            val hint = if (tips.isEmpty()) " [ *** ] "
            else "  $tips  "
            tv.hint = hint
        }

        bindClick(tv) {
            ToolDiaUtils.showEditDialog(tv) {
                tv.text = it
                contentChangeCallback(it)

                val hint = if (it.isEmpty()) {
                    if (tips.isEmpty()) " [ *** ] "
                    else "  $tips  "
                } else {
                    ""
                }
                tv.hint = hint

                scheduleUpdate()
            }

        }

        return tv
    }

    /**
     * Key tag in a fixed colour; a click toggles the open state.
     */
    fun addKEY(value: String): TextView {
        val view = createTagTextView(value, Color.parseColor("#0031B4"))
        bindClick(view) {
            toggleOpen()
        }
        return view
    }

    fun addLabel(value: String): TextView {
        return createTagTextView(value, ColorTheme.textColor)
    }

    /**
     * Appends a 25 x 35 dp expand icon. toggleOpen swaps its image only when it is child 0, so
     * callers add it before other children.
     */
    fun addStateBtn() {
        val view = ImageView(context)
        view.setImageResource(R.mipmap.zhankai)
        val padding = 6.dp
        view.setPadding(padding, padding, padding, padding)
        addView(view, 25.dp, 35.dp)
        bindClick(view) {
            toggleOpen()
        }
    }

    /**
     * Placeholder [+] tag. Choosing a node in the dialog appends it with addTAG and then removes
     * this button. With addView false, attaching the button is left to the caller.
     */
    fun addAddTagButton(addView: Boolean): View {
        val btnAdd = createTagTextView("[+]", ColorTheme.addButtonColor, addView = addView)
        bindClick(btnAdd) { btnAddView ->
            val x = DisplayUtils.getScreenX(btnAddView)
            val y = DisplayUtils.getScreenY(btnAddView)
            showAddObjDialog(x,y){
                addTAG(it)
                removeView(btnAdd)
            }
        }
        return btnAdd
    }


    /**
     * Stores obj under R.id.eobj when it is non-null, then renders whatever node that tag holds. A
     * view without a node tag, or one that is not a TextView, is left unchanged. Text nodes render
     * toStr(0) as plain text; other nodes render toHtmlStr through Html.fromHtml, and an empty
     * HTML string blanks the view without scheduling an update.
     */
    fun bindTagView(view: View, obj: JianNode?) {
        obj?.let { view.setTag(R.id.eobj, it) }
        val vObj = view.getTag(R.id.eobj)
        if (vObj !is JianNode) return
        if (view is TextView) {
            if (vObj is JianTextNode) {
                val tStr = vObj.toStr(0)
                // 有变化才 notify
                val newText = SpannedString.valueOf(tStr)
                if (view.text != newText) scheduleUpdate()
                view.text = newText
            } else {
                val htmlText = vObj.toHtmlStr()
                if (htmlText.isEmpty()) {
                    view.text = ""
                    return
                }
                val newText = Html.fromHtml(htmlText)
                if (view.text != newText) scheduleUpdate()
                view.text = newText
            }
        }
    }



    /**
     * 创建标签 TextView
     * @param name 初始值
     * @param color 字体颜色
     * @param tips 空值时tips 内容
     * @param mode 提示色：0 默认 1红 2绿 3灰
     */
    fun createTagTextView(name: String, color:Int = App.getColor(R.color.name),tips: String = "", mode: Int = 0, addView: Boolean = true): TextView {
        val view = TextView(context)

        // Only non-default colours get the 25 dp minimum width, so key and [+] tags stay tappable
        // even when short.
        if (color != App.getColor(R.color.name)) {
            view.minWidth = 25.dp
        }
        view.textSize = textSize
        view.setTextColor(if (color == 0) App.getColor(R.color.name) else color)
        view.gravity = Gravity.CENTER
        view.minHeight = 35.dp
        view.hint = ""
        when(mode){
            tipsModeGreen -> {
                view.setHintTextColor(App.getColor( R.color.kuanlv))
            }
            tipsModeGrey -> {
                view.setHintTextColor(App.getColor( R.color.name))
            }
            tipsModeRed -> {
                view.setHintTextColor(App.getColor(R.color.red))
            }
        }

        // 初始化设值
        view.text = name
        if (name.isEmpty()) {
            val hint = if (tips.isEmpty()) " [ *** ] "
            else "  $tips  "
            view.hint = hint
        } else {
            view.hint = ""
        }
        view.setTag(R.id.mode, mode)

        // The watcher is attached after the initial text is set, so the initial value schedules
        // nothing and every later change does.
        view.addTextChangedListener(TagTextWatcher(tips,view, this))

        view.setPadding(paddingTag,3.dp,paddingTag,3.dp)
        // With addView false the caller attaches the view, as addTAG does inside App.withActivity.
        if (addView)
            addView(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)

        return view
    }

    /**
     * 创建标签，卡片类对象使用卡片视图，其它使用 TextView
     * @param pos 插入位置，-1 时加到末尾
     */
    fun addTAG(obj: JianNode, pos: Int = -1): View {
        var view: View
        // Block, struct, call and group nodes become a card from createTag whose changes go
        // straight to upDataListenr. Every other node becomes a text tag with a red hint, coloured
        // by getNodeColor, edited through the select dialog on click and managed through
        // showTagMenu on long press.
        if (obj !is JianBlockNode && obj !is JianStructNode && obj !is JianCallNode && obj !is JianGroupNode) {
            val tv = createTagTextView("", 0, "", tipsModeRed, false)
            view = tv
            tv.setTextColor(getNodeColor(obj))
            tv.text = obj.toStr(0)
            tv.setTag(R.id.eobj, obj)
            bindClick(tv) { v ->
                val tag = tv.getTag(R.id.eobj)
                // The dialog opens on the tag's current node; the picked node replaces the tag, is
                // rendered by bindTagView and marks the group dirty.
                showEditDataDialog(DisplayUtils.getScreenX(v), DisplayUtils.getScreenY(v), tag as? JianNode) {
                    tv.setTag(R.id.eobj, it)
                    bindTagView(tv, null)
                    notifyDataChanged()
                }
            }
            tv.setOnLongClickListener { showTagMenu(tv, it) }
        } else {
            view = createTag(obj, false) {
                upDataListenr?.invoke(it)
            }
        }
        // The child is attached and bound inside App.withActivity. A pos of -1 appends to the
        // end.
        App.withActivity {
            if (pos == -1) {
                addView(view, FrameLayout.LayoutParams(-2, -2))
            } else {
                addView(view, pos, FrameLayout.LayoutParams(-2, -2))
            }
            // Passing null re-renders from the stored tag; for a card, which is not a TextView,
            // nothing is rendered.
            bindTagView(view, null)
            postInvalidate()
        }
        return view
    }

    /**
     * Variables, functions, code of type "js" and code of type "e2" get their own theme colours;
     * all other nodes use textColor.
     */
    fun getNodeColor(obj: JianNode): Int {
        return when (obj) {
            is JianVarNode -> ColorTheme.varColor
            is JianFunNode -> ColorTheme.funColor
            // 链式对象取最后一项的颜色
            is JianChainNode -> getNodeColor(obj.objs[obj.objs.size - 1])
            else -> {
                if (obj is JianCodeNode) {
                    if (obj.type == "e2") {
                        return App.getColor(R.color.tNum)
                    }
                    if (obj.type == "js") {
                        return ColorTheme.jsColor
                    }
                }
                ColorTheme.textColor
            }
        }
    }


    /* **********************************************************************************************
     *
     * 绘制长相关 锁定长宽为屏幕宽、wrap 换行
     *
     ***********************************************************************************************/

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 有缓存时读取缓存
        if (!data4UiIsUpdata &&
            drawData.measureSpec == widthMeasureSpec &&
            drawData.childCount == childCount &&
            drawData.height != 0 &&
            drawData.lineHeights.size != 0) {
            // Cache hit: same width spec and child count, nothing marked changed, and an earlier
            // result with rows. A cached width of 0 falls back to ViewGroup's default measure.
            if (drawData.width != 0) {
                setMeasuredDimension(drawData.width, drawData.height)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            return
        }
        // While the activity is reported busy, an earlier result with rows is reused even if data
        // changed. data4UiIsUpdata is left as it is, so a later measure redoes the work.
        if (drawData.lineHeights.size != 0 && ActivityUtils.isBusy(App.instance.activity!!)) {
            if (drawData.width != 0) {
                setMeasuredDimension(drawData.width, drawData.height)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            return
        }

        // 更新缓存
        drawData.childCount = childCount
        drawData.measureSpec = widthMeasureSpec

        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Widest a child may be. Example: a 1000 px spec with a 30 px paddingLeft2Right allows 970
        // px.
        val childWidthMeasureSpec = width - paddingLeft2Right
        // 设置子 item 的宽高用于测量。如果 setMaxWidth 则应用这个值
        children.forEach {
            if (it.visibility == VISIBLE) {
                (it as? TextView)?.run {
                    this.maxWidth = childWidthMeasureSpec
                }
                // Non-image children are first measured at wrap content. Any that exceed the limit
                // are measured again with their layout width pinned to it, so long tags wrap
                // instead of overflowing. Images keep their fixed layout size.
                if (it !is ImageView) {
                    it.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    measureChild(it, widthMeasureSpec, heightMeasureSpec)
                    if (it.measuredWidth > childWidthMeasureSpec) {
                        it.layoutParams.width = childWidthMeasureSpec
                        measureChild(it, widthMeasureSpec, heightMeasureSpec)
                    }
                } else {
                    measureChild(it, widthMeasureSpec, heightMeasureSpec)

                }
            }
        }

        // 清空历史，重新测量
        drawData.lines.clear()
        drawData.lineHeights.clear()
        drawData.lineLefts.clear()
        // measureLines fills the cleared row lists; when it returns false the default ViewGroup
        // measure is used instead.
        if (!measureLines(width, widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // 测量后存在内容为空的可能，此时应确保 getChildCount() 含有子项，因为子项会动态加入(createTag)
        data4UiIsUpdata = (drawData.width == 0 && drawData.height == 0 && childCount > 0) &&
                        OBJ?.toStr(0)?.trim()?.isNotEmpty() == true
    }

    /**
     * 按行测量子项。返回 false 时使用默认测量
     */
    abstract fun measureLines(width:Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean


    /**
     * Replays the rows from measure. Each row starts at its stored left, children go left to right
     * with any MarginLayoutParams margins, and rows stack from paddingTop2Bottom with lineMargin
     * between them. Rows of height 0 take no space. Example: top padding 9, lineMargin 3 and
     * heights 40, 0, 30 put row 0 at y 9 and row 2 at y 52.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var nextLeft: Int
        var top = paddingTop2Bottom
        for (i in drawData.lineHeights.indices) {
            val maxHeight = drawData.lineHeights[i]
            val lineChild = drawData.lines[i]
            nextLeft = drawData.lineLefts[i]
            if (maxHeight != 0) {
                // 行内子项遍历
                for (view in lineChild) {
                    // 布局
                    nextLeft += (view.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
                    val left = nextLeft
                    val right = left + view.measuredWidth
                    // The top margin offsets a child from the row's top; children are not centred
                    // within the row height.
                    val top2 = top + ((view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                    val bottom = top2 + view.measuredHeight
                    view.layout(left, top2, right, bottom)
                    // 布局后计算下个 left 位置
                    nextLeft = right + ((view.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
                }
                top += maxHeight + lineMargin
            }
        }
    }

    /**
     * Marks the UI dirty at once but debounces the data callback: each call cancels any pending
     * callback and reposts it 300 ms later, so a burst of edits yields one upDataListenr call
     * after the last one.
     */
    fun scheduleUpdate() {
        notifyDataChanged()
        if (mHandler.hasMessages(what_updatacallbak))
            mHandler.removeMessages(what_updatacallbak)
        mHandler.sendEmptyMessageDelayed(what_updatacallbak, 300)
    }

    /* **********************************************************************************************
     *
     * 数据加载和通知
     *
     ***********************************************************************************************/
    fun notifyDataChanged() {
        // Relayout is debounced to 50 ms the same way. The change then travels upward: a JianLine
        // parent is told through invalidateParent and the walk stops there. A JianTagViewGroup
        // parent, directly or through one LinearLayout in between, is notified recursively, and
        // any other parent ends the walk.
        data4UiIsUpdata = true
        if (mHandler.hasMessages(what_upui)) {
            mHandler.removeMessages(what_upui)
        }
        mHandler.sendEmptyMessageDelayed(what_upui, 50)

        var p: ViewParent? = parent ?: return
        if (p is JianLine) {
            p.invalidateParent()
            return
        }
        if (p !is JianTagViewGroup) {
            if (p !is LinearLayout) {
                return
            }
            p = p.parent
            if (p !is JianTagViewGroup) {
                return
            }
        }
        p.notifyDataChanged()
    }

    /* **********************************************************************************************
     *
     * 子功能
     *
     ***********************************************************************************************/
    fun showEditDataDialog(x: Float, y: Float, obj: JianNode?, callback: (JianNode) -> Unit) {
        // Opens the select dialog at a screen position in mode 2 with no default node and passes
        // only the chosen node on; jianCtx must already be set.
        JianObjectSelectDialog(context, AppData.dialogMode, jianCtx!!).show(x, y, obj, cData, 2) { par0, _ ->
            callback(par0)
        }
    }

    /**
     * Without a callback, the chosen node rebuilds the whole group: children are cleared,
     * updateData runs with init false, and init is left true afterwards.
     */
    fun showEditDataDialog(btn: View, deflObj: JianNode, mode: Int = 0, callback: ((JianNode) -> Unit)? = null) {
        JianObjectSelectDialog(context, AppData.dialogMode, jianCtx!!)
            .show(DisplayUtils.getScreenX(btn), DisplayUtils.getScreenY(btn), deflObj, cData, mode) { par0, _ ->
                if (callback != null) {
                    callback(par0)
                } else {
                    removeAllViews()
                    init = false
                    updateData(par0)
                    init = true
                }
            }
    }

    fun showAddObjDialog(x: Float, y: Float, callback: (JianNode) -> Unit) {
        showEditDataDialog(x, y, null, callback)
    }

    /**
     * Long-press handler for text tags. Unless moveView is already set, it shows a four-item menu.
     * The tag's index is looked up when an item is chosen: item 0 inserts a new node at that
     * position (an index of -1 becomes 0), item 1 inserts after it, item 2 rebinds the tag to a
     * new node, and item 3 removes it and puts back a [+] button when the group becomes empty. In
     * every case moveView is then set and the long press is consumed.
     */
    private fun showTagMenu(btnEventView: View, viewTemp: View): Boolean {
        if (!moveView) {
            val tag = btnEventView.getTag(R.id.eobj)
            val x = DisplayUtils.getScreenX(btnEventView)
            val y = DisplayUtils.getScreenY(btnEventView)
            val items = arrayOf("向前插入","向后加入","重置","删除")
            DiaUtils.showListMenu(x,y,{
                val index = indexOfChildView(btnEventView)
                when(it) {
                    0 -> {
                        val i = index
                        showAddObjDialog(x,y) { obj ->
                            addTAG(obj, if (i <= 0) 0 else i)
                        }
                    }
                    1 -> {
                        showAddObjDialog(x,y) { obj ->
                            addTAG(obj, index + 1)
                        }
                    }
                    2 -> {
                        showAddObjDialog(x,y) { obj ->
                            bindTagView(viewTemp, obj)
                        }
                    }
                    3 -> {
                        removeViewAt(index)
                        if (childCount == 0) {
                            addAddTagButton(true)
                        }
                    }
                }

            },*items)
        }
        setMoveView(true)
        return true
    }

    /**
     * Flips the open state, which marks the group dirty. The icon image changes only when child 0
     * is an ImageView.
     */
    fun toggleOpen() {
        val btnTb = getChildAt(0)
        setOpen(!open)

        if (btnTb is ImageView) {
            btnTb.setImageResource(if (open) R.mipmap.shousuo else R.mipmap.zhankai)
        }
    }

    /**
     * A JianView gives its statement directly, a JianCardIfxView gives the statement of its
     * jianView whether it is bare or the dataView of a JianLine, and other kinds return null.
     * Unexpected non-line children are also logged.
     */
    fun getStatementAt(index: Int): JianStatement? {
        if (childCount > index) {
            val childAt = getChildAt(index)
            if (childAt != null) {
                if (childAt is JianView) {
                    return childAt.statement()
                }
                if (childAt is JianLine) {
                    if (childAt.dataView is JianCardIfxView) {
                        val dataView = childAt.dataView
                        return (dataView as JianCardIfxView).jianView.statement()
                    }
                } else {
                    if (childAt is JianCardIfxView) {
                        return childAt.jianView.statement()
                    }
                    App.log("content gstat", index, OBJ?.javaClass, childAt.javaClass)
                }
            }
        }
        return null
    }

    /**
     * getChildAt returns null for an out-of-range index, so no bounds check is needed. A node is
     * returned for a nested JianTagViewGroup or a TextView holding one.
     */
    fun getObjAt(index: Int): JianNode? {
        val childAt = getChildAt(index)
        if (childAt != null) {
            if (childAt is JianTagViewGroup) {
                return childAt.getObjOrDefault()
            }
            // A TextView returns its R.id.eobj tag, or null when that tag is absent or not a node;
            // other child kinds are logged.
            if (childAt is TextView) {
                return childAt.getTag(R.id.eobj) as? JianNode
            } else {
                App.log("obj content", childAt.javaClass)
            }
        }
        return null
    }

    fun getTextViewAt(index: Int): TextView? {
        if (childCount > index) {
            val childAt = getChildAt(index)
            if (childAt != null && childAt is TextView) {
                return childAt
            }
        }
        return null
    }

    /**
     * Scans by equality and returns -1 for a view that is not a child; showTagMenu maps that to 0
     * for an insert-before.
     */
    fun indexOfChildView(view: View): Int {
        for (i in 0 until childCount) {
            if (getChildAt(i) == view) {
                return i
            }
        }
        return -1
    }

    /**
     * Unlike the addView overloads, this schedules the full 300 ms data callback, so listeners
     * hear about deletions made through removeViewAt.
     */
    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleUpdate()
    }


    fun setOpen(t: Boolean) {
        open = t
        notifyDataChanged()
    }

    /**
     * Recurses only through direct JianTagViewGroup children; groups nested inside other container
     * types keep their own flag.
     */
    fun setMoveView(r: Boolean) {
        children.forEach {
            if (it is JianTagViewGroup)
                it.setMoveView(r)
        }
        moveView = r
    }

    /**
     * ViewGroup's shorter addView overloads delegate to the indexed ones, so one add can run
     * notifyDataChanged more than once; the 50 ms debounce collapses the relayouts. None of these
     * schedule the data callback.
     */
    override fun addView(view: View?) {
        super.addView(view)
        notifyDataChanged()
    }

    override fun addView(view: View?, index: Int) {
        super.addView(view, index)
        notifyDataChanged()
    }

    override fun addView(view: View?, width: Int, height: Int) {
        super.addView(view, width, height)
        notifyDataChanged()
    }

    override fun addView(view: View?, index: Int, params: LayoutParams?) {
        super.addView(view, index, params)
        notifyDataChanged()
    }

    override fun addView(view: View?, params: LayoutParams?) {
        super.addView(view, params)
        notifyDataChanged()
    }

    /**
     * Reset at the start of each dispatch and cleared by any descendant group dispatching the same
     * event.
     */
    var callbackDispatchTouch = true

    /**
     * Children dispatch before this group clears the flag on every JianTagViewGroup ancestor. So
     * by the time an outer group checks its flag, an inner group on the touch path has cleared it,
     * and only the innermost group invokes dispatchTouchCallback. The return value is the normal
     * dispatch result, not the callback's.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        callbackDispatchTouch = true
        val ret = super.dispatchTouchEvent(ev)

        var parent = parent
        while (parent != null && parent is ViewGroup) {
            if (parent is JianTagViewGroup) {
                parent.callbackDispatchTouch = false
            }
            parent = parent.parent
        }
        if (callbackDispatchTouch)
            dispatchTouchCallback?.invoke(ev)
        return ret
    }

    /**
     * 创建卡片，用于tag内不含子内容的情况下使用
     */
    fun createTag(obj: JianNode, addToView: Boolean = true, callback: ((obj_: JianNode)->Unit)? = null): JianCardDataView {
        // Marks the group dirty before the card exists, so the next measure bypasses the cache.
        data4UiIsUpdata = true
        // The card shares this group's context, class info, touch callback and writability, and
        // has padding disabled. Its changes go to callback when one is given, otherwise to
        // scheduleUpdate.
        return (JianCardDataView(context, null).apply {
            dataTypeWritable = this@JianTagViewGroup.dataTypeWritable
            loadData(obj, this@JianTagViewGroup.jianCtx!!, this@JianTagViewGroup.cData) {
                if (callback == null) {
                    this@JianTagViewGroup.scheduleUpdate()
                } else {
                    callback(it)
                }
            }
            dispatchTouchCallback = this@JianTagViewGroup.dispatchTouchCallback
            if (addToView) {
                this@JianTagViewGroup.addView(this)
            }
            disablePadding()
        })
    }

    /**
     * Wraps the statement in a JianLineData, binds it and appends the line. Changes inside the
     * line only mark this group dirty through notifyDataChanged.
     */
    fun createLine(obj: JianStatement): JianLine {
        return JianLine(context).apply {
            bindData(JianLineData(0, null, obj), this@JianTagViewGroup.jianCtx!!, this@JianTagViewGroup.cData) {
                this@JianTagViewGroup.notifyDataChanged()
            }
            this@JianTagViewGroup.addView(this)
        }
    }

    /**
     * Used for embedded cards: with zero padding, rows start at y 0 and children may use the full
     * spec width.
     */
    fun disablePadding() {
        enableParentWidth = false
        paddingTop2Bottom = 0
        paddingLeft2Right = 0
    }

    fun bindClick(view: View, fn: (View) -> Unit) {
        view.setOnClickListener { fn(view) }
        // Replaces any existing background with the button drawable so the tag shows press
        // feedback.
        view.setBackgroundResource(R.drawable.btn_jian)
    }

    /**
     * Sets the listener on the view and on every descendant. Each one passes itself, not the root,
     * to fun1 and consumes the long press.
     */
    fun bindLongClick(view: View, fun1: (View) -> Unit) {
        view.isClickable = true
        if (view is ViewGroup) {
            view.children.forEach {
                bindLongClick(it, fun1)
            }
        }
        view.setOnLongClickListener {
            fun1(view)
            true
        }
    }

    /**
     * Returns a fresh JianNullNode on each call while OBJ is null; subclasses may override it.
     */
    open fun getObjOrDefault(): JianNode {
        return OBJ ?: JianNullNode()
    }
}

/*
 * Lays out small tag views (text tags, nested node editors, an expand button) in wrapped rows to
 * show and edit one syntax node. Children come from the create* helpers, and every addView
 * overload calls requestRedraw. That call marks the measure cache dirty, schedules a layout and
 * walks the request up through enclosing groups. onMeasure reuses the cached size in drawData when
 * it can; otherwise it limits child widths and lets the subclass's measureCustom build the rows
 * that onLayout places. Edits go through postUpdate, which calls upDataListenr once with the
 * current node after a 300 ms pause.
 */
package app.editor.condition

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ImageUtils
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

import app.renroto.ScriptUtils
import app.jian.dialog.NodeDialogHelper
import jian.JianContext

import com.blankj.utilcode.util.ThreadUtils

import java.util.Objects
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils

abstract class JianTagGroup (context: Context, attrs: AttributeSet?):ViewGroup(context, attrs) {
    var uptime = 0L

    /**
     * Called from dispatchTouchEvent only by the innermost JianTagGroup that handles an event.
     * createJianNodeView copies it into each nested view.
     */
    var dispatchTouchCallback : ((MotionEvent) -> Boolean)? = null

    /**
     * Node returned by getNodeOrEmpty. onMeasure also checks its text to decide whether a zero
     * measured size should keep the dirty flag set.
     */
    var OBJ: Node? = null

    var jianCtx: JianContext? = null

    /**
     * The setter pushes the value to direct JianTagGroup children, whose own setters pass it
     * further down, so the whole nested tree ends up with the same value.
     */
    var moveView = false
        set(value) {
            for (i in this.children) {
                if (i is JianTagGroup) {
                    i.moveView = value
                }
            }
            field = value
        }

    var init = false

    /**
     * Flipped by toggleOpen. Any assignment also schedules a redraw through requestRedraw.
     */
    var open = false
        set(value) {
            field = value
            requestRedraw();
        }

    /**
     * Dirty flag read by onMeasure: while true, the cached size is skipped unless the soft
     * keyboard is showing. requestRedraw and createJianNodeView set it; the end of onMeasure
     * clears it or keeps it.
     */
    var data4UiIsUpdata = false

    /**
     * Receives getNodeOrEmpty() through mHandler 300 ms after the last postUpdate call.
     */
    @JvmField
    var upDataListenr : ((Node) -> Unit)? = null

    /**
     * Passed to every node dialog and nested node view created here, so they all work on this same
     * instance.
     */
    val cData = LeiNode();

    init {
        setBackgroundColor(ColorUtils.getColor(R.color.back))
    }

    companion object {

        const val NO_STATE = 0
    }

    var textSize = 16f

    // 上下边距
    var paddingTop2Bottom = DisplayUtils.dpToPx(3)
    // 左右边距
    var paddingLeft2Right = DisplayUtils.dpToPx(10)
    // 换行缩进
    var marginNewLineLeft = DisplayUtils.dpToPx(30)
    // tag间隔
    var paddingTag = DisplayUtils.dpToPx(2)
    // 行间隔
    var lineMargin = DisplayUtils.dpToPx(1)

    var enableParentWidth = true

    /**
     * Copied into each nested view made by createJianNodeView.
     */
    var dataTypeWritable = true

    var paint = Paint()
    var paint2 = Paint()
    var mPath = Path()

    /**
     * paint is a 1 px anti-aliased stroke with a 3 dp dash and 3 dp gap at phase 1; paint2 is a
     * solid 1 px line in the name color.
     */
    init {
        paint.color = ColorUtils.getColor(R.color.xian)
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint2.color = ColorUtils.getColor(R.color.name)
        paint2.strokeWidth = 1f
        val a1 = DisplayUtils.dpToPxFloat(3f)
        val effects = DashPathEffect(floatArrayOf(a1, a1), 1f)
        paint.pathEffect = effects

        setClickable(true)
    }

    /**
     * Shared by onMeasure, measureCustom and onLayout. childViews, rowHeights and rowWidths are
     * parallel lists with one entry per row.
     */
    val drawData = MeasureCache()

    abstract fun initData(node: Node?, ctx: JianContext, data: LeiNode, callback: ((Node) -> Unit)?)

    /**
     * Called when a child node is replaced through its popup or a nested node view.
     */
    abstract fun onNodeChanged(node: Node)

    /**
     * Both message kinds are debounced: each sender removes any pending message of that kind
     * before posting a new delayed one, so a burst of calls ends in a single layout or callback.
     */
    val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            what_upui -> requestLayout()
            what_updatacallbak -> upDataListenr?.invoke(getNodeOrEmpty())
        }
        true
    })
    val what_upui = -520

    /**
     * Example: edits at 0, 100 and 200 ms each restart the timer, so upDataListenr fires once, at
     * about 500 ms.
     */
    fun postUpdate() {
        requestRedraw()
        if (mHandler.hasMessages(what_updatacallbak)) {
            mHandler.removeMessages(what_updatacallbak)
        }
        mHandler.sendEmptyMessageDelayed(what_updatacallbak, 300)
    }

    val what_updatacallbak = -521

    /**
     * Keeps an emptied tag visible and tappable by putting back its placeholder hint, and reports
     * every text change to the owner through postUpdate.
     */
    inner class TagTextWatcher(val  hint: String, internal var view: TextView, val owner: JianTagGroup) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
        override fun afterTextChanged(editable: Editable?) {
            if (editable == null) return;
            // With an empty hint the generic " [ *** ] " placeholder is shown; otherwise the hint
            // is padded with two spaces on each side.
            if (editable.toString()?.length == 0) {
                if (hint.length == 0)
                    view.hint = " [ *** ] "
                else
                    view.hint = "  ${hint}  "
            } else {
                view.hint = ""
            }
            owner.postUpdate()
        }
    }

    /**
     * Returning false makes onMeasure fall back to the default ViewGroup measurement. onLayout
     * places only the rows found in drawData, so an implementation that returns true has to fill
     * childViews, rowHeights and rowWidths (the starting left x of each row) and the cached size.
     */
    abstract fun measureCustom(sizeWidth: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean

    val sign = System.nanoTime()

    /**
     * Hint color modes read by createTag and createEditText. Any other value, such as the default
     * 0, leaves the platform hint color.
     */
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3

    /**
     * Set to true at the start of each dispatch; nested groups clear it on their ancestors while
     * the event passes through them.
     */
    @set:JvmName("setCallbackDispatchTouchField") // a function of the same JVM name sets it for Java callers
    var callbackDispatchTouch = true

    /**
     * Builds a tag whose click passes its current text to callback. A color of 0 means the default
     * name color. The placeholder hint is applied only when name is empty.
     */
    fun createTag(
        name: String,
        color: Int,
        hint: String,
        mode: Int,
        callback: (String) -> Unit,
        attach: Boolean
    ): TextView {
        val view = TextView(context)
        view.textSize = textSize

        view.setTextColor(if(color==0)ColorUtils.getColor(R.color.name)else color)
        view.gravity = Gravity.CENTER_VERTICAL
        view.minHeight = DisplayUtils.dpToPx(35)
        view.hint = ""
        if (mode == tipsModeGreen) {
            view.setHintTextColor(ColorUtils.getColor(R.color.kuanlv));
        } else if (mode == tipsModeGrey) {
            view.setHintTextColor(ColorUtils.getColor(R.color.name)); // Grey is same as name
        } else if (mode == tipsModeRed) {
            view.setHintTextColor(ColorUtils.getColor(R.color.red));
        }
        view.setTag(R.id.mode, mode)

        view.setPadding(paddingTag, DisplayUtils.dpToPx(3), paddingTag, DisplayUtils.dpToPx(3))

        view.text = name

        if (attach)
            addView(view)

        if(name.isEmpty()) {
            if (hint.isEmpty()) view.hint = " [ *** ] "
            else view.setHint("  ${hint}  ")
        }

        bindClick(view) {
            callback(view.text.toString())
        }

        return view;
    }

    /**
     * Every addView overload is final and calls requestRedraw, so adding a child in any way
     * invalidates the measure cache here and in the enclosing groups.
     */
    final override fun addView(child: View?) {
        super.addView(child)
        requestRedraw();
    }

    /**
     * Attached, key-colored text whose click expands or collapses the group.
     */
    fun createTextTag(name: String) : TextView{
        val view = createEditText(name, JianViewUtils.keyColor)
        bindClick(view) {
            toggleOpen()
        }
        return view
    }

    fun createPlainText(name: String) : TextView{
        return createEditText(name, JianViewUtils.keyColor)
    }

    /**
     * toggleOpen swaps this icon only when the button is the child at index 0. The button is 25 ×
     * 35 dp with 6 dp padding.
     */
    fun addExpandButton() {
        val expandBtn = ImageView(context)
        expandBtn.setImageResource(R.mipmap.zhankai) // 设置默认图标
        val padding = DisplayUtils.dpToPx(6)
        expandBtn.setPadding(padding, padding, padding, padding)

        val btnSize = DisplayUtils.dpToPx(25) // 按钮尺寸
        val btnHeight = DisplayUtils.dpToPx(35)
        addView(expandBtn, btnSize, btnHeight)

        bindClick(expandBtn) {
            toggleOpen()
        }
    }


    /**
     * Order matters: the flag is set first, then children dispatch, and nested groups clear this
     * flag during their own pass. Example: outer A holds B and B is touched; A sets its flag, B
     * sets its own, then B's parent walk clears A's flag and B invokes its callback; back in A the
     * flag is false, so A stays silent.
     */
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        callbackDispatchTouch = true

        val result = super.dispatchTouchEvent(ev)

        // 只由最内层的 JianTagGroup 回调触摸事件
        var p = parent
        while (p is ViewGroup) {
            if (p is JianTagGroup) {
                p.callbackDispatchTouch = false
            }
            p = p.parent
        }

        if (callbackDispatchTouch) dispatchTouchCallback?.invoke(ev)

        return result;
    }


    /**
     * Linear search that returns -1 when view is not a direct child. Click handlers call it at
     * click time, so the index reflects any insertions made since the view was created.
     */
    fun indexOfView(view: View):Int {
        for (i in 0 until this.childCount) {
            if (this.getChildAt(i) == view) return i
        }
        return -1
    }

    /**
     * Layout, if, when and for nodes get a nested JianNodeDataView; every other node becomes a
     * colored text showing toStr(0), with the node kept in the eobj tag. The child is added
     * through ThreadUtils.runOnUiThread, and the view is returned whether or not it is attached
     * yet.
     */
    fun createNodeView(node: Node, index:Int) : View{
        val view : View

        val nodeViewObj = (node is LayoutNode
                || node is IFNode
                || node is WhenNode
                || node is ForNode)

        if (nodeViewObj) {
            view = createJianNodeView(node, false) { onNodeChanged(it) }
        } else {
            // Created detached, with a red hint, and recolored below by node type; any type not
            // listed gets the key color.
            val textView = createEditText("", 0, "",tipsModeRed, false)
            view = textView
            textView.setTextColor(
                    if (node is GFunNode) ColorUtils.getColor(R.color.funName)
                    else if (node is VarNode) ColorUtils.getColor(R.color.varName)
                    else if (node is JsNode) ColorUtils.getColor(R.color.js)
                    else if (node is E2Node) ColorUtils.getColor(R.color.tNum)
                    else JianViewUtils.keyColor);

            textView.text = node.toStr(0)
            textView.setTag(R.id.eobj, node);
            bindClick(textView) {
                // The node is read from the tag at click time, not captured here, so the popup
                // shows the latest replacement.
                showNodePopupAt(textView, textView.getTag(R.id.eobj) as Node, indexOfView(textView)) { newNode ->
                    setNodeHtml(textView, newNode)
                    onNodeChanged(newNode)
                }
            }
            // A long press opens the same dialog at the view's screen position through
            // showNodePopup, which passes a fixed index of 2.
            textView.setOnLongClickListener {
                val tagNode = textView.getTag(R.id.eobj) as? Node
                showNodePopup(DisplayUtils.getScreenX(textView), DisplayUtils.getScreenY(textView), tagNode) {
                    setNodeHtml(textView, it)
                    onNodeChanged(it)
                }
                true
            }
        }

        ThreadUtils.runOnUiThread {
            addView(view, index)
        }
        return view
    }

/**
 * Returns a plain TextView. Any color other than the default name color adds a 25 dp minimum
 * width; a color of 0 gets that minimum width too but is drawn in the name color.
 */
fun createEditText(text: String, color: Int = ColorUtils.getColor(R.color.name), hint: String = "", mode: Int = 0, attach: Boolean = true):  TextView {
    val textView = TextView(context)

    if (color != ColorUtils.getColor(R.color.name)) {
        textView.minWidth = DisplayUtils.dpToPx(25)
    }
    textView.textSize = textSize

    textView.setTextColor(if(color==0)ColorUtils.getColor(R.color.name)else color);

    textView.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
    textView.minHeight = DisplayUtils.dpToPx(35)
    textView.hint = ""
    if (mode == tipsModeGreen) {
        textView.setHintTextColor(ColorUtils.getColor(R.color.kuanlv));
    } else if (mode == tipsModeGrey) {
        textView.setHintTextColor(ColorUtils.getColor(R.color.name)); // Grey is same as name
    } else if (mode == tipsModeRed) {
        textView.setHintTextColor(ColorUtils.getColor(R.color.red));
    }
    textView.text = text
    if (text.isEmpty()) {
        if (hint.isEmpty()) textView.hint = " [ *** ] "
        else textView.setHint("  ${hint}  ")
    } else {
        textView.hint = ""
    }

    textView.setTag(R.id.mode, mode)
    // The watcher is attached after the initial text is set, so building the view does not trigger
    // postUpdate.
    textView.addTextChangedListener(TagTextWatcher(hint, textView, this))
    textView.setPadding(paddingTag, DisplayUtils.dpToPx(3), paddingTag, DisplayUtils.dpToPx(3))
    if (attach)
        addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    return textView;
}

/**
 * Attaches default-colored text with all padding removed.
 */
fun addTextNoPadding(text: String) {
    createEditText(text).setPadding(0, 0, 0, 0)
}


/**
 * Needs jianCtx to be set (!! throws otherwise). The dialog opens at the screen position of
 * parent. On a result, callback runs first and then postUpdate.
 */
fun showNodePopupAt(parent: View, node: Node, index: Int, callback: ((Node) -> Unit)?) {
    val f0 = NodeDialogHelper(
        Objects.requireNonNull(context),
        JianViewUtils.statusBarHeight,
        this.jianCtx!!
    )
    val x = DisplayUtils.getScreenX(parent)
    val y = DisplayUtils.getScreenY(parent)
    f0.show(x, y, node, cData, index) {
        callback?.invoke(it)
        postUpdate()
    };
}

/**
 * Unlike showNodePopupAt, it does not call postUpdate itself; the callback has to report the
 * change. It also requires jianCtx.
 */
fun showNodePopup(x: Float, y: Float, node: Node?, callback: (Node) -> Unit) {
    val f0 = NodeDialogHelper(
        Objects.requireNonNull(context),
        JianViewUtils.statusBarHeight,
        jianCtx!!
    )
    f0.show(
        x,
        y,
        node,
        cData,
        2
    ) { callback(it) }
}

/**
 * Depth-first: each descendant and then view itself becomes clickable and gets a long-click
 * listener that passes that same view to callback.
 */
fun bindLongClickRecursive(view: View, callback: (View) -> Unit) {
        view.setClickable(true)

        if (view is ViewGroup) for (child in view.children) {
            bindLongClickRecursive(child, callback)
        }

        view.setOnLongClickListener {
            callback(view)
            true
        }
}

/**
 * Also replaces the view's background with btn_jian, so every clickable tag shares the same
 * pressed look.
 */
fun bindClick(view: View, callback: (View) -> Unit) {
    view.setOnClickListener { callback(view) }
    view.setBackgroundResource(R.drawable.btn_jian)
}


/**
 * Ignores the given bounds and uses only the rows measured in drawData. Rows with height 0 are
 * skipped without moving down. Example: a row starting at x 30 with a 50 px child and no margins
 * places the child at 30..80, and the next child starts at 80.
 */
final override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
    var currentTop = paddingTop2Bottom

    // 使用已测量好的 rowHeights，直接进行布局
    for (i in drawData.rowHeights.indices) {
        val rh = drawData.rowHeights[i]
        val rowViews = drawData.childViews[i]
        var currentLeft = drawData.rowWidths[i]

        if (rh != 0) {
            for (child in rowViews) {
                val cw = child.measuredWidth
                val right = currentLeft + cw + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
                val top = ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + currentTop
                child.layout(currentLeft + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0),
                    top,
                    right,
                    child.measuredHeight + top
                )
                currentLeft = ((child.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0) + right
            }
            // 更新垂直方向位置
            currentTop += rh + lineMargin;
        }
    }

}

/**
 * Cache hit when the node is not dirty, the width spec and child count are unchanged, and a
 * non-zero height and rows exist. With rows already measured and the soft keyboard showing, the
 * cached size is reused even when dirty. A cached width of 0 falls back to the default
 * measurement.
 */
@SuppressLint("DrawAllocation")
final override fun onMeasure(w: Int, h: Int) {
    // 初始化缓存检查
    if (!data4UiIsUpdata &&
        (drawData.cachedWidthSpec == w
        && drawData.cachedFlag == childCount
        && drawData.cachedHeight != 0
        && drawData.rowHeights.size != 0)
    ) {
        if(drawData.cachedWidth == 0) super.onMeasure(w, h) else
            setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)
        return
    } else if(drawData.rowHeights.size != 0){
        val ac = ImageUtils.findActivity(this)
        if (ac != null && KeyboardUtils.isSoftInputVisible(ac)){
            if(drawData.cachedWidth == 0) super.onMeasure(w, h) else
                setMeasuredDimension(drawData.cachedWidth, drawData.cachedHeight)
            return
        }
    }


    // A miss records the spec and child count that the next call will be compared against.
    drawData.cachedFlag = childCount
    drawData.cachedWidthSpec = w
    val sizeWidth = MeasureSpec.getSize(w)
    val widthSize = sizeWidth - paddingLeft2Right

    // 预处理子组件宽度限制
    for (comp in children) {
        if (comp.visibility != VISIBLE) continue

        if (comp is TextView) {
            comp.maxWidth = widthSize
        }
        if (comp !is ImageView) {
            comp.getLayoutParams().width= ViewGroup.LayoutParams.WRAP_CONTENT
            measureChild(comp, w, h)
            if (comp.getMeasuredWidth() > widthSize) {
                comp.getLayoutParams().width= widthSize
                // 重新测量
                measureChild(comp, w, h)
            }
        } else {
            measureChild(comp, w, h)
        }
    }


    // The rows are cleared right before measureCustom rebuilds them.
    drawData.childViews.clear()
    drawData.rowHeights.clear()
    drawData.rowWidths.clear()



    if (!measureCustom(sizeWidth, w, h)) {
        super.onMeasure(w, h)
    }


    // 尺寸为 0 而节点内容不为空时，标记需要重新测量
    if ( drawData.cachedWidth == 0 && drawData.cachedHeight == 0 && childCount > 0) {
        val a = OBJ?.toStr(0)?.trim();
        data4UiIsUpdata = !a.isNullOrEmpty()
    } else {
        data4UiIsUpdata = false
    }
    return;
}

final override fun addView(child: View?, index: Int) {
    super.addView(child, index);
    requestRedraw();
}

final override fun addView(child: View?, params: LayoutParams?) {
    super.addView(child, params);
    requestRedraw();
}

final override fun addView(child: View?, width: Int, height: Int) {
    super.addView(child, width, height);
    requestRedraw();
}

final override fun addView(child: View?, index: Int, params: LayoutParams?) {
    super.addView(child, index, params);
    requestRedraw();
}

/**
 * Removing a child also starts the 300 ms data callback, which adding a child does not.
 */
final override fun removeViewAt(index: Int) {
    super.removeViewAt(index);
    postUpdate()
}

/**
 * Marks the node dirty, restarts the 50 ms layout timer and passes the request to the nearest
 * container: a NodeSwipeView is notified, a parent JianTagGroup redraws, and a LinearLayout passes
 * it on to its JianTagGroup parent. Any other parent ends the chain.
 */
fun requestRedraw() {
    data4UiIsUpdata = true

    if (mHandler.hasMessages(what_upui)) {
        mHandler.removeMessages(what_upui)
    }
    mHandler.sendEmptyMessageDelayed(what_upui, 50)

    val p2 = parent
    if (p2 != null) {
        if (p2 is NodeSwipeView) {
            p2.notifyParentUpdate()
            return;
        }
        if (p2 is JianTagGroup) {
            p2.requestRedraw()
            return
        }
        if (p2 is LinearLayout) {
            val p3 = p2.getParent()
            if (p3 is JianTagGroup) {
                p3.requestRedraw()
                return;
            }
        }
    }
}

/**
 * createJianNodeView calls this on every nested view, so nested groups add no vertical or
 * horizontal padding of their own.
 */
fun resetLayoutSpacing() {
    enableParentWidth = false
    paddingTop2Bottom = 0
    paddingLeft2Right = 0
}

fun setCallbackDispatchTouch(value: Boolean) {
    callbackDispatchTouch = value
}

/**
 * Works only on a JianNodeDataView, since the cast throws on any other subclass; it also needs
 * jianCtx. Changes in the wrapped node call requestUpdate on this view.
 */
fun addJianNode(node: J2Node) {
    val nodeView = NodeSwipeView(Objects.requireNonNull(context))
    val exIf = ExIf(ExIf.MODE_JIANVIEW, null, node)
    val ctx = jianCtx!!
    val dataView = this as JianNodeDataView
    nodeView.bindNode(exIf, ctx, cData) { dataView.requestUpdate() };

    addView(nodeView);
}

/**
 * Falls back to an empty SuanNode so listeners and parents never receive null.
 */
open fun getNodeOrEmpty(): Node {
    return OBJ ?: SuanNode()
}

/**
 * Returns null for an out-of-range index, for a TextView without a node tag such as keyword text,
 * and for any other view kind, which is also logged.
 */
fun getNodeAt(i:Int) : Node?{
    val view = getChildAt(i) ?: return null;
    if (view is JianTagGroup) {
        return view.getNodeOrEmpty()
    } else if(view is TextView) {
        return view.getTag(R.id.eobj) as? Node
    } else {
        ScriptUtils.logValues("jian-view,jiantagviewgroup:", "obj content", view::class.java)
        return null;
    }
}

/**
 * Handles a JianERView, a bare ExIfView, or a NodeSwipeView wrapping an ExIfView. A NodeSwipeView
 * holding anything else returns null without logging; a negative index gets null from getChildAt
 * and also returns null.
 */
fun getJ2NodeAt(i:Int) : J2Node?{
    if (childCount > i) {
        val tvcur = getChildAt(i)
        if (tvcur != null) {
            if (tvcur is JianERView) {
                return tvcur.collectData();
            }

            if (tvcur is NodeSwipeView) {
                val childCur = tvcur.dataView
                if (childCur is ExIfView) {
                    return childCur.statView.collectData();
                }
            } else if (tvcur is ExIfView) {
                return tvcur.statView.collectData();
            } else {
                ScriptUtils.logValues("jian-view,jiantagviewgroup:", "content gstat", i, OBJ?.javaClass, tvcur::class.java)
            }
        }
    }
    return null;
}


/**
 * The open setter schedules a redraw; the icon changes only when child 0 is the ImageView added by
 * addExpandButton.
 */
fun toggleOpen() {
    val v7obj = getChildAt(0)
    val v7img: ImageView?
    open = !open;
    if (v7obj is ImageView) {
        v7img = v7obj
        if (open) {
            v7img.setImageResource(R.mipmap.shousuo);
        } else {
            v7img.setImageResource(R.mipmap.zhankai) // 原始图标
        }
    }
}


/**
 * The nested view shares jianCtx (required), cData, dataTypeWritable and the touch callback. Its
 * changes run callback and then this group's postUpdate. The node is marked dirty before the view
 * exists.
 */
fun createJianNodeView(node: Node, attach: Boolean, callback: ((Node) -> Unit)?): JianNodeDataView {
    data4UiIsUpdata = true
    val view = JianNodeDataView(Objects.requireNonNull(context), null)
    view.dataTypeWritable = dataTypeWritable
    view.bindData(node, jianCtx!!, cData) {
        callback?.invoke(it)
        postUpdate()
    };
    view.dispatchTouchCallback = dispatchTouchCallback

    if (attach)
        addView(view)

    view.resetLayoutSpacing()
    return view;
}


/**
 * A null node re-renders the node already stored in the tag. Empty HTML clears the text without
 * postUpdate; otherwise postUpdate runs only when the current text differs from the new spanned
 * text.
 */
fun setNodeHtml(view: View, node: Node?) : Unit {
    if (node != null)
        view.setTag(R.id.eobj, node)

    val tagNode: Node? = view.getTag(R.id.eobj) as? Node
    if (tagNode != null && view is TextView) {
        val eStrHtml = tagNode.toHtmlStr()
        if (eStrHtml.isEmpty()) {
            view.setText("");
            return;
        }
        val spannedtext = Html.fromHtml(eStrHtml)
        if (view.text != spannedtext) {
            postUpdate()
        }
        view.setText(spannedtext)

    }
}

}

/*
 * Hosts a visual layout editor: an inflated frame for the parsed layout, a floating attribute
 * panel that can be dragged and resized, and a CoderView that starts hidden. loadLayout parses
 * script code into JianView trees, makes their edit fields read-only and selects views through
 * curEditObj, while layoutData turns the trees back into text through buildTreeText. The
 * constructor restores the panel's saved position and size from PrefStore, clamps them to the
 * parent, and wires gesture detectors that share Ref holders, so a drag or resize made in one
 * listener is seen by the others. Button clicks go to listener classes that each carry an action
 * number.
 */
package app.studio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import app.browser.ActionClickListener
import app.browser.DispatchClickListener
import app.browser.ViewClickListener
import app.callback.DialogClickListener
import app.renroto.JianEval
import app.renroto.ScriptLogger
import app.renroto.ScriptUtils
import app.editor.FileHost
import app.editor.KrListener
import app.files.CommonUtils
import app.files.KeyboardHeightAdjuster
import app.settings.PrefStore
import app.ui.ClickActionListener
import cn.obsavan.apps.AppData
import cn.obsavan.extend.studio.mk.DragGestureListener
import cn.obsavan.extend.studio.mk.EvrAttrPanel
import cn.obsavan.extend.studio.mk.EvrDragTouchListener
import cn.obsavan.extend.studio.mk.EvrResizeTouchListener
import cn.obsavan.extend.studio.mk.ResizeGestureListener
import cn.obsavan.extend.studio.mk.SwitchTouchListener
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianScrollView
import editor.CoderView
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.Utils

@SuppressLint("ViewConstructor")
class VisualEditor(activity: AppCompatActivity, private val fileData: FileHost.FileData) :
    FrameLayout(activity), FileHost {
    override fun getFileData(): FileHost.FileData = fileData
    /**
     * Holds only the parsed layout: loadLayout clears it and layoutData reads its JianView
     * children.
     */
    val contentFrame: ViewGroup
    /**
     * With showMask on, the setter moves the selected mark from the old view to the new one, and
     * only when they differ. With showMask off it just stores the value and touches no marks.
     */
    var curEditObj: JianView? = null
        get() = field
        set(value) {
            if (showMask) {
                if (value != field) {
                    // 设置之前选中对象为不可选中状态
                    field?.setEditer2Sel(false)
                    field = value
                    // 设置当前对象为选中状态
                    value?.setEditer2Sel(true)
                }
            } else {
                field = value
            }
        }
    val rootFrame: ViewGroup
    /**
     * Read only by curEditObj's setter, so changing it does not update marks that are already set.
     */
    var showMask = false
    val attrView: EvrAttrPanel
    /**
     * The JianLei passed to the latest loadLayout call.
     */
    var parserLei: JianLei? = null
    private var editData: ScriptLogger? = null
    var krListener: KrListener
    var mCoder: CoderView


    init {
        // Inflated without a parent, so the root's XML layout params are not applied, and addView
        // gives it this frame's default params.
        val rootView = inflate(activity, R.layout.qr_ev_layout_r, null)
        addView(rootView)

        // Being clickable makes this view consume taps on its empty areas instead of letting them
        // fall through.
        isClickable = true

        contentFrame = findViewById(R.id.frameContent)
        rootFrame = findViewById<ViewGroup>(R.id.rootFrame)

        attrView = EvrAttrPanel(activity)

        krListener = FileDataAdapter(this)

        // The code view is stacked on top of the layout in this frame but starts GONE.
        mCoder = CoderView(activity)
        addView(mCoder)
        mCoder.visibility = GONE

        // Each listener receives this editor and a number that selects its action.
        findViewById<View>(R.id.btnMenu).setOnClickListener(DispatchClickListener(this, 26))
        findViewById<View>(R.id.btnMask).setOnClickListener(ClickActionListener(this, 14))
        findViewById<View>(R.id.btnCode).setOnClickListener(ActionClickListener(this, 15))

        // 获取当前屏幕宽度
        val wManager = Utils.getApp().getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val screenWidth = if (wManager != null) {
            val point = Point()
            wManager.defaultDisplay.getRealSize(point)
            point.x
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        // The panel is 80% of the screen width, so 1080 gives 864, and its height is 60% of
        // AppData.navigationBarHeight.
        rootFrame.addView(
            attrView,
            (screenWidth * 0.8).toInt(),
            (AppData.navigationBarHeight * 0.6).toInt()
        )
        // INVISIBLE rather than GONE, so the panel still takes part in layout while hidden.
        attrView.visibility = INVISIBLE
        // 这里让按键面板能避开键盘
        KeyboardHeightAdjuster(attrView, attrView)

        // loadLayout calls onDismiss on this listener after each load.
        attrView.listener = EditorHost(this)
        // 让事件面板可以拖动
        // 先给大小
        val p = attrView.parent as ViewGroup
        // 按键面板初始显示位置

        val displayTopMargin = CommonUtils.dpToPx(25)
        // These Ref holders are handed to the gesture listeners below, which read and write the
        // same values.
        val actionX = Ref.IntRef()
        val actionY = Ref.IntRef()

        // 本窗口最小的宽和高
        val minWidth = Ref.IntRef()
        // The panel is not resized below 200 by 160 dp.
        minWidth.element = CommonUtils.dpToPx(200)
        val minHeight = Ref.IntRef()
        minHeight.element = CommonUtils.dpToPx(160)

        // 宽和高
        val width = Ref.IntRef()
        val height = Ref.IntRef()

        // view最后的坐标
        val x = Ref.FloatRef()
        val y = Ref.FloatRef()

        // Saved geometry is stored under the panel's configTag, and a stored size is applied only
        // when both its width and height are non-zero.
        val prefStore = PrefStore(attrView.configTag)
        width.element = prefStore.getInt2(0, "evr_width")
        height.element = prefStore.getInt2(0, "evr_height")
        x.element = prefStore.getInt2(0, "evr_x").toFloat()
        // The saved x is clamped to the parent. The right edge is checked first, then the left, so
        // a panel wider than the parent ends at 0. For example, width 1200, parent 1000, x 50
        // gives -200, which becomes 0. While the parent is not laid out yet (width 0) it is skipped.
        if (x.element + width.element > p.width && p.width != 0) {
            x.element = (p.width - width.element).toFloat()
        }
        if (x.element < 0) {
            x.element = 0f
        }
        attrView.x = x.element
        // y is clamped the same way as x, checking the bottom edge before the top.
        y.element = prefStore.getInt2(0, "evr_y").toFloat()
        if (y.element + height.element > p.height && p.height != 0) {
            y.element = (p.height - height.element).toFloat()
        }
        if (y.element < 0) {
            y.element = 0f
        }
        attrView.y = y.element

        // 宽和高
        if (width.element != 0 && height.element != 0) {
            // The size is then trimmed so the panel ends at the parent's edge from its clamped
            // position, e.g. x 300, width 900 and parent 1000 give a width of 700.
            if (width.element + x.element > p.width && p.width != 0) {
                width.element = (p.width - x.element).toInt()
            }
            if (height.element + y.element > p.height && p.height != 0) {
                height.element = (p.height - y.element).toInt()
            }
            attrView.getLayoutParams().width = width.element
            attrView.getLayoutParams().height = height.element
            // updateViewLayout makes the parent apply the changed width and height.
            p.updateViewLayout(attrView, attrView.getLayoutParams())
        }

        // 创建行为面板拖动事件识别器
        val gestureDetector = GestureDetector(
            attrView.getContext(), DragGestureListener(
                actionX,
                actionY,
                attrView,
                minWidth,
                minHeight,
                width,
                height,
                p
            )
        )

        // 行为面板的改变大小事件
        (attrView.btnDraw as View).setOnTouchListener(
            EvrResizeTouchListener(
                attrView,
                gestureDetector,
                width,
                height
            )
        )

        // 行为面板的拖动事件
        val dragBool = Ref.BooleanRef()

        // This detector handles moving the panel. dragBool and this detector are shared by the
        // move button and the exit button.
        val gestureDetector2 = GestureDetector(
            attrView.getContext(), ResizeGestureListener(
                dragBool,
                attrView,
                p,
                width,
                height,
                attrView.findViewById<View>(R.id.btnEv2),
                x,
                displayTopMargin,
                y,
                minHeight,
                minWidth
            )
        )
        attrView.btnEv.setOnTouchListener(
            EvrDragTouchListener(dragBool, attrView, gestureDetector2, x, y)
        )

        val btnExit = attrView.btnExit
        btnExit.setOnClickListener(
            ClickActionListener(
                attrView,
                3
            )
        )

        // The exit button has both a click listener and a touch listener, and the touch listener
        // uses the same dragBool and detector as the move button.
        btnExit.setOnTouchListener(SwitchTouchListener(dragBool, gestureDetector2, 0))
    }

    /**
     * Turns off the cursor and focus on edit views, on the inner mText for JianEdit2View. Other
     * view types are left unchanged.
     */
    fun setOnlyRead(obj: JianView) {
        if (obj is JianEditView) {
            obj.run {
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
            }
        } else if (obj is JianEdit2View) {
            obj.mText.run {
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }
    }

    /**
     * Walks all descendants depth first. Each JianView found is made read-only and also assigned
     * to curEditObj, so the last one visited stays selected. A null view returns at once.
     */
    fun applyReadOnly(view: ViewGroup?) {
        if (view == null) {
            return
        }
        // 如果当前view容器是可继续下钻
        view.children.forEach {
            if (it is JianView) {
                curEditObj = it
                setOnlyRead(it)

            }
            // 以该view为跟节点再往深处钻
            if (it is ViewGroup) applyReadOnly(it)
        }
    }

    fun setPath(path: String) {
        attrView.setPath(path)
    }

    /**
     * Position of the last ACTION_DOWN in this view's coordinates, recorded before the children
     * receive the event.
     */
    var downx = 0f
    var downy = 0f

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            downx = event.x
            downy = event.y
        }

        // The override only records the position, so touch handling itself is unchanged.
        return super.dispatchTouchEvent(event)
    }


    /**
     * Clears the content and stores j and data before parsing. Empty code reloads once with a
     * fixed default layout and returns, since that recursive call does the remaining steps. A
     * parsed view gets a click listener, fills contentFrame, is shown in the attribute panel and
     * refreshed. A null result leaves the frame empty.
     */
    fun loadLayout(code: String, j: JianLei, data: ScriptLogger?) {
        editData = data
        contentFrame.removeAllViews()
        parserLei = j
        if (code.isEmpty()) {
            loadLayout("线性面板.高度(-1).宽度(-1)", j, data)
            return
        } else {
            val view = JianEval.parseLayout(code, j, data, true)

            if (view != null) {
                (view as View).setOnClickListener(ViewClickListener(this, 13))
                contentFrame.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

                attrView.showEv(view as JianView)
                view.刷新视图()
            }
        }

        // 将内容中的编辑框设为只读
        applyReadOnly(contentFrame)

        // Reached whether or not parsing produced a view, and for empty code it runs inside the
        // recursive call.
        attrView.listener.onDismiss()
    }

    /**
     * Sets a DialogClickListener with action 6 on v. Recursion only goes through JianView
     * children, so a JianView inside a plain ViewGroup child is not reached.
     */
    fun bindClickListeners(v: JianView) {
        (v as View).setOnClickListener(DialogClickListener(this, v, 6))

        // 如果当前容器视图是可继续下钻的
        if (v is ViewGroup) for (child in v.children) {
            if (child is JianView) bindClickListeners(child)
        }
    }

    /**
     * Joins buildTreeText at depth 0 for each top-level JianView, so an empty frame gives an empty
     * string.
     */
    val layoutData: String
        get() {
            var layoutStr = ""

            for (childView in contentFrame.children) {
                if (childView is JianView) {
                    layoutStr += buildTreeText(0, childView)
                }
            }
            return layoutStr
        }

    override fun save() {

    }


    companion object {
        /**
         * Each view becomes a new line holding depth '>' marks, its type name and one .name(value)
         * per attribute. Strings are quoted after ScriptUtils.escape, and other values use their
         * string form. For example, depth 1 with attribute a = "x" on type T gives a newline
         * followed by >T.a("x"). Children follow one level deeper.
         */
        private fun buildTreeText(depth: Int, obj: JianView): String {
            var text = "\n"
            // 填充深度字符

            for (i in 0 until depth) {
                text += ">"
            }
            text += obj.typeName
            for (name in obj.ev.attrs.keys) {
                // Attributes with an empty name are left out of the text.
                if (name.isEmpty()) continue
                if (name.isNotEmpty()) {

                    text += ".$name("

                    val value = obj.ev.attrs[name]
                    if (value is String) {
                        text += "\"${ScriptUtils.escape(value)}\""
                    } else text += value

                    text += ")"
                }
            }

            // JianScrollView is tested first because its children are listed under root rather
            // than directly under the view.
            if (obj is JianScrollView) for (childView in obj.root.children) {
                if (childView is JianView) text += buildTreeText(depth + 1, childView)
            }

            else if (obj is ViewGroup) for (childView in obj.children) {
                if (childView is JianView) text += buildTreeText(depth + 1, childView)
            }
            return text
        }

    }
}

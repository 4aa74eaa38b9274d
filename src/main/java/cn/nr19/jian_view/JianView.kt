/*
 * Connects Android views to a script runtime by mapping Chinese property, method and event names
 * onto view state, the view's own fields and values kept in ev. Scripts read values through getPar
 * and write them through setPar. pFun retries a failed one-argument call as a property write.
 * Lifecycle and back events travel depth-first through the view tree, reaching JianView
 * descendants even inside plain ViewGroups. Child lookup uses the R.id.ID tag, and most view
 * changes are handed to the UI thread through ul.
 */
package cn.nr19.jian_view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.iterator
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NULL
import cn.nr19.jian_view.utils.JianViewUtils
import app.renroto.JianEval
import com.blankj.utilcode.util.ThreadUtils
import cn.obsavan.toolutils.utils.DisplayUtils

interface JianView : JianViewObject {

    /**
     * 获取视图
     */
    fun v(): View = this as View

    /**
     * 根据名字获取子视图
     */
    @JianFun
    override fun 取子视图(name: String): JianViewObject? {
        // The view itself is checked before its children, so a container whose own tag matches
        // returns itself. A non-View implementation never matches and gets null.
        if (this is View && getTag(R.id.ID) == name) return this
        return when (this) {
            is ViewGroup -> 取子视图(this, name)
            else -> null
        }
    }

    /**
     * Pre-order depth-first search: each child's tag is tested before its subtree, so the first
     * match in child order wins over deeper or later ones.
     */
    fun 取子视图(v: ViewGroup, key: String): JianViewObject? {
        for (view in v) {
            if (view.getTag(R.id.ID) == key) return view as JianViewObject
            if (view is ViewGroup) {
                val n = 取子视图(view, key)
                if (n != null) return n
            }
        }
        return null
    }

    /**
     * 重力
     */
    @JianFun
    override fun 重力(@JianParName("重力") s: String) {
        if (this is TextView) {
            val v = this as TextView
            ul {
                // Left and right tokens turn on the layout-param step only when the parent is a
                // LinearLayout. Top, bottom and centre tokens turn it on for any parent.
                val loc_ = v.parent is LinearLayout
                // Tokens are comma-separated and each one is OR-ed onto a start value of
                // NO_GRAVITY. An unknown token adds 0, so "左上,中" combines LEFT, TOP and CENTER.
                var gra = Gravity.NO_GRAVITY
                var loc = false

                for (gr in s.split(",")) {
                    val i = when (gr.trim()) {
                        "左上" -> { loc = loc_; Gravity.LEFT or Gravity.TOP }
                        "左下" -> { loc = loc_; Gravity.LEFT or Gravity.BOTTOM }
                        "右上" -> { loc = loc_; Gravity.RIGHT or Gravity.TOP }
                        "右下" -> { loc = loc_; Gravity.RIGHT or Gravity.BOTTOM }
                        "上" -> { loc = true; Gravity.TOP }
                        "下" -> { loc = true; Gravity.BOTTOM }
                        "左" -> { loc = loc_; Gravity.LEFT }
                        "右" -> { loc = loc_; Gravity.RIGHT }
                        "中", "居中" -> { loc = true; Gravity.CENTER }
                        else -> 0
                    }
                    gra = gra or i
                }
                v.gravity = gra
                // Layout gravity changes only when the whole string is exactly "左" or "右".
                // Combined input such as "左,上" changes the text gravity alone.
                if (loc) {

                    // "左" sets loc only when the parent is a LinearLayout, so this cast holds
                    // whenever this branch runs.
                    if (s == "左") {

                        val lp = v.layoutParams
                        lp as LinearLayout.LayoutParams
                        lp.gravity = Gravity.LEFT
                        v.layoutParams = lp

                    }
                    else if (s == "右") {

                        val lp = v.layoutParams
                        if (lp is LinearLayout.LayoutParams) {
                            lp.gravity = Gravity.RIGHT
                            v.layoutParams = lp
                        }

                    }
                }
            }
        }
    }

    /**
     * 刷新视图
     */
    @JianFun
    override fun 刷新视图(@JianParName("是否刷新子视图") z: Boolean) {
        // requestLayout runs on the UI thread. Recursion reaches only direct children that are
        // JianView, and each one queues its own UI block; plain ViewGroup children are not
        // descended into.
        ul {
            v().requestLayout()
            if (z && this is ViewGroup) {
                for (child in this) {
                    if (child is JianView) child.刷新视图(true)
                }
            }
        }
    }

    /**
     * No-argument overload for scripts. It refreshes this view alone and always reports true.
     */
    @JianFun
    fun 刷新视图(): Boolean {
        刷新视图(false)
        return true
    }

    /**
     * 可视
     */
    @JianFun
    fun 可视(boolean: Boolean): Any {
        // The result comes from setPar, which queues the visibility change and returns "".
        return setPar("可视", boolean) ?: ""
    }

    /**
     * 对齐：面板与文本按 JianViewUtils.parseGravity 设置内容对齐
     */
    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    fun 对齐(gravity: String) {
        // Parsing happens on the calling thread; only the assignment is posted. Views other than
        // LinearLayout and TextView ignore the value.
        val g = JianViewUtils.parseGravity(gravity)
        ul {
            when (val view = v()) {
                is LinearLayout -> view.gravity = g
                is TextView -> view.gravity = g
                else -> {}
            }
        }
    }

    /**
     * 点击事件
     */
    @JianEvent
    fun 点击() {
    }

    /**
     * 长按事件
     */
    @JianEvent
    fun 长按() {
    }

    /**
     * 高度
     */
    @JianVar
    fun 高度(): Int {
        // Positive sizes are converted from px to dp. Zero and negative values pass through
        // unchanged, so sentinel sizes survive a read followed by a write.
        val h = ev.height
        return if (h > 0) DisplayUtils.pxToDp(ev.height) else ev.height
    }

    @JianFun
    fun 高度(@JianParName("高度") i: Int) {
        // Mirror of the getter: a positive dp value is stored as px, and zero or negative values
        // are stored as given.
        ev.height = if (i > 0) DisplayUtils.dpToPx(i) else i
    }

    /**
     * 宽度
     */
    @JianVar
    fun 宽度(): Int {
        // Same px-to-dp rule as the height getter.
        val w = ev.width
        return if (w > 0) DisplayUtils.pxToDp(ev.width) else ev.width
    }

    @JianFun
    fun 宽度(@JianParName("宽度") i: Int) {
        // Same dp-to-px rule as the height setter.
        ev.width = if (i > 0) DisplayUtils.dpToPx(i) else i
    }

    /**
     * 标识
     */
    @JianVar
    fun 标识(): String = ((this as View).getTag(R.id.ID) ?: "").toString()

    /**
     * Writes the same R.id.ID tag that 取子视图 and getPar("标识") read.
     */
    @JianFun
    fun 标识(@JianParName("标识") id: String) {
        (this as View).setTag(R.id.ID, id)
    }

    /**
     * 重新应用属性并刷新视图
     */
    fun repar() {
        // Replays every stored attribute through setPar, then refreshes the subtree. A null stored
        // value makes !! throw NullPointerException.
        for ((key, value) in ev.attrs) {
            setPar(key, value!!)
        }
        刷新视图(true)
    }

    /**
     * 加载完成
     */
    fun onLoad(call: ((Int) -> Unit)?) {
        // Reports 100 at once; no loading work happens here.
        call?.invoke(100)
    }

    /**
     * 当启动页面事件
     */
    override fun onStart() {
        // A JianView child dispatches to its own subtree through its own onStart, so the helper
        // descends only into plain ViewGroups; descending into both would reach grandchildren
        // twice.
        fun start(group: ViewGroup) {
            for (v in group) {
                when (v) {
                    is JianView -> v.onStart()
                    is ViewGroup -> start(v)
                    else -> {}
                }
            }
        }
        // This view's handler runs before any descendant's.
        super.onStart()
        if (this is ViewGroup) start(this)
    }

    /**
     * 当重新打开事件
     */
    override fun onResume() {
        // Same dispatch pattern as onStart, for resume.
        fun resume(group: ViewGroup) {
            for (v in group) {
                when (v) {
                    is JianView -> v.onResume()
                    is ViewGroup -> resume(v)
                    else -> {}
                }
            }
        }
        super.onResume()
        if (this is ViewGroup) resume(this)
    }

    /**
     * 页面暂停事件
     */
    override fun onPause() {
        // Same dispatch pattern as onStart, for pause.
        fun pause(group: ViewGroup) {
            for (v in group) {
                when (v) {
                    is JianView -> v.onPause()
                    is ViewGroup -> pause(v)
                    else -> {}
                }
            }
        }
        super.onPause()
        if (this is ViewGroup) pause(this)
    }

    /**
     * 当页面被销毁时候触发事件
     */
    override fun onKill() {
        // Same dispatch pattern as onStart, for destruction.
        fun kill(group: ViewGroup) {
            for (v in group) {
                when (v) {
                    is JianView -> v.onKill()
                    is ViewGroup -> kill(v)
                    else -> {}
                }
            }
        }
        super.onKill()
        if (this is ViewGroup) kill(this)
    }

    /**
     * 返回按钮事件
     */
    override fun onBack(): Boolean {
        // Stops at the first descendant that consumes the event, walking in child order.
        fun backs(group: ViewGroup): Boolean {
            for (v in group) {
                when (v) {
                    is JianView -> if (v.onBack()) return true
                    is ViewGroup -> if (backs(v)) return true
                    else -> {}
                }
            }
            return false
        }
        // This view's own handler gets the first chance to consume the event.
        if (super.onBack()) return true
        return this is ViewGroup && backs(this)
    }

    /**
     * 默认不支持添加子视图
     */
    override fun 添加视图(view: JianViewObject) {
        // Any implementation that accepts children has to override this.
        throw ParserException("$typeName 不支持添加子视图", 0)
    }

    /**
     * 获取属性
     */
    override fun getPar(name: String, data: JianLeiApi?): Any = when (name) {

        "可视" -> v().visibility == View.VISIBLE
        "左边" -> (this as View).x
        "权重" -> ev.z
        "标识" -> ((this as View).getTag(R.id.ID) ?: "").toString()
        "顶边" -> (this as View).y
        "透明度" -> v().alpha * 255
        "数据类型" -> typeName
        "最大宽度" -> ev.maxWidth
        "最大高度" -> ev.maxHeight
        "最少宽度", "最小宽度" -> ev.minWidth
        "最少高度", "最小高度" -> ev.minHieght
        "面板对齐", "面板重力" -> ev.lpGravity

        else -> super.getPar(name, data) ?: this.取子视图(name) ?: NULL()
    }

    /**
     * 重写设置属性接口
     */
    override fun setPar(name: String, value: Any): Any? {
        // Per-side margin and padding entries are indexed 0 left, 1 top, 2 right, 3 bottom, and
        // their dp input is stored as px; for example 上间距 = 8 writes dpToPx(8) into margin[1]. "z"
        // and "权重" both write ev.z, and non-numeric text throws NumberFormatException.
        when (name) {
            "x" -> (this as View).x = JianViewUtils.parseFloatValue(value)
            "y" -> (this as View).y = JianViewUtils.parseFloatValue(value)
            "z" -> ev.z = value.toString().toFloat()
            "标识" -> (this as View).setTag(R.id.ID, JianEval.toText(value))
            "权重" -> ev.z = value.toString().toFloat()
            "内距" -> ev.paddings = JianViewUtils.parseParams(value)
            "外距" -> ev.margin = JianViewUtils.parseParams(value)
            // 边距下标：0 左，1 上，2 右，3 下
            "左间距" -> ev.margin[0] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "上间距" -> ev.margin[1] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "右间距" -> ev.margin[2] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "下间距" -> ev.margin[3] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "左内距" -> ev.paddings[0] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "上内距" -> ev.paddings[1] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "右内距" -> ev.paddings[2] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "下内距" -> ev.paddings[3] = DisplayUtils.dpToPx(JianEval.toInt(value))
            "左边" -> (this as View).x = JianViewUtils.parseFloatValue(value)
            "顶边" -> (this as View).y = JianViewUtils.parseFloatValue(value)
            "最大宽度" -> ev.maxWidth = DisplayUtils.dpToPx(JianEval.toInt(value))
            "最大高度" -> ev.maxHeight = DisplayUtils.dpToPx(JianEval.toInt(value))
            "最小宽度" -> ev.minWidth = DisplayUtils.dpToPx(JianEval.toInt(value))
            "最小高度" -> ev.minHieght = DisplayUtils.dpToPx(JianEval.toInt(value))
            "可视" -> ul {
                // Only the exact text "true" shows the view. Anything else, including "1", gives
                // GONE rather than INVISIBLE.
                v().visibility = if (value.toString() == "true") View.VISIBLE else View.GONE
            }
            "面板对齐", "面板重力" -> ThreadUtils.runOnUiThread { ev.lpGravity = JianViewUtils.parseGravity(value) }
            "背景" -> ul {
                // An empty value clears the background. setEditer2Sel relies on this to restore a
                // view that has no stored 背景.
                val color = value.toString()
                if (color.isNotEmpty()) v().setBackgroundColor(parseColorName(color))
                else v().background = null
            }

            "透明度" -> ul { v().alpha = value.toString().toInt() / 255f }

            else -> return super.setPar(name, value)
        }
        // A non-null "" marks the name as handled, which pFun uses to decide whether its fallback
        // worked.
        return ""
    }

    /**
     * 打开编辑2模式
     */
    fun setEditer2Sel(sel: Boolean) {
        // While selected the view shows a fixed highlight colour. On deselect the stored 背景
        // attribute is reapplied, or the background is cleared if none is stored.
        ev.isSelView = sel
        if (sel) {
            (this as View).setBackgroundColor(parseColorName("#FF3D6AB7"))
        } else {
            setPar("背景", ev.attrs["背景"] ?: "")
        }
    }

    /**
     * 注册监听方法
     */
    override fun addListener(name: String, j2: J2Node, data: JianLeiApi) {
        when (name) {
            "点击" -> ul {
                v().isClickable = true
                // The script handler receives this view as its only argument. Its exceptions go to
                // data.error instead of escaping the click dispatch.
                v().setOnClickListener {
                    try {
                        j2.argsFun(data, mutableListOf(this))
                    } catch (e: Exception) {
                        data.error(e, "触发点击事件", null)
                    }
                }
            }
            "选中" -> ul {
                val view = v()
                // Views that are not CompoundButton quietly skip 选中, though super.addListener
                // below still runs.
                if (view is CompoundButton) {
                    view.setOnCheckedChangeListener { _, isChecked ->
                        try {
                            j2.argsFun(data, mutableListOf(isChecked))
                        } catch (e: Exception) {
                            data.error(e, "触发选中事件", null)
                        }
                    }
                }
            }
            "长按" -> ul {
                v().setOnLongClickListener {
                    try {
                        j2.argsFun(data, mutableListOf(this))
                        // Returning true consumes the long press. On error, false lets a click
                        // handler still fire.
                        true
                    } catch (e: Exception) {
                        data.error(e, "触发长按事件", null)
                        false
                    }
                }
            }
        }
        // Runs for every name, both handled and unrecognised ones.
        super.addListener(name, j2, data)
    }

    /**
     * 运行方法，失败时若只有一个参数则尝试作为属性设置
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // A call the superclass rejects and that has exactly one argument is retried as a property
        // write, so 背景("#FFFFFF") becomes setPar("背景", "#FFFFFF"). A null result rethrows the
        // original error, and an error thrown by setPar itself propagates instead.
        try {
            return super.pFun(data, name, pars)
        } catch (e: Exception) {
            if (pars.size != 1) throw e
            return setPar(name, pars[0]) ?: throw e
        }
    }

    /**
     * 在UI进程中执行操作
     */
    fun ul(callback: () -> Unit) {
        // ThreadUtils runs the block at once on the main thread and otherwise posts it, so callers
        // on script threads may return before the change is applied.
        ThreadUtils.runOnUiThread { callback() }
    }

    /**
     * 获取类型名称
     */
    val typeName: String

}

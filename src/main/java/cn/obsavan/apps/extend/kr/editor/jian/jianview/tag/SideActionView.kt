package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * A strip of action labels at one edge of a JRNodeLine, uncovered when the row's data view is
 * swiped aside. addActions sets the label text and background colours and the callback that gets
 * the index of the tapped action; addAction appends one label. Touches on the strip also go to
 * the dispatch-touch callback, so a swipe can go on over it.
 */
class SideActionView(context: Context) : LinearLayout(context) {
    private var textColor = 0
    private var backColor = 0
    var clickCallback: ((Int) -> Unit)? = null
    private var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null

    init {
        orientation = HORIZONTAL
    }

    fun addActions(textColor: Int, backColor: Int, callback: (Int) -> Unit) {
        this.textColor = textColor
        this.backColor = backColor
        clickCallback = callback
    }

    fun addAction(name: String): TextView {
        val index = childCount
        val view = TextView(context)
        view.text = name
        view.setTextColor(textColor)
        view.setBackgroundColor(backColor)
        view.gravity = Gravity.CENTER
        val padding = DisplayUtils.dpToPx(15)
        view.setPadding(padding, 0, padding, 0)
        view.setOnClickListener { clickCallback?.invoke(index) }
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        return view
    }

    fun setDispatchTouchCallback(callback: (MotionEvent) -> Boolean) {
        dispatchTouchCallback = callback
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val rs = super.dispatchTouchEvent(ev)
        dispatchTouchCallback?.invoke(ev)
        return rs
    }
}

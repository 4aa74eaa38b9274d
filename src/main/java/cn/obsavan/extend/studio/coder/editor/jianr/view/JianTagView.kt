/*
 * Lays children out as wrapping rows of tags, left to right and top to bottom. onMeasure measures
 * every child, groups them into rows and stores each row's width and height in lists parallel to
 * rows; onLayout then places children from those stored rows. The call order is therefore fixed,
 * and layout uses whatever the last measure pass built. Each measure also reports the total row
 * height through onHeightChangeListener.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParTypeNode

import jian.JianContext

class JianTagView(context: Context?, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /**
     * 上下文的监听
     */
    var jianListener: JianContext? = null

    /**
     * 最大父级别
     */
    var superData: LeiNode? = null

    var onUpDataListenr: ((Node) -> Unit)? = null

    /**
     * 标签编辑器模式
     */
    var MODE = 0

    /**
     * 测量时以总高度触发
     */
    var onHeightChangeListener: ((Int) -> Unit)? = null

    val eobjTAG = R.id.eobj

    val nLayout = R.layout.kr_jian_code_tag

    // 节点列表
    var list = arrayListOf<Node>()
    var valueType = ParTypeNode("通用")

    // 每行中的 View 列表
    private val rows = mutableListOf<MutableList<View>>()

    /**
     * Indexed like rows; both lists are cleared and rebuilt on every onMeasure and hold
     * margin-inclusive sizes without padding.
     */
    private val rowHeights = mutableListOf<Int>()
    private val rowWidths = mutableListOf<Int>()



    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var curTop = paddingTop
        var curLeft = paddingLeft

        for ((rowIndex, rowHeight) in rowHeights.withIndex()) {
            val rowChildren = rows[rowIndex]

            // Children are top-aligned within a row and offset only by their own margins; a
            // shorter child does not fill the row height.
            for (view in rowChildren) {
                // Every child must carry MarginLayoutParams; this cast, and the one in onMeasure,
                // throws otherwise.
                val params = view.layoutParams as MarginLayoutParams
                val left = curLeft + params.leftMargin
                val top = curTop + params.topMargin
                val right = left + view.measuredWidth
                val bottom = top + view.measuredHeight

                view.layout(left, top, right, bottom)

                curLeft += view.measuredWidth + params.leftMargin + params.rightMargin
            }

            curTop += rowHeight
            curLeft = paddingLeft // 重置左侧位置为起始点
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        rowHeights.clear()
        rows.clear()
        rowWidths.clear()

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val childParams = child.layoutParams as MarginLayoutParams
            val childTotalWidth = childWidth + childParams.leftMargin + childParams.rightMargin

            val maxWidth = widthSize - paddingLeft - paddingRight

            // 如果当前行可放入，则添加至当前行；否则创建新行
            val rowIndex: Int
            // A fit that is exactly equal to the available width also wraps: with maxWidth 300, a
            // row at 200 and a child needing 100, 300 >= 300 starts a new row. A child wider than
            // maxWidth still gets a row of its own.
            if (rowWidths.isEmpty() || rowWidths.last() + childTotalWidth >= maxWidth) {
                rowIndex = rows.size         // 新的一行
                rows.add(mutableListOf(child))
                rowWidths.add(0) // 为每行新增一个宽度
                rowHeights.add(0)  // 为每行新增一个高度
            } else {
                rowIndex = rows.size - 1 // 当前这一行
                rows[rowIndex].add(child) // 追加到当前行
            }

            // 更新当前行的宽度和高度
            rowWidths[rowIndex] += childWidth + childParams.leftMargin + childParams.rightMargin
            rowHeights[rowIndex] = maxOf(rowHeights[rowIndex], childHeight + childParams.topMargin + childParams.bottomMargin)
        }

        // Row widths exclude padding, so in non-EXACTLY modes padding counts only when it exceeds
        // every row's width.
        var totalWidth = if (widthMode == MeasureSpec.EXACTLY) widthSize else paddingLeft + paddingRight
        for (width in rowWidths) {
            totalWidth = maxOf(totalWidth, width) // 取最大的宽度
        }

        var totalHeight = 0
        for (height in rowHeights) {
            totalHeight += height // 累加每行的高度
        }

        // Fires on every measure pass with the summed row height, excluding padding, even when the
        // value has not changed.
        onHeightChangeListener?.invoke(totalHeight)

        // heightSize and heightMode are not consulted, so the height always wraps the rows.
        setMeasuredDimension(totalWidth, totalHeight + paddingTop + paddingBottom) // 设置自定义View的总宽高
    }
}

package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.editor.condition.JianTagGroup
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import jian.JianContext

/**
 * A node's data view on the older JianTagGroup base (the data view of the condition editor's NodeSwipeView). It
 * hosts the newer node view, cn.obsavan.apps.extend.kr...JianNodeDataView, which lays out and edits the node, as
 * its single row.
 */
class JianNodeDataView(context: Context, attrs: AttributeSet?) : JianTagGroup(context, attrs) {
    val view = cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView(context, attrs).also { addView(it) }
    private var bound: Triple<JianContext, LeiNode, ((Node) -> Unit)?>? = null

    override fun initData(node: Node?, ctx: JianContext, data: LeiNode, callback: ((Node) -> Unit)?) {
        bound = Triple(ctx, data, callback)
        view.bindData(node, ctx, data, callback)
    }

    override fun getNodeOrEmpty(): Node = view.getNodeOrDefault()

    override fun onNodeChanged(node: Node) {
        bound?.let { (ctx, data, callback) -> view.bindData(node, ctx, data, callback) }
    }

    override fun measureCustom(sizeWidth: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
        drawData.childViews.add(arrayListOf<View>(view))
        drawData.rowHeights.add(view.measuredHeight)
        drawData.rowWidths.add(0)
        drawData.cachedWidth = view.measuredWidth
        drawData.cachedHeight = view.measuredHeight
        setMeasuredDimension(view.measuredWidth, view.measuredHeight)
        return true
    }
}

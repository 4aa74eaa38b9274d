/*
 * Shows one node of a block-based script tree as a flowing group of labels, edit fields and nested
 * tag views, and turns those child views back into the node. loadData clears the children and adds
 * them in a fixed order for each node type. getNodeOrDefault later reads fields back by child
 * index, and measureLines lays the same children out into rows by type, so all three depend on
 * that one order. bindData must run first: it stores the editing context and sets init, and
 * without init getNodeOrDefault returns the stored node untouched. Rows are kept in drawData as
 * parallel lists of left offsets, heights and views, and the open flag decides whether block
 * bodies are shown and bracketed in onDraw.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.wellalix.widget.elemDebug.ViewActionClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import app.renroto.ScriptUtils
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj1Node
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.PN
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.nr19.jian_view.editor.jianr.view.tag.JianTagViewGroup
import cn.nr19.jian_view.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par
import cn.nr19.jian_view.utils.JianViewUtils

import com.blankj.utilcode.util.ColorUtils

/**
 * Holds the node in OBJ and the views built for it. IF, WHEN, FOR, function, event and layout
 * nodes are foldable blocks whose body rows appear only while open is true.
 */
class JianNodeDataView(context: Context,attributeSet: AttributeSet?): JianTagViewGroup(context, attributeSet)
{
    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * 点击 [+条件] 时追加一个判断分支
         */
        @JvmStatic
        fun onWhenAddClick(textView: TextView, parentView: JianNodeDataView, linearLayout: LinearLayout, view: View) {
            val context = textView.context
            // Appends a new branch view to the container that getNodeOrDefault scans, bound in
            // MODE_WHEN0 with no condition and an empty body. parentView.jianCtx must already be
            // set by bindData, or the !! throws.
            JRIfxView(context, IfxRemoveOuter(linearLayout, parentView)).apply {
                bindData(ExIf(ExIf.MODE_WHEN0, null, J2Node()),parentView.jianCtx!!,parentView.cData)
                linearLayout.addView(this)
            }
            // Re-measures the parent so the new branch gets its row.
            parentView.requestUpdate()
        }

    }

    var dataType = ""
    /**
     * Index of the first child holding value tags, recorded by setValueNode: 5 for a variable
     * declaration, 2 for an assignment, 0 for a bare ENodes. It stays -1 until set.
     * getNodeOrDefault reads values from this index through the last child.
     */
    var mode = -1

    /**
     * Rebuilds the model node from the current child views and returns the same OBJ instance,
     * mutated in place. The child indexes below match the order loadData adds views for each type.
     * Fields such as names are not read back from the views here. Types without a branch are
     * returned as they are.
     */
    override fun getNodeOrDefault(): Node
    {
        // Throws if no node has been loaded. Until bindData finishes, init is false and the node
        // comes back without any child being read.
        val n = OBJ!!
        if(!init) return n
        if(n is NFunNode) {
            n.pars.clear()
            // Parameter tags sit between '(' at index 3 and the '[+]' label at count-7. After
            // '[+]' come ')', ':', the return type tag at count-4, '{...}', the body line at
            // count-2 and the closing label. With two parameters there are 14 children and i runs
            // 4..6, covering tag, comma, tag. Only views that yield a ParNode are kept, so the
            // commas drop out.
            for(i in 4..getChildCount()-8) {
                val ivv = getChildAt(i)
                if(ivv is JianNodeDataView) {
                    val nn = ivv.getNodeOrDefault()
                    if(nn is ParNode) {
                        n.pars.add(nn)
                    }
                }
            }
            // If the child at this index is not a type tag, the return type is cleared to null.
            n.type = (getNodeAt(getChildCount()-4) as? ParTypeNode)

            // The body is replaced only when a J2 node is found; otherwise the old body stays.
            getJ2NodeAt(getChildCount() - 2)?.let {
                n.j2 = it
            }
        }else if(n is NEventNode) {
            n.pars.clear()
            // The event layout has no '[+]', ':' or return type, so the last parameter tag is at
            // count-5. With two parameters the ten children give i over 4..5.
            for(i in 4..getChildCount()-5) {
                val ivv = getChildAt(i)
                if(ivv is JianNodeDataView) {
                    val nn = ivv.getNodeOrDefault()
                    if(nn is ParNode) {
                        n.pars.add(nn)
                    }
                }
            }
            getJ2NodeAt(getChildCount()-2)?.let {
                n.j2 = it
            }
        }else if(n is ReturnNode) {
            // Everything after the keyword label at index 0 is the returned value. One node comes
            // back unwrapped, and several come back as an ENodes.
            val nn = getChildrenNode(1,getChildCount()-1)
            n.node = nn
        }else if(n is ForNode) {
            // The body line is second to last. The range bounds are the tags at 3 and 5, around
            // the '..' or '.<' separator at 4.
            getJ2NodeAt(getChildCount()-2)?.let {
                n.stat = it
            }
            n.left = getNodeAt(3)
            n.right = getNodeAt(5)
        }else if(n is NVarNode) {
            // Children are keyword, name field, ':', type tag and '='. Anything other than a type
            // tag at index 3 leaves the type null.
            val type = getNodeAt(3)
            if(type is ParTypeNode) n.type = type
            else n.type = null
            // loadData set mode to 5, so the value is every tag from index 5 to the end. With
            // fewer than six children getChildrenNode returns null.
            n.value = getChildrenNode(mode,getChildCount()-1)
        }else if(n is GFunNode) {
            // Arguments start after the name label and '(' and end before the closing ')', so the
            // range is 2..count-2. Only children that are JianTagViewGroup contribute, each added
            // whole, including ENodes argument groups.
            val ps = n.pars
            ps.clear()
            ps.addAll(ArrayList<Node>().apply {
                for(i in 2..getChildCount()-2) {
                    val item = getChildAt(i)
                    if(item == null) continue
                    if(item is JianTagViewGroup) {
                        val node = item.getNodeOrDefault()
                        add(node)
                    }
                }
            })
        }else if(n is FuzhiNode) {
            // The right side is read from mode (2, after the left label and the operator label)
            // through the last child.
            n.right = getChildrenNode(mode,getChildCount()-1)
        }else if(n is ENodes) {
            // The value list is rebuilt flat: a multi-node result is unpacked into datas, and a
            // single node is added alone. With no children the range 0..-1 gives null and datas
            // stays empty.
            n.datas.clear()
            val nn = getChildrenNode(0,getChildCount()-1)
            if(nn is ENodes) {
                n.datas.addAll(nn.datas)
            }else if(nn!=null) n.datas.add(nn)
        }else if(n is ParNode) {

            // Layout is name field, ':', type tag. When index 2 is not a type tag, the type falls
            // back to a new ParTypeNode("通用").
            val t = getNodeAt(2)
            if(t is ParTypeNode) {
                n.type = t
            }else n.type = ParTypeNode("通用")

        }else if(n is IFNode) {
            // Both lists are rebuilt branch by branch. ifxs[0] is the head condition from child 3,
            // or an empty ENodes if there is none.
            n.stats.clear()
            n.ifxs.clear()
            n.ifxs.add(getChildNode(3)?:ENodes())

            // The first body is added only when child 6 yields an ExIf. Its stat becomes the first
            // entry of stats, or an empty J2Node when stat is null.
            getChildNode(6)?.let {
                if(it is ExIf) n.stats.add(it.stat?: J2Node())
            }

            // Child 7 is the vertical container of else branches. Each JRIfxView in it adds one
            // condition and one body in display order, with empty defaults for missing parts.
            val ll = getChildAt(7)
            if(ll != null && ll is LinearLayout) {
                ll.children.forEach {
                    if(it is JRIfxView) {
                        val ei = it.getNodeOrDefault()
                        n.ifxs.add((ei.ifx?:ENodes()))
                        n.stats.add((ei.stat?: J2Node()))
                    }
                }
            }
        }else if(n is WhenNode) {
            // For WHEN, ifxs[0] is the subject from child 3. Each branch in the container at child
            // 6 appends one condition and one body, so ifxs ends one longer than stats and
            // ifxs[i+1] belongs with stats[i]. loadData reads the lists back with this pairing.
            n.stats.clear()
            n.ifxs.clear()
            n.ifxs.add(getChildNode(3)?:ENodes())

            val ll = getChildAt(6)
            if(ll != null && ll is LinearLayout) {
                ll.children.forEach {
                    if(it is JRIfxView) {
                        val ei = it.getNodeOrDefault()
                        n.ifxs.add((ei.ifx?:ENodes()))
                        n.stats.add((ei.stat?: J2Node()))
                    }
                }
            }
        }else if(n is ParTypeNode) {
            // Type arguments are re-read from the nested type tags. With fans [A, B] the children
            // are name, '<', A, ',', B, '>' (six), so i covers 2..4. With one argument there are
            // four children and i is 2 only. A bare type has one child, so the check skips the
            // loop and fans stays empty.
            n.fans.clear()
            if(getChildCount()>3) {
                for (i in 2 until getChildCount() - 1) {
                    val item = getChildAt(i)
                    if (item is JianTagViewGroup) {
                        val nn = item.getNodeOrDefault()
                        if (nn is ParTypeNode) {
                            n.fans.add(nn.name)
                        }
                    }
                }
            }
        }
        return n
    }

    /**
     * Row layout for function and event headers. Every child except the body line and the closing
     * label flows into rows of width w. When open, those two get one row each. The measured size
     * is w by the summed row heights plus vertical padding. Every row is appended, so drawData is
     * expected to be empty on entry.
     */
    fun measureParamLines(w: Int) {
        // The first row starts at half the horizontal padding plus 2dp, which is further left than
        // where wrapped rows start.
        var lineWidth = paddingLeft2Right / 2 +DisplayUtils.dpToPx(2)
        var childView: View?
        drawData.lineLefts.add(lineWidth)
        var maxHeight = 0
        var lView = arrayListOf<View>()
        // count-3 is the '{...}' placeholder. It is shown only while folded, standing in for the
        // hidden body.
        getChildAt(getChildCount() - 3).setVisibility(if (open) View.GONE else View.VISIBLE)
        // Stops before count-2, so the body line and the closing label never join the header rows.
        for (i in 0 until getChildCount() - 2) {
            childView = getChildAt(i)
            if (childView.visibility != View.GONE) { //非隐藏
                //计算是否需要 绘制到新的 一行
                if (lineWidth + childView.measuredWidth + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= w && lineWidth != paddingLeft2Right) {
                    //换新行
                    //已有行结构体 放下面
                    drawData.apply { lineHeights.add(maxHeight) }.lines.add(lView)
                    // A child wraps when its left edge plus its width reaches w, unless the row is
                    // still at the wrapped-row start. The finished row is pushed with its tallest
                    // height. If the very first child already overflows, an empty row of height 0
                    // is pushed, and the height sum later skips it.
                    lView = arrayListOf()
                    // Wrapped rows are indented by marginNewLineLeft past the full padding.
                    lineWidth = paddingLeft2Right + marginNewLineLeft
                    //新行 也需要记录 行宽
                    drawData.lineLefts.add(lineWidth)

                    //中途坐标不要添加 marginNewLineTop...
                    //创建新的 行结构体
                    if(childView.measuredWidth>w-lineWidth) {
                        // Only layoutParams are narrowed to the space left. The measuredWidth used
                        // just below is still the one from the earlier measure.
                        childView.layoutParams.width = w-lineWidth
                    }
                    lView.add(childView)
                    // The new row's height starts from this child, margins included.
                    maxHeight = childView.measuredHeight + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    lineWidth+=childView.measuredWidth+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)

                } else {
                    // Row height is the tallest child, including top and bottom margins.
                    val mh = childView.measuredHeight+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    if(maxHeight<mh) maxHeight = mh
                    lView.add(childView)
                    lineWidth+=childView.measuredWidth+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)

                }
            }
        }
        // Pushes the last header row. lineLefts already holds its left edge, added at the start or
        // at the last wrap.
        if(lView.size>0) {
            drawData.apply { lineHeights.add(maxHeight) }.lines.add(lView)
        }


        //控制按钮
        if(open) {
            // When open, the body line and the closing label each take a full row at the padding
            // edge. Their row heights are measuredHeight without margins.
            val cl = paddingLeft2Right
            var bodyRow = arrayListOf<View>()
            drawData.apply { lineLefts.add(cl) }.lineHeights.add(getChildAt(getChildCount() - 2).measuredHeight)
            bodyRow.add(getChildAt(getChildCount()-2))
            drawData.lines.add(bodyRow)
            var endRow = arrayListOf<View>()
            drawData.apply { lineLefts.add(cl) }.lineHeights.add(getChildAt(getChildCount() - 1).measuredHeight)
            endRow.add(getChildAt(getChildCount()-1))
            drawData.lines.add(endRow)

            // The body line and the closing label are shown only while open; folding hides them.
            getChildAt(0 + getChildCount() - 2).visibility = VISIBLE
            getChildAt(0 + getChildCount() - 1).visibility = VISIBLE

        }else {
            getChildAt(0 + getChildCount() - 2).visibility = GONE
            getChildAt(0 + getChildCount() - 1).visibility = GONE
        }

        // Total height: each non-zero row adds its height plus lineMargin, then one trailing
        // lineMargin is removed. Rows [40, 0, 30] with lineMargin 4 give 44 + 34 - 4 = 74.
        // paddingTop2Bottom is then added at top and bottom.
        var lHeight=0
        for(item in drawData.lineHeights) {
            if(item==0) continue
            lHeight+=item+lineMargin
        }
        if(lHeight>lineMargin) lHeight-=lineMargin

        drawData.width = w
        drawData.height  = lHeight+paddingTop2Bottom*2
        setMeasuredDimension(w,drawData.height)

    }

    /**
     * Row layout for a layout node. The state button, the keyword and the editor label share the
     * header rows. Child 3, the code label, is shown and given its own row only while open.
     */
    fun measureLayoutLines(width: Int) {
        val bView = getChildAt(3)
        if(open) {
            var maxWidth = width-DisplayUtils.dpToPx(300)
            if(maxWidth<DisplayUtils.dpToPx(80)) maxWidth = DisplayUtils.dpToPx(300)
            bView.visibility = View.VISIBLE
        }else bView.visibility = View.GONE

        var lline = arrayListOf<View>()
        // Same start offset as the function header.
        var lineWidth = paddingLeft2Right / 2 +DisplayUtils.dpToPx(2)
        drawData.lineLefts.add(lineWidth)
        var maxHeight = 0
        var maxLineWidth = 0
        var childView: View?
        for (i in 0 until childCount-1) {
            childView = getChildAt(i)
            if (childView.visibility != View.GONE) { //非隐藏
                //计算是否需要 绘制到新的 一行
                if (lineWidth + childView.measuredWidth + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= width && lineWidth != paddingLeft2Right) {
                    //换新行
                    //已有行结构体 放下面
                    drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
                    lline = arrayListOf()
                    lineWidth = paddingLeft2Right + marginNewLineLeft
                    //新行 也需要记录 行宽
                    drawData.lineLefts.add(lineWidth)

                    //中途坐标不要添加 marginNewLineTop...
                    //创建新的 行结构体
                    if(childView.measuredWidth>width-lineWidth) {
                        childView.layoutParams.width = width-lineWidth
                    }
                    lline.add(childView)
                    maxHeight = childView.measuredHeight + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    lineWidth+=childView.measuredWidth+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    // maxLineWidth tracks the right end of the widest row, used for the folded
                    // width.
                    if(maxLineWidth<lineWidth) maxLineWidth = lineWidth
                } else {
                    val mh = childView.measuredHeight+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    if(maxHeight<mh) maxHeight = mh
                    lline.add(childView)
                    lineWidth+=childView.measuredWidth+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    if(maxLineWidth<lineWidth) maxLineWidth = lineWidth
                }
            }
        }
        // Pushes the final header row if it holds anything.
        if(lline.size!=0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)

        if(open) {
            val n = paddingLeft2Right
            val curW = n + DisplayUtils.dpToPx(10)
            // When open, the code label is widened through its layoutParams to at least the full
            // width. The row height below still uses its current measurement.
            if(bView.measuredWidth<width) bView.layoutParams.width = width
            lline.clear()
            lline.add(bView)
            drawData.lines.add(lline)
            // Its row starts 10dp right of the padding and is 10dp taller than the label with its
            // margins.
            drawData.lineLefts.add(curW)
            drawData.lineHeights.add((bView.measuredHeight + ((bView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((bView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) + DisplayUtils.dpToPx(10)))
        }

        var lHeight=0
        for(item in drawData.lineHeights) {
            if(item==0) continue
            lHeight+=item+lineMargin
        }
        if(lHeight>lineMargin) lHeight-=lineMargin

        //设置背景区域
        if(!open) {
            // Folded: the width hugs the widest row plus 10dp, capped at width. Open: the full
            // width.
            drawData.width = maxLineWidth+DisplayUtils.dpToPx(10)
            if(drawData.width>width) drawData.width = width
        }else   {
            drawData.width = width
        }
        drawData.height = lHeight+paddingTop2Bottom*2
        setMeasuredDimension(drawData.width,drawData.height)
    }

    /**
     * Draws a thin rule along the bottom edge for views that span the parent width. For open
     * blocks other than layout nodes, it also draws a bracket on the left joining the header to
     * the closing row.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (enableParentWidth) {
            val left2Right = paddingLeft2Right
            // The rule is inset from both sides by the horizontal padding plus 5dp and drawn
            // between the last two pixel rows.
            canvas.drawLine(left2Right + DisplayUtils.dpToPxFloat(5.0f), (measuredHeight - 1).toFloat(), measuredWidth - (left2Right + DisplayUtils.dpToPxFloat(5.0f)), measuredHeight.toFloat(), paint)
        }

        if(open && OBJ !is LayoutNode) {
            // The bracket top is 23dp below the top padding, and its bottom mirrors that distance
            // from the bottom edge. With paddingTop 4px, 23dp = 46px and measuredHeight 300, it
            // runs from y 50 to y 250.
            val top = paddingTop+DisplayUtils.dpToPx(23)
            val bottom = measuredHeight - top

            // Vertical stroke at x = 6dp, then 5dp ticks pointing right at each end.
            canvas.drawLine(DisplayUtils.dpToPx(6).toFloat(),
                top.toFloat()
                , DisplayUtils.dpToPx(6).toFloat()
                , bottom.toFloat()
                , paint2)

            canvas.drawLine(DisplayUtils.dpToPx(6).toFloat(),
                top.toFloat()
                ,( DisplayUtils.dpToPx(6)+DisplayUtils.dpToPx(5)).toFloat()
                , top.toFloat()
                , paint2)

            canvas.drawLine(DisplayUtils.dpToPx(6).toFloat(),
                bottom.toFloat()
                , ( DisplayUtils.dpToPx(6)+DisplayUtils.dpToPx(5)).toFloat()
                , bottom.toFloat()
                , paint2)


        }

    }

    /**
     * Picks a row layout by node type and returns true once it has set the measured size. For any
     * other type it returns false without measuring. Every branch appends its rows to drawData and
     * totals the height the same way.
     */
    override fun measureLines(w: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean
    {
        if(OBJ is InNode
               || OBJ is IMPORT
               || OBJ is FuzhiNode
               || OBJ is ExNode
               || OBJ is NotesNode
               || OBJ is ExJ2Par
               || OBJ is VarNode
               || OBJ is NVarNode
               || OBJ is GFunNode
               || OBJ is ParNode
               || OBJ is ENodes
               || OBJ is ParTypeNode
               || (OBJ is Obj1Node)
               || (OBJ is Obj2Node)
               || (OBJ is ReturnNode)
        ) {
            // Flat statements: rows start at the full padding, not half of it, and every child is
            // flowed in order.
            var lineWidth = paddingLeft2Right
            drawData.lineLefts.add(lineWidth)
            var maxHeight = 0
            var maxLineWidth= 0
            var childView: View?
            var lline = arrayListOf<View>()
            children.forEach {
                childView = it
                //计算是否需要 绘制到新的 一行
                val lineEnd = lineWidth + childView!!.measuredWidth + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                // Wraps only when the row already reaches a fifth of w, so a short lead such as a
                // keyword is never left alone on a row. With w = 1000, a row at 150 and a child
                // 900 wide, lineEnd is 1050, but 150 < 200, so the child stays on the row and is
                // narrowed below.
                if (lineEnd >= w
                    && lineWidth != paddingLeft2Right
                    && lineWidth>=w/5
                ) {
                    //换新行
                    //已有行结构体 放下面
                    drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
                    lline = arrayListOf()
                    lineWidth = paddingLeft2Right + marginNewLineLeft
                    //新行 也需要记录 行宽
                    drawData.lineLefts.add(lineWidth)

                    //中途坐标不要添加 marginNewLineTop...
                    //创建新的 行结构体
                    if(childView!!.measuredWidth>w-lineWidth) {
                        childView!!.layoutParams.width = w-lineWidth
                    }
                    lline.apply {
                        add(childView!!)
                    }
                    maxHeight = childView!!.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    lineWidth+=childView!!.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)

                    if(maxLineWidth<lineWidth) maxLineWidth = lineWidth
                } else {
                    // 超出可用宽度时收窄并重新测量
                    if(lineEnd > w) {
                        // The child stays on a row it overflows. Its width is set to the remaining
                        // w - lineWidth and measureChild runs again, so the new measuredWidth is
                        // used; in the example above it becomes 850.
                        childView!!.layoutParams.width = w-lineWidth
                        measureChild(childView, widthMeasureSpec, heightMeasureSpec)
                    }
                    val maxh = childView!!.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

                    if(maxHeight<maxh) maxHeight = maxh

                    lline.add(childView!!)
                    lineWidth+=childView!!.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    if(maxLineWidth<lineWidth) maxLineWidth = lineWidth
                }
            }
            if(lline.size!=0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)

            var lHeight=0
            for(item in drawData.lineHeights) {
                if(item==0) continue
                lHeight+=item+lineMargin
            }
            if(lHeight>lineMargin) lHeight-=lineMargin

            //设置背景区域
            drawData.width = if(enableParentWidth) w else maxLineWidth
            drawData.height  = lHeight+paddingTop2Bottom*2
            setMeasuredDimension(drawData.width,drawData.height)
        } else if(OBJ is IFNode) {
            // IF header: children 0..5 (state, keyword, '(', condition, ')', '{...}'). The
            // placeholder at 5 shows only while folded, and GONE children are skipped.
            var lineWidth = paddingLeft2Right / 2 +DisplayUtils.dpToPx(2)
            drawData.lineLefts.add(lineWidth)
            var maxHeight = 0
            var childView: View?
            var lline = arrayListOf<View>()
            getChildAt(5).visibility = if(open) GONE else VISIBLE
            for (i in 0 until 6) {
                childView = getChildAt(i)
                if (childView.visibility != GONE) { //非隐藏
                    //计算是否需要 绘制到新的 一行
                    if (lineWidth + childView.measuredWidth+ ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= w && lineWidth != paddingLeft2Right) {
                        //换新行
                        //已有行结构体 放下面
                        drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
                        lline = arrayListOf()
                        lineWidth = paddingLeft2Right + marginNewLineLeft
                        //新行 也需要记录 行宽
                        drawData.lineLefts.add(lineWidth)

                        //中途坐标不要添加 marginNewLineTop...
                        //创建新的 行结构体
                        if(childView.measuredWidth>w-lineWidth) {
                            childView.layoutParams.width = w-lineWidth
                        }
                        lline.apply {
                            add(childView)
                        }
                        maxHeight = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        lineWidth+=childView!!.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    } else {
                        val mh = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        if(maxHeight<mh) maxHeight = mh
                        lline.add(childView)
                        lineWidth+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    }
                }
            }
            if(lline.size>0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
            //标题栏
            drawData.width = w
            //是否展开?
            if(open) {
                //添加各行
                val n = paddingLeft2Right
                // When open, the first body (child 6) and the else-branch container (child 7) get
                // one row each at the padding edge. The closing label and '[+否则]' then flow
                // together into the last row.
                var lw = n
                var l = arrayListOf<View>()
                drawData.apply { lineHeights.add(getChildAt(6).measuredHeight) }.lines.add(l)
                l.add(getChildAt(6))
                drawData.lineLefts.add(lw)
                lw = paddingLeft2Right
                l = arrayListOf()
                drawData.apply { lineHeights.add(getChildAt(7).measuredHeight) }.lines.add(l)
                l.add(getChildAt(7))
                drawData.lineLefts.add(lw)

                lw = paddingLeft2Right
                l = arrayListOf()
                // The left edge of the trailing row is added before the loop, and a wrap inside it
                // adds another.
                drawData.lineLefts.add(lw)
                // maxHeight still holds the last header row's height here, so the trailing row is
                // at least that tall unless it wraps.
                for (iw in childCount-2 until childCount) {
                    childView = getChildAt(iw)
                    if (lw + childView.measuredWidth + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= w && lw != paddingLeft2Right) {
                        //换新行
                        //已有行结构体 放下面
                        drawData.apply { lineHeights.add(maxHeight) }.lines.add(l)
                        l = arrayListOf()
                        lw = paddingLeft2Right + marginNewLineLeft
                        //新行 也需要记录 行宽
                        drawData.lineLefts.add(lw)

                        //中途坐标不要添加 marginNewLineTop...
                        //创建新的 行结构体
                        if(childView.measuredWidth>w-lw) {
                            childView.layoutParams.width = w-lw
                        }
                        l.apply {
                            add(childView)
                        }
                        maxHeight = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        lw+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    } else {
                        val mh = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        if(maxHeight<mh) maxHeight = mh
                        l.add(childView)
                        lw+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    }
                }
                if(l.size>0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(l)
                //展开 状态的生成
                for(i in childCount-4 until childCount) {
                    val vv = getChildAt(i)
                    vv.visibility = View.VISIBLE
                }
            }else {
                for(i in childCount-4 until childCount) {
                    val vv = getChildAt(i)
                    vv.visibility = View.GONE
                }
            }

            var lHeight=0
            for(item in drawData.lineHeights) {
                if(item==0) continue
                lHeight+=item+lineMargin
            }
            if(lHeight>lineMargin) lHeight-=lineMargin

            drawData.height  = lHeight+paddingTop2Bottom*2
            setMeasuredDimension(drawData.width,drawData.height)
        }else if(OBJ is WhenNode) {
            // WHEN header: children 0..5, with the '{...}' at 5 shown only while folded. This loop
            // flows all six whatever their visibility.
            var lineWidth = paddingLeft2Right / 2 +DisplayUtils.dpToPx(2)
            drawData.lineLefts.add(lineWidth)
            var maxHeight = 0
            var childView: View?
            var lline = arrayListOf<View>()
            getChildAt(5).visibility = if(!open) VISIBLE else GONE
            for (i in 0 until 6) {
                childView = getChildAt(i)
                //计算是否需要 绘制到新的 一行
                if (lineWidth + childView.measuredWidth+ ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= w
                    && lineWidth != paddingLeft2Right
                ) {
                    //换新行
                    //已有行结构体 放下面
                    drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
                    lline = arrayListOf()
                    lineWidth = paddingLeft2Right + marginNewLineLeft
                    //新行 也需要记录 行宽
                    drawData.lineLefts.add(lineWidth)

                    //中途坐标不要添加 marginNewLineTop...
                    //创建新的 行结构体
                    if(childView.measuredWidth>w-lineWidth) {
                        childView.layoutParams.width = w-lineWidth
                    }

                    lline.apply {
                        add(childView)
                    }
                    maxHeight = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    lineWidth+=childView!!.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                } else {
                    val mh = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    if(maxHeight<mh) maxHeight = mh
                    lline.add(childView)
                    lineWidth+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                }
            }
            if(lline.size>0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
            //标题栏
            drawData.width = w
            //是否展开?
            if(open) {
                //添加各行
                var lw = paddingLeft2Right
                // When open, the branch container (child 6) fills one row, then the closing label
                // and '[+条件]' share the last row.
                var l = arrayListOf<View>()
                drawData.apply { lineHeights.add(getChildAt(6).measuredHeight) }.lines.add(l)
                l.add(getChildAt(6))
                drawData.lineLefts.add(lw)
                lw = paddingLeft2Right
                l = arrayListOf()
                drawData.lineLefts.add(lw)
                for (iw in childCount - 2 until childCount) {
                    childView = getChildAt(iw)
                    if (lw + childView.measuredWidth+ ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= w && lw != paddingLeft2Right) {
                        //换新行
                        //已有行结构体 放下面
                        drawData.apply { lineHeights.add(maxHeight) }.lines.add(l)
                        l = arrayListOf()
                        lw = paddingLeft2Right + marginNewLineLeft
                        //新行 也需要记录 行宽
                        drawData.lineLefts.add(lw)

                        //中途坐标不要添加 marginNewLineTop...
                        //创建新的 行结构体
                        if(childView.measuredWidth > w-lw) {
                            childView.layoutParams.width = w-lw
                        }

                        l.apply {
                            add(childView)
                        }
                        maxHeight = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        lw+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    } else {
                        val mh = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        if(maxHeight<mh) maxHeight = mh
                        l.add(childView)
                        lw+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    }
                }
                if(l.size>0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(l)

            }

            var lHeight=0
            for(item in drawData.lineHeights) {
                if(item==0) continue
                lHeight+=item+lineMargin
            }
            if(lHeight>lineMargin) lHeight-=lineMargin

            drawData.width = w

            drawData.height  = lHeight+paddingTop2Bottom*2
            setMeasuredDimension(drawData.width,drawData.height)
        }
        else if(OBJ is ForNode) {
            // FOR header: children 0..7 (state, keyword, '(', start tag, separator, end tag, ')',
            // '{...}'), skipping GONE ones. The '{...}' at 7 shows only while folded.
            var lineWidth = paddingLeft2Right / 2 +DisplayUtils.dpToPx(2)
            drawData.lineLefts.add(lineWidth)
            var maxHeight = 0
            var childView: View?
            var lline = arrayListOf<View>()
            getChildAt( 7).visibility = if(open ) GONE else VISIBLE
            for (i in 0 until 8) {
                childView = getChildAt(i)
                if(childView.visibility == GONE) continue

                //计算是否需要 绘制到新的 一行
                if (lineWidth + childView.measuredWidth+ ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= w
                    && lineWidth != paddingLeft2Right
                ) {
                    //换新行
                    //已有行结构体 放下面
                    drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
                    lline = arrayListOf()
                    lineWidth = paddingLeft2Right + marginNewLineLeft
                    //新行 也需要记录 行宽
                    drawData.lineLefts.add(lineWidth)

                    //中途坐标不要添加 marginNewLineTop...
                    //创建新的 行结构体
                    if(childView.measuredWidth>w-lineWidth) {
                        childView.layoutParams.width = w-lineWidth
                    }

                    lline.apply {
                        add(childView)
                    }
                    maxHeight = childView.measuredHeight + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    lineWidth+=childView!!.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                } else {
                    val mh = childView.measuredHeight + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

                    if(maxHeight<mh) maxHeight = mh
                    lline.add(childView)
                    lineWidth+=childView.measuredWidth+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)+((childView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                }
            }
            if(lline.size>0) drawData.apply { lineHeights.add(maxHeight) }.lines.add(lline)
            //标题栏
            drawData.width = w
            //是否展开?
            if(open) {
                //添加各行
                for(i in childCount-2 until childCount) {
                    // When open, the body line and the closing label each get their own row at the
                    // padding edge and are made visible.
                    val vv = getChildAt(i)
                    vv.visibility = View.VISIBLE

                    val n = paddingLeft2Right
                    lline = arrayListOf()
                    drawData.apply { lineLefts.add(n) }.lineHeights.add(vv.measuredHeight)
                    lline.add(vv)
                    drawData.lines.add(lline)
                }
            }else {
                for(i in childCount-2 until childCount) {
                    val vv = getChildAt(i)
                    vv.visibility = View.GONE
                }
            }

            var lHeight=0
            for(item in drawData.lineHeights) {
                if(item==0) continue
                lHeight+=item+lineMargin
            }
            if(lHeight>lineMargin) lHeight-=lineMargin

            drawData.height  = lHeight+paddingTop2Bottom*2
            setMeasuredDimension(drawData.width,drawData.height)

        }else if(OBJ is NFunNode || OBJ is NEventNode) {
            // Function and event nodes share the parameter-row layout; layout nodes use their own.
            measureParamLines(w)
        }else if(OBJ is LayoutNode){
            measureLayoutLines(w)
        }else return false
        return true
    }


    //读取数据
    override fun loadData(obj: Node)
    {
        // Rebuilds all child views for obj from scratch. The order of views added for each type is
        // the index map that getNodeOrDefault and measureLines rely on, so changing it means
        // updating those indexes too. Some branches also write defaults into obj itself.
        removeAllViews()
        this.OBJ = obj

        // Default background; the layout branch replaces it with a drawable.
        setBackgroundColor(ColorUtils.getColor(R.color.back))

        when(obj)
        {
            is LayoutNode ->{
                setBackgroundResource(R.drawable.bg_tag)
                addStateButton()
                addKeyButton("布局")
                createLabel(" [ 界面编辑器 ] ", color = ColorUtils.getColor(R.color.select)).setOnClickCallback(ShowAddEditorHint)

                // The code label becomes child 3, the view that measureLayoutLines shows only
                // while open.
                createLabel(obj.code,JianViewUtils.tStrColor)
            }
            is NotesNode ->{
                // Edits reach the node through SetNotesValue. getNodeOrDefault has no branch for
                // notes.
                addEditText(obj.value,JianViewUtils.keyColor,"输入备注/注释内容",tipsModeGrey,
                    contentChangeCallback = SetNotesValue(obj)
                ).setWidth(-1)
            }
            is InNode ->{

                addKeyButton("继承")

                val line02 = createLabel(obj.path,JianViewUtils.tStrColor,"无",tipsModeGreen)
                // Clicking the path opens a picker that receives the node, this label and this
                // view.
                line02.setOnClickCallback(ShowInTypePicker(obj,line02,this))
            }
            is IMPORT ->{
                addKeyButton("引用")

                //路径
                val line01 = createLabel(obj.path,JianViewUtils.tStrColor,"地址",tipsModeRed)
                // Opens a file chooser at the label's screen position, with "jian" and false as
                // given. The chosen path is applied by SetImportPath.
                line01.setOnClickCallback {
                    val ctx = jianCtx!!
                    ctx.selectFile(DisplayUtils.getScreenX(it), DisplayUtils.getScreenY(it), "jian", false,
                        SetImportPath(obj, line01, this))
                }

                createLabel("作",JianViewUtils.keyColor)

                //名称
                val line02 = createLabel(obj.name, color = ColorUtils.getColor(R.color.varName),"名称",tipsModeGrey)
                line02.setOnClickCallback(RenameImportClick(obj,this,line02))
            }

            is ExJ2Par ->{
                // One edit field per name with ',' between them, and '->' after the last. vars
                // must hold at least one entry, because obj.vars[size-1] is read unconditionally.
                for(i in 0 until obj.vars.size-1) {
                    addEditText(obj.vars[i], JianViewUtils.keyColor, "", 0, SetJ2VarAt(obj,i))
                    createPlainLabel(",")

                }
                addEditText(obj.vars[obj.vars.size-1], JianViewUtils.keyColor, "", 0, SetJ2LastVar(obj))
                createPlainLabel("->")
            }
            is NVarNode ->{
                addKeyButton("变量")

                val st = addEditText(obj.name, ColorUtils.getColor(R.color.varName),"变量名",tipsModeRed,SetNVarName(obj),false)
                st.setPadding(paddingTag,0,0,0)
                // Added explicitly after its left padding is set, which keeps the name field at
                // index 1, ahead of ':', the type tag at 3 and '=' at 4.
                addView(st)

                createLabel(":")


                // A missing type is written into the node as "通用", so the tag at index 3 always
                // has a type to show.
                if(obj.type==null) obj.type = ParTypeNode("通用")
                createTag(obj.type!!)


                createLabel("=")
                // Value tags start at index 5, and that index is stored in mode for
                // getNodeOrDefault.
                setValueNode(5, -1, obj.value)
            }
            is FuzhiNode ->{
                val paramName = createLabel(obj.left.toString(), color = ColorUtils.getColor(R.color.varName),"变量名",tipsModeRed)
                paramName.setOnClickCallback {
                    // A new left side chosen in the dialog is reloaded through LoadNodeAction.
                    showDataDialogAt(it, obj, callback = LoadNodeAction(this))
                }

                // An empty operator is stored back into the node as "="; the operator label's
                // clicks go to SetEqualSymbol.
                if(obj.symbol.isEmpty()) obj.symbol = "="
                val sub = createLabel(obj.symbol, color = ColorUtils.getColor(R.color.name))
                sub.setOnClickCallback(SetEqualSymbol(obj,sub))
                // Right-side tags start at index 2, after the left label and the operator.
                setValueNode(2, -1, obj.right)
            }

            is VarNode ->{
                val paramName = createLabel(obj.name, color = ColorUtils.getColor(R.color.varName),"变量名",tipsModeRed)
                paramName.setOnClickCallback {
                    showDataDialogAt(it, obj, callback = LoadNodeAction2(this))
                }

                val plus = createLabel("[+]",JianViewUtils.keyColor,"",0)
                // '[+]' hands the variable and this view to WrapInFuzhiNode.
                plus.setOnClickCallback(WrapInFuzhiNode(obj,this))
            }
            is Obj2Node ->{
                createLabel(obj.toHtmlStr(),JianViewUtils.keyColor,"参数",tipsModeRed).apply {
                    this.setOnClickCallback {
                        showDataDialogAt(it, obj, callback = LoadNodeAction3(this@JianNodeDataView))
                    }
                }
            }
            is NFunNode ->{
                // Resets the shared scope data and points its parameter list at the function's
                // parameters, ready for views bound later with cData.
                cData.reData()
                cData.pars = obj.pars

                addStateButton()
                addKeyButton("功能")

                //功能名称
                addEditText(obj.name, color = ColorUtils.getColor(R.color.funName),"功能名", tipsModeRed, contentChangeCallback = FunNameChanged(obj, this))

                createLabel("(")

                for(i in 0 until obj.pars.size)
                {
                    val line3 = createTag(obj.pars[i])
                    // Long-pressing a parameter tag passes that tag to FunItemMenuClick.
                    line3.setOnLongClickRecursive(FunItemMenuClick(this,line3))
                    //分割符
                    if(i<obj.pars.size-1) createLabel(",", color = ColorUtils.getColor(R.color.text))
                }
                //[+]
                run {
                    val jia = createLabel("[+]",JianViewUtils.keyColor)
                    // '[+]' lands at count-7 in the final child order.
                    jia.setOnClickCallback(FunAddParClick(this,jia))
                }
                //分割符
                createLabel(")")
                createLabel(":")

                // Unlike NVarNode, the default "通用" type here is only shown and not written into
                // obj. getNodeOrDefault then stores whatever type the tag yields.
                createTag(obj.type?:ParTypeNode("通用"))

                // '{...}' starts hidden. measureParamLines sets its visibility from open, and
                // clicks on it go to FunToggleClick.
                val line5 = createLabel("{...}",color = ColorUtils.getColor(R.color.suojin))
                line5.visibility = GONE

                line5.setOnClickCallback(FunToggleClick(this))

                createLine(obj.j2?: J2Node())

                createPlainLabel("完毕")
            }
            is NEventNode ->{
                // dataTypeWritable is switched off, and the event name is a label with a click
                // handler rather than an edit field.
                dataTypeWritable = false
                cData.reData()
                cData.pars = obj.pars

                addStateButton()
                addKeyButton("事件")

                //事件名称
                val line2 = createLabel(obj.name, color = ColorUtils.getColor(R.color.funName),"事件名称", tipsModeRed)
                line2.setOnClickCallback(EventButtonClick(this,line2,obj))

                //分割符
                createLabel("(")
                for(i in 0 until obj.pars.size)
                {
                    // Parameters are placed back to back with no commas, which is why the event
                    // branch of getNodeOrDefault ends its scan at count-5.
                    createTag(obj.pars[i], true)
                }
                //分割符
                createLabel(")")

                val line5 = createLabel("{...}",JianViewUtils.suojinColor)
                line5.visibility = GONE
                line5.setOnClickCallback(EventToggleClick(this))

                createLine(obj.j2?: J2Node())

                createPlainLabel("完毕")
            }

            //IF
            is IFNode -> {
                addStateButton()
                addKeyButton("如果")

                createLabel("(")

                // An IF always has at least one condition and one body in the model; these
                // defaults are written into obj.
                if(obj.ifxs.size == 0) obj.ifxs.add(ENodes())
                // The head condition is shown as an ENodes, and a plain node is wrapped in a new
                // one.
                val n = if(obj.ifxs[0] is ENodes) {
                    obj.ifxs[0] as ENodes
                }else ENodes().apply { add(obj.ifxs[0]) }
                createTag(n)

                createLabel(")")

                //{...}
                val line5 = createLabel("{...}",JianViewUtils.suojinColor)
                line5.visibility = GONE
                line5.setOnClickCallback(IfToggleClick(this))
                //执行语句
                if(obj.stats.size == 0) obj.stats.add(J2Node())
                createLine(obj.stats[0])

                //容器
                val ll =  LinearLayout(context)
                // Vertical container at index 7 holding the else branches that getNodeOrDefault
                // reads back.
                ll.orientation = LinearLayout.VERTICAL
                addView(ll,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                // Body i ≥ 1 becomes an else-if when ifxs[i] exists and its text is not blank, and
                // a plain else otherwise. ifxs [c0, c1] with stats [s0, s1, s2] gives IF1(c1, s1)
                // and IF0(empty, s2).
                for(i in 1 until obj.stats.size) {
                    val vvv = JRIfxView(context, IfIfx2RemovedInner(ll,this))
                    if(obj.ifxs.size > i && obj.ifxs[i].toStr(0).trim().isNotEmpty()) {
                        vvv.bindData(ExIf(ExIf.MODE_IF1,obj.ifxs[i], obj.stats[i]),jianCtx!!,cData)
                    }else {
                        vvv.bindData(ExIf(ExIf.MODE_IF0,ENodes(), obj.stats[i]),jianCtx!!,cData)
                    }
                    ll.addView(vvv)
                }

                addKeyButton("完毕")
                run {
                    //添加
                    val jia = createLabel("[+否则]",JianViewUtils.keyColor)
                    // '[+否则]' passes the branch container to the listener with 0; the WHEN block
                    // passes 1.
                    jia.setOnClickListener(ViewActionClickListener(jia,this, ll, 0))
                }


            }
            //WHEN
            is WhenNode -> {
                addStateButton()

                addKeyButton("判断")

                createLabel("(")

                // Same defaults as IF: at least one subject, written into obj.
                if(obj.ifxs.size == 0) obj.ifxs.add(ENodes())
                val n = if(obj.ifxs[0] is ENodes) {
                    obj.ifxs[0] as ENodes
                }else ENodes(obj.ifxs[0])
                createTag(n)

                createLabel(")")

                //{...}
                val line5 = createLabel("{...}",color = ColorUtils.getColor(R.color.suojin))
                line5.visibility = GONE
                line5.setOnClickCallback(WhenClickListener(this))

                //容器
                val ll =  LinearLayout(context)
                ll.orientation = LinearLayout.VERTICAL

                addView(ll,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

                // Every body gets a branch row, including the first, since WHEN has no standalone
                // body.
                if(obj.stats.size == 0) obj.stats.add(J2Node())
                for(i in 0 until obj.stats.size) {
                    val vvv = JRIfxView(context,IfxRemoveInner(ll,this))

                    // Branch i takes condition ifxs[i+1], in MODE_WHEN1, when it exists and is not
                    // blank. Otherwise it is bound with an empty condition: in MODE_WHEN1 and
                    // opened when stats and ifxs are the same size, else in MODE_WHEN0. ifxs [x,
                    // a], stats [s0, s1]: s0 gets a; for s1 there is no ifxs[2] and both sizes are
                    // 2, so it opens as WHEN1 with no condition.
                    if(obj.ifxs.size > i + 1 && obj.ifxs[i+1].toStr(0).trim().isNotEmpty()) {
                        vvv.bindData(ExIf(ExIf.MODE_WHEN1, obj.ifxs[i + 1], obj.stats[i]), jianCtx!!, cData)
                    }else  {
                        val mode = if(obj.stats.size == obj.ifxs.size) ExIf.MODE_WHEN1 else ExIf.MODE_WHEN0
                        vvv.bindData(ExIf(mode, ENodes(), obj.stats[i]), jianCtx!!, cData)

                        if(mode == ExIf.MODE_WHEN1) vvv.open = true
                    }
                    ll.addView(vvv)

                }

                addKeyButton("完毕")

                run {
                    //添加
                    val jia = createLabel("[+条件]",JianViewUtils.keyColor)
                    jia.setOnClickListener(ViewActionClickListener(jia, this, ll, 1))
                }

            }
            is ForNode ->{
                // The scope is reset, and the loop variable, the first name in the body's vars, is
                // added as a "数值" parameter. A body with no vars is given "it" in the model.
                cData.reData()
                if(obj.stat == null) obj.stat = J2Node()
                if(obj.stat!!.vars.size==0) obj.stat!!.vars.add("it")

                cData.pars.add(ParNode(obj.stat!!.vars[0],ParTypeNode("数值")))

                addStateButton()

                addKeyButton("循环")

                createLabel("(")

                // The start bound is shown as an ENodes and defaults to NumNode(0) when null. The
                // end bound below becomes an empty ENodes when null.
                val n = if(obj.left is ENodes) {
                    obj.left as ENodes
                }else  (ENodes().let {
                    it.add(obj.left ?: NumNode(0))
                    it
                })

                createTag(n)

                //分割符
                val line3 = createPlainLabel(if(obj.dao) ".<" else "..")
                // The separator shows '.<' when dao is set and '..' otherwise; its clicks go to
                // ForDaoClick with the label and the node.
                line3.setOnClickCallback(ForDaoClick(line3,obj))

                val n2 = if(obj.right is ENodes) {
                    obj.right as ENodes
                }else  (ENodes().let {
                    if(obj.right!=null) it.add(obj.right!!)
                    it
                })

                createTag(n2)

                createLabel(")")

                val line5 = createLabel("{...}",color = ColorUtils.getColor(R.color.suojin))
                // Starts visible, but measureLines resets it from open on each pass.
                line5.visibility = VISIBLE

                line5.setOnClickCallback(ForToggleClick(this))

                //循环语句
                createLine(obj.stat!!)

                createPlainLabel("完毕")
            }
            is ENodes -> {
                // Value tags start at index 0.
                setValueNode(0, -1, obj)
            }

            is ReturnNode ->{
                addKeyButton("返回")
                // The return value is wrapped in an ENodes, empty when there is none, so the tag
                // at index 1 exists in both cases.
                val nodes = ENodes().apply {
                    if(obj.node!=null) {
                        datas.add(obj.node!!)
                    }
                }
                createTag(nodes).resetLayoutSpacing()
            }
            is ParNode ->{

                // Children are name field 0, ':' 1 and type tag 2, matching getNodeOrDefault.
                resetLayoutSpacing()

                val line = addEditText(obj.name, color = ColorUtils.getColor(R.color.varName),"参数名", tipsModeRed, contentChangeCallback = SetParName(obj))
                val line2 = createLabel(":")
                //参数类型
                val line3 = createTag(obj.type ?: ParTypeNode("通用"))


            }
            is GFunNode ->{
                // The call's width hugs its rows. Each argument group below has enableParentWidth
                // on, so it takes the full width passed to it.
                enableParentWidth = false

                val line = createLabel(obj.name, color = ColorUtils.getColor(R.color.funName),"功能名称",tipsModeRed)
                // The dialog gets the node rebuilt from the current children rather than obj as
                // first loaded.
                line.setOnClickCallback { view ->
                    showDataDialogAt(view, getNodeOrDefault(), 0, null)
                }
                createLabel("(")

                //参数
                for(j in 0 until obj.pars.size)
                {
                    // Each argument is shown as an ENodes tag, with plain nodes wrapped.
                    val n = if(obj.pars[j] !is ENodes) {
                        ENodes(obj.pars[j])
                    }else obj.pars[j] as ENodes
                    val group = createTag(n, true)
                    group.enableParentWidth = true
                    group.resetLayoutSpacing()

                    if(j<obj.pars.size-1)
                    {
                        createLabel(",")
                    }
                }

                //分割符
                createLabel(")")

            }
            is ParTypeNode ->{
                resetLayoutSpacing()

                // An empty type name is replaced in the model with "通用".
                if(obj.name.isEmpty()) obj.name = "通用"
                createLabel(obj.name, color = ColorUtils.getColor(R.color.parType),"数据类型",tipsModeRed).setOnClickListener(TypeClickListener(this,obj,0))

                // Type arguments follow as nested type tags inside '<' and '>' with ',' between
                // them, giving the layout getNodeOrDefault reads.
                if(obj.fans.size>0) {
                    createCompactLabel("<")
                    for(i in 0 until obj.fans.size) {
                        createTag(ParTypeNode(obj.fans[i]))
                        if(i<obj.fans.size-1) createCompactLabel(",")
                    }
                    createCompactLabel(">")
                }
            }
            is J2Node ->{
                createLine(obj)
            }

            is ECode ->{
                // No type value gets special handling here; every ECode goes to addTag.
                when(obj.type) {
                    "e2" , "js" -> {}
                }
                addTag(obj)
            }
            is StrNode, is NumNode, is BooleanNode ->{
                // Literals are wrapped in an ENodes and loaded again. OBJ becomes the wrapper, so
                // getNodeOrDefault returns the ENodes, not the literal.
                val ens = ENodes().apply {
                    add(obj)
                }
                loadData(ens)
            }
            is PN ->{
            }
            else -> {
                // Any other type is wrapped and loaded the same way, and its class is logged.
                val ens = ENodes().apply {
                    add(obj)
                }
                loadData(ens)

                ScriptUtils.logValues("JianCardDataView.未知类型A", obj.javaClass)
            }
        }

        // For wrapped literals this runs twice: once in the inner call and again here.
        requestUpdate()
    }

    /**
     * Call before editing. It clears the children and stores the context, the class and the change
     * listener. It then loads obj if one is given, and only after that sets init, so
     * getNodeOrDefault starts reading views. With a null obj nothing is loaded and OBJ keeps
     * whatever it held.
     */
    override fun bindData(obj: Node?, jianCtx: JianEditViewContext, classObject: LeiNode, listener: ((Node) -> Unit)?) {
        removeAllViews()
        this.jianCtx = jianCtx
        cData.classObject = classObject
        upDataListenr = listener
        if(obj!=null) loadData(obj)
        init = true
    }

    /**
     * Node of one child: a tag view rebuilds its own node, and a JRNodeLine gives its currentNode.
     * Any other view, or an index past the end, gives null.
     */
    fun getChildNode(index: Int): Node? {
        val item = getChildAt(index) ?: return null
        if(item is JianTagViewGroup) {
            return item.getNodeOrDefault()
        }else if(item is JRNodeLine) {
            return item.currentNode
        }
        return null
    }

    /**
     * Collects the nodes of children s through e inclusive, returning null when s > e or e is past
     * the last child. Tag views give their rebuilt node, and other views give a Node stored under
     * R.id.eobj, if any. A single result comes back alone; zero or several come back as an ENodes,
     * so an empty range still yields an empty ENodes.
     */
    fun getChildrenNode(s: Int,e: Int): Node? {
        if(s>e) return null
        if(getChildCount()<=e) return null
        val nodes = ENodes().apply {
            for(i in s..e) {
                if(getChildAt(i) is JianTagViewGroup) {
                    datas.add((getChildAt(i) as JianTagViewGroup).getNodeOrDefault())
                }else {
                    getChildAt(i)?.let {
                        val tag = it.getTag(R.id.eobj)
                        //加入
                        if(tag!=null && tag is Node) {
                            datas.add(tag)
                        }
                    }
                }
            }
        }
        if(nodes.datas.size == 1) return nodes.datas[0]
        return nodes
    }

    /**
     * Adds tags for a value after the existing children and stores m in mode as the index where
     * they start. An ENodes is flattened into one tag per element. A null or empty value gets an
     * add button instead.
     */
    fun setValueNode(m: Int,key: Int,data: Node?) {
        mode = m
        if(data is ENodes) {
            data.datas.forEach {
                addTag(it)
            }
        }else if(data!=null) {
            addTag(data)
        }
        if(data==null || data is ENodes && data.datas.size==0)
            addAddTagButton(true)
    }

}

/*
 * Edits one branch of a conditional: a condition editor (viewIfx) and a statement body (viewStat),
 * shown in a header style chosen by dataMode. bindData stores the context and class object, then
 * loadData fills both child views from an ExIf and calls rebuildMode. rebuildMode clears the
 * children, adds header buttons and labels for the mode, and always adds viewStat last.
 * measureLines wraps every child except that last one into lines, then gives viewStat its own
 * indented line only while open, and onDraw draws a bar beside it. getNodeOrDefault reads the
 * children back into a new ExIf.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianERView
import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.DiaUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.utils.JianViewUtils
import kotlin.math.max
import cn.nr19.jian_view.editor.jianr.view.tag.JianTagViewGroup
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import com.blankj.utilcode.util.ColorUtils

/**
 *  If / When 条件节点视图
 **/
@SuppressLint("ViewConstructor")
class JRIfxView(context: Context,val delItemClickListener : (JRIfxView)->Unit):
    JianTagViewGroup(context, null){

    companion object{
        const val INITIAL_VALUE = 0

        // 显示选择菜单
        fun showWhenMenu(jrIfxView: JRIfxView,view: View){
            // Choice indices follow the three labels in order: 0 drops the condition (WHEN0), 1
            // empties it and switches to WHEN1, 2 hands this view to delItemClickListener.
            DiaUtils.showRadioForView(view,{
                when(it){
                    0->{
                        jrIfxView.rebuildMode(ExIf.MODE_WHEN0,null)
                    }
                    1->{
                        // rebuildMode only re-adds viewIfx and never rebinds it, so it must be
                        // emptied here first or the old condition would still show.
                        jrIfxView.resetIfx()
                        jrIfxView.rebuildMode(ExIf.MODE_WHEN1, ENodes())
                    }
                    2->{
                        jrIfxView.delItemClickListener(jrIfxView)
                    }
                }
            },"去除条件","重置条件","去除本项")
        }

        // 显示 IF 菜单
        fun showIfMenu(jrIfxView: JRIfxView,view: View) {
            // Same three choices as the when menu, mapped to MODE_IF0 and MODE_IF1.
            DiaUtils.showRadioForView(view, {
                when (it) {
                    0 -> {
                        jrIfxView.rebuildMode(ExIf.MODE_IF0, null)
                    }
                    1 -> {
                        jrIfxView.resetIfx()
                        jrIfxView.rebuildMode(ExIf.MODE_IF1, ENodes())
                    }
                    2 -> {
                        jrIfxView.delItemClickListener(jrIfxView)
                    }
                }
            }, "去除条件", "重置条件", "去除本项")
        }
    }

    /**
     * Stays 0 until rebuildMode assigns an ExIf mode.
     */
    var dataMode = INITIAL_VALUE

    var viewIfx : JianNodeDataView = JianNodeDataView(context, null)
    var viewStat : JianERView = JianERView(context, null)

    // 重置条件为空列表
    private fun resetIfx(){
        // Needs bindData to have set jianCtx and cData.classObject first, or the !! calls throw.
        viewIfx.bindData(ENodes(), jianCtx!!, cData.classObject!!, null)
    }

    init {
        // A ViewGroup skips onDraw unless this is turned off, and the left bar in onDraw depends
        // on it.
        setWillNotDraw(false)

        viewIfx.resetLayoutSpacing()

    }

    // 重建模式 - 此方法可直接调用，而不保存直接可改变模式
    fun rebuildMode(mode:Int,node:Node?){
        // Header views are recreated on each call, but viewIfx and viewStat are the same
        // instances, so their content survives a mode switch.
        removeAllViews()
        dataMode = mode
        data4UiIsUpdata = true
        // MODE_JIANVIEW adds no header, so only viewStat is added below.
        if(mode == ExIf.MODE_JIANVIEW){
        }else if (mode == ExIf.MODE_IF0 || mode == ExIf.MODE_WHEN0){
            addStateButton()
            addKeyButton("否则").setOnClickListener {
                // ModeChoiceListener captures this mode and node, so "添加条件" restores the previous
                // condition, or starts with an empty list.
                DiaUtils.showRadioForView(it, ModeChoiceListener(this,mode,node), "添加条件", "去除本项")
            }
            createLabel("[ + ]", JianViewUtils.msgColor).setOnClickCallback {
                // IF0 becomes IF1; any other mode reaching here (WHEN0) becomes WHEN1.
                val m = if(mode == ExIf.MODE_IF0) ExIf.MODE_IF1 else ExIf.MODE_WHEN1
                val n = node ?: ENodes()
                rebuildMode(m,n)
            }
        }else if(mode == ExIf.MODE_IF1){
            addStateButton()
            addKeyButton("否则如果").setOnClickListener { showIfMenu(this, it) }

            createLabel("(")
            addView(viewIfx)
            createLabel(")")

            val fold = createLabel("{...}", ColorUtils.getColor(R.color.suojin))
            // Added hidden; nothing in this class makes it visible.
            fold.visibility = View.GONE
            fold.setOnClickCallback {
                toggleOpen()
            }

            createPlainLabel("则")
        }else if(mode == ExIf.MODE_WHEN1){
            addStateButton()
            addKeyButton("等于").setOnClickListener { showWhenMenu(this, it) }
            addView(viewIfx)

            val fold = createLabel("{...}", ColorUtils.getColor(R.color.suojin))
            fold.visibility = View.GONE
            fold.setOnClickCallback {
                toggleOpen()
            }

            createPlainLabel("则")
        }
        // Must stay the last child, because measureLines skips the last child and lays out
        // viewStat on its own.
        addView(viewStat)
    }

    override fun getNodeOrDefault():ExIf{
        val ei = ExIf(dataMode)
        ei.stat = viewStat.buildJ2Node()
        // In the other modes, ifx is whatever the ExIf(dataMode) constructor sets.
        if(dataMode == ExIf.MODE_WHEN1 || dataMode == ExIf.MODE_IF1){
            ei.ifx = viewIfx.getNodeOrDefault()
        }
        return ei
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar is drawn only while the body is expanded, and never in MODE_JIANVIEW.
        if(!open) return
        if(dataMode == ExIf.MODE_JIANVIEW) return
        // 左边划线
        val x = paddingLeft2Right.toFloat()
        paint.strokeWidth = DisplayUtils.dpToPxFloat(1f)
        paint.color = JianViewUtils.keyColor
        mPath.moveTo(x,viewStat.top.toFloat())
        mPath.lineTo(x,measuredHeight.toFloat())
        canvas.drawPath(mPath,paint)
    }

    override fun bindData(node: Node?,jianCtx: JianEditViewContext, cdata: LeiNode, listener: ((Node) -> Unit)?) {
        this.jianCtx = jianCtx
        cData.classObject = cdata
        // A null node becomes a MODE_JIANVIEW ExIf with no condition and an empty body.
        loadData(node ?: ExIf(ExIf.MODE_JIANVIEW, null, J2Node()))
    }

    override fun measureLines(parentWidth: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
        //此视图专属，内偏移左端左边值,IF在此偏移量为0
        val ifLeft = if(dataMode == ExIf.MODE_IF0) 0 else if(dataMode == ExIf.MODE_IF1) 0 else paddingLeft2Right

        //一个存储子视图的集合
        var childrenArrayList = ArrayList<View>()
        // The first line's left offset is registered before any child is placed.
        drawData.lineLefts.add(ifLeft)

        //当前行已占宽度
        var currentWidth  = ifLeft
        //当前视图的行高
        var currentLineH = 0
        //测量除最后一个以外的子视图
        if(childCount > 1){ // 子视图数量大于1
            // Stops before the last child, which rebuildMode always makes viewStat.
            for(i in 0 until childCount-1){
                val view = getChildAt(i)
                val lastWidth = currentWidth
                currentWidth += view.measuredWidth

                //@测量边距****************
                if (view.layoutParams is ViewGroup.MarginLayoutParams){
                    val margin: ViewGroup.MarginLayoutParams? = view.layoutParams as ViewGroup.MarginLayoutParams
                    currentWidth += margin?.leftMargin ?: 0
                }
                //@如果换行了****************
                if(currentWidth >= parentWidth && lastWidth != ifLeft){
                    //保存当前行，行高度
                    drawData.lineHeights.add(currentLineH)
                    drawData.lines.add(childrenArrayList)
                    //当前代码块对齐左右值
                    drawData.lineLefts.add(ifLeft)

                    //重新开始对下一行的测量
                    childrenArrayList = ArrayList()
                    childrenArrayList.add(view)
                    // The new line's height starts from the wrapped view plus its vertical
                    // margins.
                    currentLineH = view.measuredHeight +
                            ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                            ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    //计算新的开始点后的宽度
                    currentWidth  = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                    currentWidth  += view.measuredWidth
                    currentWidth  += (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin  ?: 0
                    currentWidth  += ifLeft
                    continue
                }
                //@当前子视图未换行****************
                currentLineH = max(currentLineH, view.measuredHeight +
                        ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                        ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0))
                childrenArrayList.add(view)
                currentWidth += (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

            }
            //采取最后添加
            if(childrenArrayList.size > 0){
                drawData.lineHeights.add(currentLineH)
                drawData.lines.add(childrenArrayList)
            }
        }
        // MODE_JIANVIEW has no header to fold, so its body is forced open.
        if(dataMode == ExIf.MODE_JIANVIEW) open = true

        if(open){
            viewStat.visibility = View.VISIBLE

            // 是否折叠产生的宽度
            val dropW = paddingLeft2Right
            val childrenArrayList = ArrayList<View>()
            drawData.lineLefts.add(dropW)

            // With paddingLeft2Right of 16 and parentWidth of 300, the body gets 284.
            viewStat.layoutParams.width = parentWidth - dropW

            measureChild(viewStat,widthMeasureSpec,heightMeasureSpec)
            childrenArrayList.add(viewStat)
            drawData.lineHeights.add(viewStat.measuredHeight)
            //构造出来
            drawData.lines.add(childrenArrayList)
        }else{
            viewStat.visibility = View.GONE
        }
        //计算值初始化
        var totalHeight = 0
        // Zero-height lines are skipped. Example: heights 40, 0, 100 and lineMargin 8 give 48 +
        // 108 = 156, and the trailing margin removal makes it 148.
        for(it in drawData.lineHeights){
            if(it != 0) totalHeight += lineMargin + it
        }
        // Removes the margin counted after the last line.
        if(totalHeight > lineMargin) totalHeight -= lineMargin
        //设置这个自定义视图的宽与高
        setMeasuredDimension(parentWidth, paddingTop2Bottom * 2 + totalHeight)
        //已测量大小
        return true
    }

    override fun loadData(node: Node) {
        OBJ = node
        if(node is ExIf){
            viewStat.loadNode(node.stat,jianCtx!!,cData.classObject)

            val n = node.ifx
            // Normalizes the condition: ENodes is used as it is, a single node is wrapped in a
            // list, and null becomes an empty list.
            val ns = if(n is ENodes) n else {
                ENodes().apply {
                    if(n != null) add(n)
                }
            }

            viewIfx.bindData(ns,jianCtx!!, cData.classObject!!, null)
            // Passes the raw ifx, which ModeChoiceListener later reuses when a condition is
            // re-added.
            rebuildMode(node.mode,node.ifx)
        }else{
            // A non-ExIf node clears the view but leaves dataMode unchanged.
            removeAllViews()
        }
        init = true
    }

}

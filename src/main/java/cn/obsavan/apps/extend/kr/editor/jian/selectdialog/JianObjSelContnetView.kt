/*
 * Builds a vertical editor panel for jian script nodes: either condition rows (addIfx/addWhen) or
 * a function call's return type and argument fields (showFunction). Each condition row pairs a
 * JianTagView holding an ENodes value with a clickable J2Node summary. The summary's current node
 * lives in its TextView's R.id.eobj tag and is replaced through listenern.showJ2ObjectSelect. Row
 * menus insert or delete rows at the row's own position, then a refresh method relabels rows and
 * puts back an empty row if none remain. The refresh methods treat the last child, and for when
 * rows also the first, as not being rows.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.nr19.jian_view.editor.jianr.view.JianTagView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.StringUtils
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("SetTextI18n")
class JianObjSelContnetView(context: Context, val jianData: LeiNode, val listenern: JianEditViewContext): LinearLayout(context) {

    var onDataChangeListener :((Node)->Unit) ?= null
    /**
     * showFunction stores the GFunNode it displays here.
     */
    var nObj:Node ?= null



    init {
        orientation  = VERTICAL

    }


    /**
     * Inflates one condition row and inserts it. i == -1 places it just before the last child, and
     * any other i is passed to addView as the index. obj fills the tag view, and bj is the initial
     * statement, shown as HTML and kept in the R.id.eobj tag.
     */
    fun addIfx(i:Int, obj: ENodes, bj: J2Node){
        val v = inflate(context, R.layout.kr_jian_openview_ifx,null)
        val _tv = v.findViewById<TextView>(R.id.name)
        val _value   = v.findViewById<JianTagView>(R.id.value)
        val _stat   = v.findViewById<TextView>(R.id.stat)
        val _more   = v.findViewById<View>(R.id.btnMore)
        _more.setOnClickListener {

            val menus = listOf("上面新增","下面新增","删除")
            // The index is read when the menu button is clicked. Choosing "above" therefore
            // inserts at this row's current slot and pushes the row down, while "below" inserts at
            // curPos + 1.
            var curPos = indexOfChild(v)
            DiaUtils.showRadioForView(it, { pos ->
                when(pos){
                    0 -> {
                        addIfx(curPos,ENodes(),J2Node())
                        refreshIfLabels()
                    }
                    1 -> {
                        addIfx(curPos + 1,ENodes(), J2Node())
                        refreshIfLabels()
                    }

                    // Deletion waits for the confirm dialog, and only choice 0 removes the row.
                    // refreshIfLabels then re-adds an empty row if just the trailing child is
                    // left.
                    2 -> {
                        DiaUtils.showConfirm(StringUtils.getString(R.string.删除确认)){
                            if (it == 0){
                                val par = v.parent as ViewGroup
                                par.removeView(v)
                                refreshIfLabels()
                            }
                        }
                    }
                }
            }, *menus.toTypedArray())
        }
        _value.bind(1, jianData, listenern)
        _value.addNodes(obj)
        // Placeholder label, which refreshIfLabels overwrites for every row it relabels.
        _tv.text = "如果："
        _stat.text = Html.fromHtml(bj.toHtmlStr())
        (_stat.parent as View).setOnClickListener { _ ->
            val statpa = _stat.parent as View
            // The node is read from the tag at click time, so each edit starts from the latest
            // selection rather than the bj passed in. The callback stores the new node back in the
            // tag.
            listenern.showJ2ObjectSelect(DisplayUtils.getScreenX(statpa), DisplayUtils.getScreenY(statpa), jianData, _stat.getTag(R.id.eobj) as J2Node) {
                _stat.setTag(R.id.eobj, it)
                _stat.text = Html.fromHtml(it.toHtmlStr())
            }
        }

        // The click handler casts this tag to J2Node, so it has to hold a J2Node before the user
        // can tap the row.
        _stat.setTag(R.id.eobj, bj)

        when(i){
            -1 -> {
                addView(v,childCount - 1)
            }
            else -> {
                addView(v,i)
            }
        }
    }
    /**
     * Uses the same row layout, menu and J2Node tag handling as addIfx, but the row is labelled
     * "=" and relabelled by refreshWhenLabels.
     */
    fun addWhen(i:Int, obj: ENodes, bj: J2Node){
        val v = inflate(context, R.layout.kr_jian_openview_ifx,null)
        val _tv = v.findViewById<TextView>(R.id.name)
        val _value   = v.findViewById<JianTagView>(R.id.value)
        val _stat   = v.findViewById<TextView>(R.id.stat)
        val _more   = v.findViewById<View>(R.id.btnMore)
        _more.setOnClickListener {

            val menus = listOf("上面新增","下面新增","删除")
            var curPos = indexOfChild(v)
            DiaUtils.showRadioForView(it, { pos ->
                when(pos){
                    0 -> {
                        addWhen(curPos,ENodes(),J2Node())
                        refreshWhenLabels()
                    }
                    1 -> {
                        addWhen(curPos + 1,ENodes(), J2Node())
                        refreshWhenLabels()
                    }

                    2 -> {
                        DiaUtils.showConfirm(StringUtils.getString(R.string.删除确认)){
                            if (it == 0){
                                val par = v.parent as ViewGroup
                                par.removeView(v)
                                refreshWhenLabels()
                            }
                        }
                    }
                }
            }, *menus.toTypedArray())
        }
        _value.bind(1, jianData, listenern)
        _value.addNodes(obj)
        _tv.text = "="
        _stat.text = Html.fromHtml(bj.toHtmlStr())
        (_stat.parent as View).setOnClickListener { _ ->
            val statpa = _stat.parent as View
            listenern.showJ2ObjectSelect(DisplayUtils.getScreenX(statpa), DisplayUtils.getScreenY(statpa), jianData, _stat.getTag(R.id.eobj) as J2Node) {
                _stat.setTag(R.id.eobj, it)
                _stat.text = Html.fromHtml(it.toHtmlStr())
            }
        }

        _stat.setTag(R.id.eobj, bj)

        when(i){
            -1 -> {
                addView(v,childCount - 1)
            }
            else -> {
                addView(v,i)
            }
        }
    }

    /**
     * Rebuilds the panel for a call, with child 0 as a header showing the return type and one row
     * per parameter after it. When fun2 is given, its type is copied into fun1 and its parameter
     * names label the rows. Otherwise the rows are named 参数1, 参数2 and so on from fun1.pars.
     */
    fun showFunction(fun1: GFunNode,fun2: NFunNode?){
        removeAllViews()
        nObj = fun1
        fun2?.let {
            fun1.type = it.type
        }

        val v = TextView(context)
        v.minHeight = DisplayUtils.dpToPx( 35)
        v.setTextColor(JianViewUtils.keyColor)
        v.setPadding(DisplayUtils.dpToPx( 10),0,0, DisplayUtils.dpToPx( 1))
        v.textSize = 14f
        v.gravity = Gravity.CENTER_VERTICAL
        addView(v)
        // fun1.type may already have been copied from fun2 above; a null type shows 无返回.
        fun1.type?.let {
            v.text = "返回："+it.toStr(0)
        }?: run {
            v.text = "无返回"
        }

        // These rows start empty, and their values are loaded from fun1.pars in the loop at the
        // end.
        fun2?.let {
            fun2.pars.forEach {
                val name = it.name
                "".plus("${it.type}")
                val view = inflate(context,R.layout.kr_jian_openview_jiantagcontent,null)
                val _name = view.findViewById<TextView>(R.id.name)
                val _value    = view.findViewById<JianNodeDataView>(R.id.value)

                _name.text = "$name："
                _name.setOnClickListener {  }
                _value.resetLayoutSpacing()
                _value.bindData(ENodes(),listenern,jianData){

                }
                addView(view)
            }
        }?: run {
            // Without a signature, the row count equals fun1.pars.size and the names are
            // generated, so they are never empty and the name label stays visible.
            fun1.pars.forEachIndexed { index, _ ->
                val name = "参数" + (index + 1)
                val value = ArrayList<Node>()

                val view = inflate(context,R.layout.kr_jian_openview_jiantagcontent,null)
                val _name = view.findViewById<TextView>(R.id.name)
                val _value    = view.findViewById<JianNodeDataView>(R.id.value)
                _value.resetLayoutSpacing()
                _name.visibility = if (name.isEmpty()){
                    View.GONE
                } else View.VISIBLE
                _name.text = "$name："
                _name.setOnClickListener { it ->
                    DiaUtils.showInput(StringUtils.getString(R.string.输入), null, "") { str ->

                    }
                }

                _value.resetLayoutSpacing()
                _value.bindData(ENodes().apply { datas.addAll(value) },listenern,jianData) {

                }

                addView(view)
            }
        }

        // Child 0 is the return-type header, so parameter rows start at index 1
        fun1.pars.forEachIndexed { index, en ->
            if (childCount > index + 1){
                // The childCount guard above drops arguments that have no row. For example, fun2
                // with 2 parameters and fun1 with 3 pars gives 3 children, so pars[2] (which needs
                // childCount > 3) is not loaded.
                val value = getChildAt(index + 1).findViewById<View>(R.id.value)
                if (value is JianNodeDataView) {
                    // A single non-ENodes argument is wrapped in a one-element ENodes, so loadData
                    // always receives an ENodes.
                    if (en is ENodes) value.loadData(en)
                    else {
                        val no = ENodes().apply {
                            datas.add(en)
                        }
                        value.loadData(no)
                    }
                }
                else if (value is TextView){

                }
            }
        }

    }

    /**
     * When rows exist, children 0 to childCount - 2 are relabelled 若 and then 否则若, and the last
     * child is left untouched. With only one child, an empty row is added at 0 instead.
     */
    fun refreshIfLabels() {
        if (childCount == 1) {
            addIfx(0, ENodes(), J2Node())
        } else for (i in 0 until childCount - 1) {
            getChildAt(i).findViewById<TextView>(R.id.name)
                    ?.text = if (i == 0) "若" else "否则若"
        }
    }

    fun refreshWhenLabels() {
        // Here child 0 and the last child are not rows, so two children means no rows are left.
        // For example, with 4 children, rows 1 and 2 get "=".
        if (childCount == 2) {
            addWhen(1, ENodes(), J2Node())
        } else for (i in 1 until childCount - 1) {
            getChildAt(i).findViewById<TextView>(R.id.name)
                ?.text = "="
        }
    }

    companion object {
        const val _default = 0
    }

}

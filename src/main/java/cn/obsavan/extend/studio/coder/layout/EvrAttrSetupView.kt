/*
 * Builds a scrollable property panel for one JianView under edit. fillAttributes clears the
 * vertical root, stores the listener and the view's attributes, then adds collapsible sections in
 * a fixed order. The child-view section appears only for card, linear-layout and scroll
 * containers. Each section is inflated, wired to expand and collapse, and handed to a lambda that
 * fills its container. The companion builds a list entry describing a view and shows a position
 * picker popup.
 */
package cn.obsavan.extend.studio.coder.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.compose.l_2

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DispatchLambda
import cn.obsavan.apps.utils.SetupActionLambda
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.DispatchAction
import cn.obsavan.page.extend.ActionHandler
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianScrollView

import app.list.DataItem

import cn.obsavan.toolutils.utils.dp
import app.files.ViewHelper

import app.editor.KrListener

/**
 * 属性设置 View
 */
class EvrAttrSetupView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    /**
     * Lateinit and set only by fillAttributes, so reading it before the first fill throws.
     */
    lateinit var listener: Listener

    /**
     * NestedScrollView takes a single direct child, so every section is added to this vertical
     * layout instead.
     */
    val root: LinearLayout = LinearLayout(context)

    init {
        root.orientation = LinearLayout.VERTICAL
        addView(root)

    }

    /**
     * Holds the attributes of the most recently filled view and is replaced on each fill.
     */
    lateinit var eon: EON

    fun fillAttributes(rev: JianView, editor: KrListener, listener: Listener) {
        // Clearing first stops a refill for another view from stacking new sections under the old
        // ones.
        root.removeAllViews()

        this.listener = listener

        // Assigned before any section is built, so the panel handed to each section lambda already
        // refers to this view's attributes.
        this.eon = rev.ev.attrs

        val pd = 3.dp

        addSection("基本属性") { btnAdd, child ->
            SetupActionLambda(pd,1,this,editor,rev).invoke(btnAdd,child)
        }

        addSection("视图属性",true) { btnAdd,child ->
            l_2(pd,1,this,editor,rev).invoke(btnAdd,child)
        }

        // Only these three container types get a child-view section.
        if(rev is JianCardView || rev is JianLinearLayout || rev is JianScrollView){
            addSection("子视图",true) { btnAdd,child ->
                DispatchLambda(this,rev,editor,listener,3).invoke(btnAdd,child)
            }
        }

        addSection("布局优化",true) { parent,child ->
            DispatchAction(this,editor,pd,3).invoke(parent,child)
        }

    }

    // 添加属性部分
    fun addSection(
        title: String,
        cache: Boolean = false,
        onAdd: (btnAdd: View, attrViewContainer: LinearLayout) -> Unit
    ): View {

        // Inflated without a parent and attached to root only after onAdd has filled it.
        val section = View.inflate(context, R.layout.setup_div, null)

        // 设置标题
        val titleTextView = section.findViewById<TextView>(R.id.ttName)
        titleTextView.text = title

        // 获取并设置 btnHead 的点击事件
        val btnHead = section.findViewById<View>(R.id.btnHead)
        // The header toggles btnHide and attrView together, so the two stay in step.
        btnHead.setOnClickListener { v ->
            ViewHelper.toggleVisibility(
                section.findViewById<View>(R.id.btnHide),
                section.findViewById<View>(R.id.attrView)
            )
        }

        // 隐藏 btnAdd
        val btnAdd = section.findViewById<View>(R.id.btnAdd)
        // Hidden for every section, yet still passed to onAdd below.
        btnAdd.visibility = View.GONE

        // 获取 attrView
        val attrView = section.findViewById<LinearLayout>(R.id.attrView)

        // 根据 cache 参数设置 attrView 的可见性
        if (cache && attrView.visibility == View.VISIBLE) {
            // When cache is true, a visible section is collapsed; when cache is false, a collapsed
            // one is opened. The starting state follows cache whatever the layout default is, so
            // only the basic section opens expanded.
            ViewHelper.toggleVisibility(section.findViewById<View>(R.id.btnHide), attrView)
        } else if (!cache && attrView.visibility == View.GONE) {
            ViewHelper.toggleVisibility(section.findViewById<View>(R.id.btnHide), attrView)
        }

        val btnAddView = section.findViewById<View>(R.id.btnAdd)
        val attrViewContainer = section.findViewById<LinearLayout>(R.id.attrView)

        onAdd(btnAddView, attrViewContainer)

        root.addView(section)

        return section
    }



    val copyattr = HashMap<String, Any>()

    /**
     * The stored listener is also forwarded to the child-view section.
     */
    interface Listener {
        fun onReset()
        fun up()
        fun onViewSelected(rev: JianView)
    }

    companion object{
        fun buildViewInfo(v: JianView): DataItem {
            val l = DataItem()
            l.putValue("ev", v)
            val def = "未命名"
            var name = v.ev.attrs.str("标识", def)
            // A missing or empty identifier falls back to 未命名. A view without one whose typeName
            // is T gets id 未命名 and name 未命名(T).
            if (name.isEmpty()) {
                name = def
            }
            l.putValue("id", name)
            l.putValue("name", name + "(" + v.typeName + ")")
            l.putValue("ev", v)
            return l
        }

        fun handShowPositionPicker(x: Float, y: Float, callback: (String) -> Unit) {
            // These raw keys line up by index with the localized labels built below, so a shown
            // label maps to the key at the same position.
            val optionsList = listOf("居中", "垂直居中", "水平居中", "左上", "左下", "右上", "右下", "中下", "中上", "中左", "中右")
            val center = App.getString2(R.string.居中)
            val centerVertical = App.getString2(R.string.垂直居中)
            val centerHorizontal = App.getString2(R.string.水平居中)
            val topLeft = App.getString2(R.string.左上)
            val bottomLeft = App.getString2(R.string.左下)
            val topRight = App.getString2(R.string.右上)
            val bottomRight = App.getString2(R.string.右下)
            val bottomCenter = App.getString2(R.string.中下)
            val topCenter = App.getString2(R.string.中上)
            val centerLeft = App.getString2(R.string.中左)
            val centerRight = App.getString2(R.string.中右)
            val strArray = arrayOf(center, centerVertical, centerHorizontal, topLeft, bottomLeft, topRight, bottomRight, bottomCenter, topCenter, centerLeft, centerRight)
            val strList = strArray.toList()

            // The popup shows the localized labels at (x, y), while the handler receives the raw
            // keys and the callback.
            DialogUtils.showListPopup(x, y, ActionHandler(callback, optionsList, 19), *strList.toTypedArray())

        }

        const val DEFAULT_MODE = 0
    }

}

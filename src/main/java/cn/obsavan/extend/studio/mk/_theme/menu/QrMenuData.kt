/*
 * Edits a list of menu items, each held as an EON, through a QvListView plus a property panel.
 * loadConfig reads size, column, icon, font and style settings from an EONNode, configures the
 * list's adapter and reloads the list from the current nList. showEditer marks one row as selected
 * and builds a settings form for it in frameAttr, and clearEditor undoes both. The adapter's
 * selectedPosition carries the selection, with -2 used for none. The companion dialog adds items,
 * clears them, or copies one from the function list.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.dkplayer.MoreClickListener
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.extend.studio.mk.MenuClickHandler
import cn.obsavan.extend.studio.mk._list.LieBiao
import cn.obsavan.extend.studio.mk.factory.IconClickListener
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.view.setup.SetupUtils
import app.files.ViewHelper
import cn.obsavan.utils.toDp
import app.renroto.JianEval
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.EONNode

import menus.MenuView
import com.blankj.utilcode.util.ColorUtils

/**
 * The view inflates its layout into itself, and the property initializers below run top to bottom
 * before init, so root must exist before listView and frameAttr are looked up.
 */
@SuppressLint("ViewConstructor")
class QrMenuData(context: Context, val listener: EditorListener) : FrameLayout(context) {

    var root = View.inflate(context, R.layout.kz_mk_menu_r_data, this)
    var frameList = root.findViewById<FrameLayout>(R.id.frameList)
    var listView = root.findViewById<QvListView>(R.id.qvlist)
    val frameAttr = root.findViewById<LinearLayout>(R.id.frameAttr)

    var style = ""

    // 长按 菜单 当前
    var curLongItemPosition = 0
    var longclickMenuView: MenuView? = null

    init {
        // 拖动
        ItemTouchHelper(ParserListener(this)).attachToRecyclerView(listView)

        val img = root.findViewById<View>(R.id.btnMore)
        img.setOnClickListener(MoreClickListener(this,2))
    }

    /**
     * Only a real selection (0 or more) is reset to -2 and redrawn. For example, with row 3
     * selected, row 3 loses its highlight, then the form is emptied and hidden.
     */
    fun clearEditor() {
        val position = listView.nAdapter?.selectedPosition ?: -1
        if (position >= 0) {
            listView.nAdapter?.selectedPosition = -2
            listView.re(position)
        }
        frameAttr.removeAllViews()
        frameAttr.visibility = GONE
    }

    fun loadConfig(eon : EONNode) {
        JianEval.toInt(eon["高度"])
        val w = JianEval.toInt(eon["宽度"])
        val cols= JianEval.toInt(eon["列数"])
        JianEval.toInt(eon["行数"])
        val img = JianEval.toInt(eon["图标大小"])
        val font = JianEval.toInt(eon["字体大小"])
        val style = eon.getStr("项目样式")

        // Only "左图右文" picks the ztyw layout. "上图下文", an empty value and any other text all fall
        // back to the stxw layout.
        val view = if(style == "上图下文"){
            R.layout.mk_theme_menu_v_item_stxw
        }else if(style == "左图右文"){
            R.layout.mk_theme_menu_v_o_ztyw
        }else{
            R.layout.mk_theme_menu_v_item_stxw
        }

        // for size
        if(w <= 0){
            // A width of 0 or less fills the parent. A positive value such as 200 becomes
            // 200.toDp() pixels.
            listView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }else{
            listView.layoutParams.width = w.toDp()
        }

        listView.setup(view,cols)
        val l = listener

        listView.nAdapter?.owner = l.getOwner()
        listView.nAdapter?.path = l.getPath()
        listView.nAdapter?.selectColor = ColorUtils.getColor(R.color.select)
        listView.nAdapter?.nameColor = ColorUtils.getColor(R.color.name)
        // Starts with no selection, the same marker that clearEditor writes.
        listView.nAdapter?.selectedPosition = -2
        // An icon size of 0 sets both icon dimensions to 0. A size of 24 sets both to 24.toDp().
        if(img != 0){
            listView.nAdapter?.iconWidth = img.toDp()
            listView.nAdapter?.iconHeight = img.toDp()
        }else{
            listView.nAdapter?.iconWidth = 0
            listView.nAdapter?.iconHeight = 0
        }
        listView.nAdapter?.fontSize = font

        listView.nAdapter?.setOnItemClickListener(LieBiao.ItemClickHandler(this, 4))
        listView.nAdapter?.setOnItemLongClickListener(MenuClickHandler(this, 1))

        // Reloads from listView.nList via toArrNode, so the items already in the list stay and are
        // shown with the new layout settings.
        listView.set(ARR(toArrNode()))
    }

    /**
     * Calls clearEditor first so the previous row is unhighlighted and its form is removed.
     * items[position] must be an EON, or the cast throws.
     */
    fun showEditer(position : Int) {
        clearEditor()
        frameAttr.visibility = VISIBLE
        val v = listView.items[position]
        val eon = v as EON
        listView.nAdapter?.selectedPosition = position
        listView.re(position)
        // 展示操作
        val factory = MkSetupFactory()
        factory.context = context
        factory.frame = frameAttr
        factory.listener = listener
        factory.eon = eon
        // Every change the form reports redraws only the edited row, so its title or icon updates
        // at once.
        factory.callback = {
            listView.re(position)
        }
        SetupUtils.addDivider(factory)
        factory.text("标题","未命名")
        // A missing icon shows as "img:setup". The same value seeds IconClickListener for picking
        // a new one.
        val icon = factory.getData().str("图标","img:setup")
        val iconView = factory.addItem("图标", icon)
        iconView.setOnClickListener(IconClickListener(factory, icon, "图标", iconView))
        SetupUtils.addDivider(factory)
        factory.expr("选中","是否选中")
        SetupUtils.addDivider(factory)
        factory.expr("点击","点击操作")
        SetupUtils.addDivider(factory)
        factory.expr("长按","长按操作")
    }

    /**
     * Converts each nList element with JianEval.toNode, keeping list order. An empty list gives an
     * empty ARRNode.
     */
    fun toArrNode() : ARRNode{
        val arr = ARRNode()
        val ls = listView.nList
        for (e in ls) arr.put(JianEval.toNode(e))
        return arr
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun showMenuDialog(v: View, data: QrMenuData) {
            // The tags 0, 1 and 2 match the three option strings passed after the callback, in
            // that order.
            DiaUtils.showRadioStringDialog(
                ViewHelper.getScreenX(v).toFloat(),
                ViewHelper.getScreenY(v).toFloat(),
                { tag ->
                    when(tag) {
                        0 -> {
                            val eon = EON()
                            eon.put("图标","img:jia")
                            eon.put("标题","新项目")
                            data.listView.add(eon)
                            // The new item is appended last, so with 4 items it becomes index 4
                            // (size 5 minus 1) and opens in the editor.
                            data.showEditer(data.listView.items.size-1)
                        }
                        1 -> {
                            // Nothing is cleared unless the confirm dialog returns tag 0.
                            DiaUtils.showConfirmDialog(App.getString(R.string.清空确认)) { tag ->
                                if(tag == 0){
                                    data.listView.nList.clear()
                                    data.listView.refresh()
                                    // Clearing the editor after emptying the list removes any form
                                    // that was still bound to a deleted item.
                                    data.clearEditor()
                                }
                            }
                        }
                        2 -> {
                            Widget.showFunctionList(ViewHelper.getScreenX(v).toFloat(),ViewHelper.getScreenY(v).toFloat()){
                                val eon = EON()
                                eon.put("标题",it.name)
                                eon.put("图标",it.img)
                                val click = it.getData("点击")
                                // Only String data becomes an E2Node. A missing or non-String
                                // value leaves that key out of the item.
                                if(click != null && click is String){
                                    eon.put("点击", E2Node(click))
                                }
                                val longClick = it.getData("长按")
                                if(longClick != null && longClick is String){
                                    eon.put("长按", E2Node(longClick))
                                }
                                val select = it.getData("选中")
                                if(select != null && select is String){
                                    eon.put("选中", E2Node(select))
                                }
                                // The copied item is appended without opening the editor, unlike
                                // tag 0.
                                data.listView.add(eon)
                            }
                        }
                    }
                },
                App.getString(R.string.添加),
                App.getString(R.string.清空),
                App.getString(R.string.应用功能)
            )
        }
    }
}

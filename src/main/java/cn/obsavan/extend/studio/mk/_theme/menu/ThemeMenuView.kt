/*
 * Edits a theme menu's items: it inflates a layout holding a draggable QvListView and an attribute
 * frame. applyAttrs rebuilds the grid from theme attributes and wires item clicks (SwitchDelegate
 * code 9) and long clicks (DispatchListener code 11). editItem highlights one item and builds a
 * setup form for that item's EON in frameAttr, and buildArrNode serializes nList. The adapter's
 * selectedPosition tracks the highlight: clearSelection and applyAttrs reset it to -2, and only a
 * non-negative value counts as a row to redraw. applyAttrs must run before items can be set, since
 * it creates the adapter.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import app.callback.ListTask
import app.dispatch.SwitchDelegate
import app.renroto.JianEval
import app.editor.KrListener
import app.files.CommonUtils
import app.jian.SetupItemBuilder
import app.menu.LongClickMenu
import app.ui.setup.SetupItemFactory
import app.ui.DispatchListener
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ActionClickListener
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import com.blankj.utilcode.util.ColorUtils

@SuppressLint("ViewConstructor")
class ThemeMenuView(context: Context,val listener: KrListener) : FrameLayout(context) {

    var longclickMenuView: LongClickMenu? = null

    var curLongItemPosition = 0
    var root: View
    var frameList: ViewGroup
    var listView: QvListView

    val frameAttr:ViewGroup

    var style = ""

    init {
        root = inflate(context, R.layout.kz_mk_menu_r_data,this)
        frameList = root.findViewById(R.id.frameList)
        listView = root.findViewById(R.id.qvlist)
        frameAttr = root.findViewById(R.id.frameAttr)
        // 拖拽列表
        ItemTouchHelper(DragCallback(this)).apply {
            attachToRecyclerView(listView)
        }

        // The more button dispatches through MenuClickListener with code 0.
        findViewById<View>(R.id.btnMore).setOnClickListener(MenuClickListener(this, 0))
    }

    fun clearSelection(){
        // With no adapter the index counts as -1 and no row is redrawn. The old row is refreshed
        // only after the reset to -2, and the attribute frame is emptied and hidden in every case.
        val oldSelectIndex = listView.nAdapter?.selectedPosition?:-1
        if(oldSelectIndex >= 0) {
            listView.nAdapter?.selectedPosition = -2
            val list = listView
            App.runOnUi {
                list.adapter?.notifyItemChanged(oldSelectIndex)
            }
        }
        frameAttr.removeAllViews()
        frameAttr.visibility = View.GONE
    }

    fun applyAttrs(attr: EONNode){
        attr.run {

            JianEval.toInt(get("高度"))
            // Width, column count, icon size and text size are read as integers through
            // JianEval.toInt.
            var w = JianEval.toInt(get("宽度"))
            val c = JianEval.toInt(get("列数"))
            JianEval.toInt(get("行数"))

            val iv = JianEval.toInt(get("图标大小"))

            val tv = JianEval.toInt(get("字体大小"))

            // A missing or unknown style falls back to the same layout as "上图下文".
            val layoutId = when (getStr("项目样式")) {
                "上图下文"->{
                    R.layout.mk_theme_menu_v_item_stxw
                }
                "左图右文"->{
                    R.layout.mk_theme_menu_v_o_ztyw
                }else-> R.layout.mk_theme_menu_v_item_stxw
            }

            listView.apply {
                // A width of 0 or less becomes MATCH_PARENT, and a positive value is treated
                // as dp and converted to px.
                if (w <= 0) {
                    w = ViewGroup.LayoutParams.MATCH_PARENT
                }else{
                    w = CommonUtils.dpToPx(w)
                }
                layoutParams.width = w
            }.initGrid(layoutId,c)

            listView.nAdapter?.apply {
                appId = this@ThemeMenuView.listener.getStoreId()

                // Replaces the empty basePath and the -1 selection that initGrid set on the new
                // adapter.
                basePath = this@ThemeMenuView.listener.filePath

                selectedTextColor = ColorUtils.getColor(R.color.select)
                normalTextColor = ColorUtils.getColor(R.color.name)

                selectedPosition = -2

                // A nonzero icon size sets both item dimensions, so 20 becomes dpToPx(20) for
                // height and width; 0 sets both to 0.
                if(iv != 0){
                    itemHeight = CommonUtils.dpToPx(iv)
                    itemWidth = CommonUtils.dpToPx(iv)

                }else{
                    itemHeight = 0
                    itemWidth = 0
                }

                textSize = tv

                setOnItemClickListener(SwitchDelegate(this@ThemeMenuView , 9))

                setOnItemLongClickListener(DispatchListener(this@ThemeMenuView, 11))

            }

            // buildArrNode runs before set clears nList, so the current items are read back into
            // the new adapter instead of being lost.
            listView.set(ARR(buildArrNode()))
        }
    }

    fun editItem(position: Int) {
        // Clearing first redraws any previously highlighted row and empties the form frame.
        clearSelection()

        frameAttr.visibility = View.VISIBLE
        // position must be a valid index into nList, or this throws.
        val info = listView.nList[position]

        listView.nAdapter?.apply {
            selectedPosition = position
        }
        val list = listView
        App.runOnUi {
            list.adapter?.notifyItemChanged(position)
        }

        // Each edit in the form calls uplistener, which runs this ListTask with the item position
        // and code 4.
        val callback = ListTask(this, position, 4)
        SetupItemBuilder().apply {
            this.context = this@ThemeMenuView.context
            parent = frameAttr
            listener = this@ThemeMenuView.listener
            // The form is bound to the item's own EON taken from nList.
            eon = info
            uplistener = { callback.invoke() }
        }.run {
            SetupItemFactory.addDefaultDivider(this)
            addInputItem("标题","未命名")

            val key = "图标"
            // When no icon is stored, "img:setup" is shown, and that text is passed to the click
            // handler.
            val txt = eon.str(key,"img:setup")
            val view = addClickValueItem(key,txt)
            view.setOnClickListener(ActionClickListener(this,11,txt ,view))

            SetupItemFactory.addDefaultDivider(this)
            addClickItem("选中","是否选中")
            SetupItemFactory.addDefaultDivider(this)
            addClickItem("点击","点击操作")
            SetupItemFactory.addDefaultDivider(this)
            addClickItem("长按","长按操作")
        }

    }



    fun buildArrNode(): ARRNode {
        val ars = ARRNode()

        listView.nList.forEach {
            // Items are converted in nList order, so the array keeps the list's current order.
            ars.put(JianEval.toNode(it))
        }

        return ars
    }
}

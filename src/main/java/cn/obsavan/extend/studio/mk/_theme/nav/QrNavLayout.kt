/*
 * Edits a navigation bar made of buttons and search boxes. Each item is a child view of vsFrame
 * paired with the EON at the same index in itemdata, and each view's R.id.TAG holds that index.
 * Clicking an item fills frameAttr with setting rows bound to its EON, and each change redraws the
 * item. Moving or deleting an item must keep vsFrame, itemdata, the tags and curSelPositoin in
 * step.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.get
import androidx.core.view.iterator

import cn.obsavan.apps.AppData
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.SearchClickListener
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.TagLongClickListener
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.extend.studio.mk.factory.IconClickListener
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.view.setup.SetupUtils
import cn.obsavan.utils.DpUtils
import app.renroto.JianEval
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.StrNode

import com.blankj.utilcode.util.ColorUtils
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("ViewConstructor")
class QrNavLayout(context: Context?, val listener: EditorListener) : LinearLayout(context) {

    val view = View.inflate(context, R.layout.kz_mk_nav_r_layout,this)
    val vsFrame = view.findViewById<LinearLayout>(R.id.vsFrame)
    val frameData = view.findViewById<FrameLayout>(R.id.frameData)
    val frameAttr = view.findViewById<LinearLayout>(R.id.frameAttr)
    val viewPositionTips = view.findViewById<View>(R.id.viewPosition)
    /**
     * This list runs parallel to vsFrame's children: itemdata[i] holds the settings of the child
     * at index i, and the redraw and move code indexes both lists with the same position.
     */
    val itemdata = ArrayList<EON>()

    /**
     * Index of the item whose settings are shown in frameAttr, or -1 when no item is selected.
     */
    var curSelPositoin = -1

    init {
        val btnAdd = view.findViewById<View>(R.id.btnAdd)
        btnAdd.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View) {
                DiaUtils.showRadioForView(v,
                    MenuSelectHandler(v,this@QrNavLayout),
                    "按钮",
                    "搜索框",
                    "图标")
            }
        })

        frameData.visibility = GONE
    }

    /**
     * 添加一个按钮
     */
    fun addButton(eon: EON) {
        // This "类型" value is what the upListener in showEditerData reads to choose reBtnView or
        // reSearchView.
        eon["类型"] = StrNode("按钮")
        val btn = QvNavBtn(context)
        vsFrame.apply {
            // The child count before adding equals the new child's index, because the view is
            // appended at the end.
            btn.setTag(R.id.TAG,childCount)
            // This is the addView(child, width, height) overload: width 0 and height -1
            // (MATCH_PARENT), appended at the end rather than inserted at index 0.
            addView(btn,0,-1)
        }
        itemdata.add(eon)

        btn.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View) {
                // The index is read from the tag at click time instead of being captured, so the
                // listener stays correct after refreshTags renumbers the items.
                showEditerData(v.getTag(R.id.TAG) as Int)
            }
        })
        btn.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                onItemLongClick(v.getTag(R.id.TAG) as Int,v)
                return true
            }
        })

        reBtnView(vsFrame.childCount-1,eon)

    }

    /**
     * 添加一个搜索框
     */
    fun addSearch(eon: EON) {

        eon["类型"] = StrNode("搜索框")

        val search = QvNavSearch(context)

        search.ttAd.visibility = GONE
        vsFrame.apply {
            search.setTag(R.id.TAG,childCount)
            addView(search)
        }
        itemdata.add(eon)

        search.setOnClickListener(SearchClickListener(this,search,2))
        search.setOnLongClickListener(TagLongClickListener(1,this,search))

        reSearchView(vsFrame.childCount-1,eon)

    }


    fun showEditerData(position: Int) {
        // Clicking the already selected item while its panel is showing closes the panel instead
        // of rebuilding it.
        if(frameData.visibility == VISIBLE && curSelPositoin == position) {
            frameData.visibility = GONE
            return
        }

        frameData.visibility = VISIBLE
        curSelPositoin = position

        val eon =
            itemdata[position]
        val childAt = vsFrame.getChildAt(position)
        // Centres the pointer tip under the item: screen x plus half the width, minus 45dp. For
        // example, x 100px, width 200px and 45dp as 90px gives 110px.
        val x = DisplayUtils.getScreenX(childAt) + childAt.width/2 - DpUtils.dp2px(45)
        viewPositionTips.x = x


        frameAttr.apply {
            removeAllViews()
            View(this@QrNavLayout.context).setBackgroundColor(ColorUtils.getColor(R.color.red))
        }

        // The rows write into this item's EON. upListener reads curSelPositoin at call time, so it
        // follows the item after later moves.
        val factory = MkSetupFactory().apply {
            this.context = this@QrNavLayout.context
            parentView = frameAttr
            this.listener = this@QrNavLayout.listener
            this.eon = eon
            this.upListener = {
                // 重绘一下
                val cur = vsFrame.getChildAt(curSelPositoin)
                val data = itemdata[curSelPositoin]
                val t = JianEval.toStr(data["类型"] ?: "")
                if(t == "搜索框") {
                    reSearchView(curSelPositoin,data)
                }else if (t == "按钮") {
                    reBtnView(curSelPositoin,data)
                }
            }
        }
        factory.addSeekbarSimple("权重",1,10,1)
        SetupUtils.addDivider(factory)
        // Search boxes get colour, corner, height, font and alignment rows. Every other item gets
        // icon rows, with the icon defaulting to "img:setup".
        if(vsFrame.getChildAt(curSelPositoin) is QvNavSearch) {
            factory.addColorSelectView("底色")
            factory.addColorSelectView("暗色底色")
            SetupUtils.addDivider(factory)

            factory.addSeekbarSimple("圆角",0,100,0)
            factory.addSeekbarSimple("高度",8,100,8)
            factory.addSeekbarSimple("字体大小",8,35,15)

            factory.addTagSelectView("文本对齐","左","左","中","右")
            factory.addTagSelectView("显示内容","标题","标题","地址")

        }else{
            val key = factory.eon.str("图标","img:setup")
            val view = factory.addIconSelectView("图标", key)
            view.setOnClickListener(IconClickListener(factory,key,"图标",view))

            factory.addSeekbarSimple("图标大小",8,50,16)
        }

        // Adds four spacing rows with the keys "左间距", "上间距", "右间距" and "下间距".
        listOf("左", "上", "右", "下").forEach {
            factory.addSeekbarSimple("${it}间距",0,30,0)
        }
        SetupUtils.addDivider(factory)
        val auto = factory.addTextSelectView("上滑展示模块", eon.str("上滑",""))
        auto.setOnClickListener(SetupItemClickListener(factory,auto,eon))

        SetupUtils.addDivider(factory)
        // Only non-search items get a "点击" action editor. All items get the "长按" editor below.
        if(vsFrame.getChildAt(curSelPositoin) !is QvNavSearch) {
            factory.addE3ContentView("点击", "被点击操作")
            SetupUtils.addDivider(factory)
        }
        factory.addE3ContentView("长按", "被长按时操作")

    }

    fun onItemLongClick(position: Int,view:View) {
        DiaUtils.showRadioForView(view,{ i: Int ->
            when(i) {
                0 -> {
                    // "上移"
                    if (position > 0) {
                        // Moves the view and the EON to the same index, then fixes the selection.
                        // For example, moving item 2 up gives to = 1: a selection of 2 becomes 1,
                        // and a selection of 1 becomes 2.
                        val to = position - 1
                        val childAt = vsFrame.getChildAt(position)
                        vsFrame.removeViewAt(position)
                        vsFrame.addView(childAt, to)
                        refreshTags()

                        val eon = itemdata[position]
                        itemdata.removeAt(position)
                        itemdata.add(to, eon)
                        if (curSelPositoin == position) curSelPositoin = to else if (curSelPositoin == to) curSelPositoin = position

                    }

                }
                1 -> {
                    //"下移"
                    if (position < itemdata.size-1) {
                        val to = position + 1
                        val childAt = vsFrame.getChildAt(position)
                        vsFrame.removeViewAt(position)
                        vsFrame.addView(childAt, to)
                        refreshTags()

                        val eon = itemdata[position]
                        itemdata.removeAt(position)
                        itemdata.add(to, eon)
                        if (curSelPositoin == position) curSelPositoin = to else if (curSelPositoin == to) curSelPositoin = position

                    }
                }
                2 -> {
                    DiaUtils.showConfirm("删除确认") { type ->
                        if (type == 0) {
                            itemdata.removeAt(position)
                            vsFrame.apply {
                                removeViewAt(position)
                            }
                            refreshTags()
                            if (curSelPositoin == position) {
                                curSelPositoin = -1
                                frameData.visibility = GONE
                            } else if (curSelPositoin > position) {
                                curSelPositoin--
                            }
                        }

                    }
                }
            }

        },"上移","下移","删除")

    }

    fun reBtnView(position: Int, eon: EON) {
        // The androidx get throws for a position outside vsFrame's children. A view of the wrong
        // type is skipped without an error.
        val view = vsFrame.get(position)
        if(view !is QvNavBtn)return
        try {
            // The lambda lets the button turn strings from its EON into file paths through
            // listener.toFilePath. Any exception is shown in a dialog.
            view.applyAttributes(eon) { str ->
                listener.toFilePath(str)
            }

            view.requestLayout()
        }catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.dioS("error0:\n$e")
        }

    }

    fun reSearchView(position: Int, eon: EON) {
        val view = vsFrame.get(position)
        if(view !is QvNavSearch)return
        try {
            view.applyAttributes(eon)
            view.requestLayout()
        }catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.dioS("error2 :\n$e")
        }

    }

    fun refreshTags() {
        // Sets every child's tag to its current index. This is needed after each move or removal,
        // because the click handlers read positions from the tags.
        var k = 0
        for (v in vsFrame) {
            v.setTag(R.id.TAG,k)
            k++
        }
    }

    fun setLeft2RightPadding(dp: Int) {
        vsFrame.setPadding(
            DpUtils.dp2px(dp),
            0,
            DpUtils.dp2px(dp),
            0
        )
    }

    fun setNavHeight(value: Int) {
        // Values above 1 are treated as dp, reduced by the ratio of 40dp to the status bar height.
        // At density 2, a value of 50 is 100px; with a 160px status bar the ratio is 0.5, giving
        // 50px. Values up to 1 are used as raw heights, so -1 and -2 act as MATCH_PARENT and
        // WRAP_CONTENT, and anything below -2 becomes 0.
        if(value > 1) {
            val h = DpUtils.dp2pxF(40f) / AppData.statusBarHeight
            vsFrame.layoutParams.height = (DpUtils.dp2px(value) - DpUtils.dp2px(value) * h).toInt()
        }else{
            vsFrame.layoutParams.height = if(value < -2)0 else value
        }
        vsFrame.requestLayout()
    }

    companion object {
        const val zeroIndex = 0
    }

}

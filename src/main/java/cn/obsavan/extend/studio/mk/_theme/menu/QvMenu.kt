/*
 * Builds a menu view from the script node's "属性" and "数据" entries. The attributes set the item
 * style, the icon and text sizes, the row and column counts and the corner radius. The data array
 * fills one grid, or, when the items need more rows than the limit, a pager of grids with a strip
 * of indicator bars. onInit must run before onLoad, which applies the size that onInit computed or
 * read. onResume goes back to the first page and re-evaluates each item's selection rule, and
 * clicks run the item's own script node.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode

import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pager.ViewPagerAdapter
import pager.apiListView

import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.dp

@SuppressLint("ViewConstructor")
class QvMenu(context: Context, override val mkv: VarResolver) : LinearLayout(context),
    MKV {
    /**
     * Height and width in pixels once onInit has run; a height of zero or less after reading the
     * attributes means it is computed from the rows at the end of onInit.
     */
    override var ev: JianViewObjectData = JianViewObjectData()

    override val typeName: String get() = "菜单模块"

    // 圆角
    var cardRadius = 0

    /**
     * Only one listener is held, and it is invoked after every item click but never after a long
     * click.
     */
    var closeListener: (() -> Unit)? = null

    fun addCloseListener(closeListener: () -> Unit){
        this.closeListener = closeListener
    }

    /**
     * Set only in paged mode, like the indicator fields below.
     */
    var viewPager: MViewPager? = null
    var viewAdapter: ViewPagerAdapter? = null

    /**
     * The height calculation uses this being non-null to tell paged mode from single-grid mode.
     */
    var indicatorFrame: LinearLayout?=null
    /**
     * One bar per page, so a bar's index equals its page index in onPageSelected.
     */
    var indicatorList: MutableList<View>? = null

    var isBottomDia = false
    /**
     * Zero means no row limit, so every item goes into a single grid.
     */
    var lineCount = 0

    var columnCount = 0

    var styleLayout = 0

    var imgSize = 0

    var textSize = 0

    /**
     * Iterated from a background coroutine in onResume, while onInit adds to it on the main
     * thread.
     */
    var listViews = CopyOnWriteArrayList<QvListView>()

    /**
     * 初始化UI
     */
    override suspend fun onInit(reload: Boolean) = withContext(Dispatchers.Main) {
        orientation = VERTICAL
        val dia = mkv.node.getEONObj("属性")

        // Without attributes the error view is shown but the data is still loaded, with textSize,
        // columnCount and styleLayout left at 0.
        if (dia == null){
            addView(getLoadErrorView())
        } else {
            isBottomDia = dia.boolean_("底部滑起",false)

            // Positive sizes are dp and are converted; 0 or negative values such as -1 and -2 are
            // kept as raw layout constants.
            ev.height = dia.int_("高度", 0)
            if (ev.height>0){
                ev.height = ev.height.dp
            }

            ev.width = dia.int_("宽度", -1)
            if (ev.width>0){
                ev.width = ev.width.dp
            }


            imgSize = dia.int_("图标大小", 0)
            textSize = dia.int_("字体大小", 0)
            if (textSize<=0){
                textSize = 14
            }
            lineCount = dia.int_("行数", 0)
            columnCount = dia.int_("列数", 0)

            // A missing or unknown style falls back to the stacked layout with no default icon
            // size, so imgSize can stay 0.
            styleLayout = when (dia.getStr("项目样式")) {
                "上图下文" -> {
                    if (imgSize<=0){
                        imgSize = 38
                    }
                    R.layout.mk_theme_menu_v_item_stxw
                }
                "左图右文" -> {
                    if (imgSize<=0){
                        imgSize = 20
                    }
                    R.layout.mk_theme_menu_v_o_ztyw
                }
                else -> {
                    R.layout.mk_theme_menu_v_item_stxw
                }
            }

            // Only a numeric radius is used; the local name shadows the field, hence the qualified
            // assignment.
            val cardRadius = dia.get("圆角")
            if (cardRadius is NumNode){
                this@QvMenu.cardRadius = cardRadius.value.toInt().dp
            }
        }

        val l = mkv.node.getArrayObj("数据")
        // Returning here skips the height calculation, so ev.height stays as configured.
        if (l == null){
            val tv = View.inflate(context, R.layout.f_error,null) as TextView
            tv.text = "错误：未定义数据"
            addView(tv)
            return@withContext
        }

        // Guards the division below and the page size.
        if (columnCount < 1) columnCount = 1

        // 指定行列大小
        if (lineCount == 0 || l.datas.size / columnCount.toFloat() <= lineCount){
            val listView = getListView()
            listViews.add(listView)
            addView(listView)
            listView.set(ARR(l))
        } else {
            // 数据超出行数，分页滑动
            val vp = MViewPager(context)
            vp.slideEnabled = true

            vp.overScrollMode = OVER_SCROLL_NEVER
            viewPager = vp
            // Height 1 with the weight of 1 set below lets the pager take all height left over by
            // the indicator strip.
            addView(vp,ViewGroup.LayoutParams.MATCH_PARENT,1)

            val indicatorView = LinearLayout(context)
            indicatorFrame = indicatorView
            addView(indicatorView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            indicatorView.orientation = HORIZONTAL

            indicatorList = mutableListOf()
            // The cast holds because addView into this LinearLayout gave the child LinearLayout
            // params.
            val layoutParams = indicatorView.layoutParams as LayoutParams
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams.height = 1.dp
            layoutParams.topMargin = 10.dp
            layoutParams.bottomMargin = 5.dp

            // 分页适配器
            viewAdapter = ViewPagerAdapter()

            vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Recolours every bar and then highlights the one whose index matches the page.
                override fun onPageSelected(position: Int) {
                    indicatorList?.forEach {
                        it.setBackgroundColor(App.getColor(R.color.msg))
                    }
                    indicatorList?.get(position)?.setBackgroundColor(App.getColor(R.color.select))
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })

            vp.adapter = viewAdapter

            vp.overScrollMode = OVER_SCROLL_NEVER

            val adLayoutParams = vp.layoutParams as LayoutParams
            adLayoutParams.weight = 1f

            // Ceiling division: 9 items at 8 per page give 9 / 8 + 1 = 2 pages, while 16 items
            // give exactly 2.
            val count = columnCount * lineCount
            val pageCount = if (l.datas.size % count > 0){
                l.datas.size / count + 1
            } else {
                l.datas.size / count
            }

            for (i in 0 until pageCount){
                val listView = getListView()

                listViews.add(listView)
                viewAdapter?.addPage(apiListView(listView))

                val line = View(context)
                // The first bar starts highlighted to match page 0.
                line.setBackgroundColor(App.getColor(if (i == 0) R.color.select else R.color.msg))

                indicatorFrame?.addView(line)

                val layPar = line.layoutParams
                if (layPar is LayoutParams){
                    layPar.leftMargin = 1.dp
                    layPar.rightMargin = 1.dp
                    layPar.width = 6.dp
                    line.layoutParams = layPar
                }
                indicatorList?.add(line)

                // 填充数据
                for (index in i * count until l.datas.size) {
                    // 取数据
                    val node = l.datas[index]
                    if (node is EONNode){
                        listView.addItem(EON(node))
                    }
                    if (listView.nList.size >= count) break
                }
                listView.re()
            }

        }

        // 计算高度
        if (ev.height<=0){
            // Row count is the number of rows the items fill when there is no row limit or the
            // limit is at least that, otherwise the row limit.
            var h = ((l.datas.size + columnCount - 1) / columnCount).let { if (lineCount in 1 until it) lineCount else it }
            var it = 0
            // 取前项目高度，计算整体高度（dp）

            var f = if (styleLayout == R.layout.mk_theme_menu_v_item_stxw){
                // Fixed dp added per row: 31 for the stacked style, 16 for the side-by-side style.
                31
            } else {
                16
            }

            var txtSize = textSize + 5

            var ico = if (styleLayout == R.layout.mk_theme_menu_v_item_stxw){
                imgSize + textSize
            } else {
                (imgSize + 10).coerceAtLeast(txtSize)
            }

            // Example: stacked style, icon 38 and text 14 give 38 + 14 + 31 = 83 dp per row, 166
            // dp for two rows, 176 dp with the single-grid padding.
            it += ico + f

            it *= h

            // Paged mode adds 26 dp for the indicator strip and the top padding; single-grid mode
            // adds 10 dp for 5 dp padding above and below.
            if (indicatorFrame != null){
                it += 13 * 2
                setPadding(0,10.dp,0,0)
            } else {
                it += 5 * 2
                setPadding(0,5.dp,0,5.dp)
            }

            // Stored in pixels for onLoad.
            ev.height = it.dp

        }

    }

    /**
     * Builds one grid using the style, column count and sizes that onInit has already set, so it
     * must be called after they are read.
     */
    fun getListView(): QvListView {
        val view = QvListView(context,null).apply {
            // Nested scrolling is turned off only when the height is the wrap-content value -2.
            isNestedScrollingEnabled = ev.height != -2
            initGrid(styleLayout,columnCount)
            nAdapter?.appId = mkv.runner.extend().id
            nAdapter?.basePath = mkv.runner.filePath

            // 图标尺寸
            if (imgSize != 0){
                nAdapter?.itemWidth = imgSize.dp
                nAdapter?.itemHeight = imgSize.dp
            } else {
                nAdapter?.itemWidth = imgSize
                nAdapter?.itemHeight = imgSize
            }
            nAdapter?.textSize = textSize

            // Both listeners route through the companion so each handler gets this list and this
            // menu.
            nAdapter?.setOnItemClickListener { adapter, v, position ->
                onItemClick(this, this@QvMenu, adapter, v, position)
            }

            nAdapter?.setOnItemLongClickListener { adapter, v, position ->
                onItemLongClick(this, this@QvMenu, adapter, v, position)
            }

            nAdapter?.selectedTextColor = App.getColor(R.color.select)
            nAdapter?.normalTextColor = App.getColor(R.color.name)

        }
        return view
    }


    override fun onKill() {
        super<MKV>.onKill()
    }

    /**
     * If the view has no layout params yet, the sizes are skipped; progress 100 is reported at
     * once.
     */
    override fun onLoad(callback: ((Int) -> Unit)?) {
        layoutParams?.height = ev.height
        layoutParams?.width = ev.width
        callback?.invoke(100)
    }

    override fun onResume() {
        super<MKV>.onResume()
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                // Changing the page fires onPageSelected, which moves the indicator highlight back
                // as well.
                viewPager?.currentItem = 0
            }
            listViews.forEach { item ->
                // The rows are read and marked on the main thread; only the rules run here.
                val rules = withContext(Dispatchers.Main) {
                    item.isSelected = false
                    item.nList.mapNotNull { eon ->
                        var selAgo = eon.get("selRule")
                        // "selRule" keeps the original rule, because "选中" is overwritten with a
                        // Boolean below and would be lost on the next resume.
                        if (selAgo == null) selAgo = eon.get("选中")
                        if (selAgo != null && selAgo is Node) {
                            eon.put("selRule", selAgo)
                            eon to selAgo
                        } else null
                    }
                }
                // Rules run off the main thread; only the collected pairs are carried back.
                val marks = rules.map { (eon, rule) ->
                    val result = runTask(rule)

                    // A Number is false only when it is zero (0 or 0.0); a non-empty String,
                    // true, or any other non-null value counts as selected.
                    val b = if (result is Number){
                        // Example: 0 and 0.0 give false, while 2 or -0.5 give true.
                        result.toDouble() != 0.0
                    } else if (result is String){
                        result.isNotEmpty()
                    } else if (result is Boolean){
                        result
                    } else if (result == null){
                        false
                    } else {
                        true
                    }
                    eon to b
                }
                withContext(Dispatchers.Main) {
                    // Writing the flags and refreshing on the main thread keeps the list's rows
                    // changed only there.
                    marks.forEach { (eon, b) -> eon.put("选中", b) }
                    item.re()
                }
            }
        }

    }

    companion object{
        fun onItemLongClick(
            listView: QvListView,
            menu: QvMenu,
            adapter: BaseQuickAdapter<*, *>,
            v: View,
            p: Int
        ): Boolean{
            // Returns the result of listItemLongClick, which is always true.
            return listItemLongClick(listView, menu, adapter, v, p)
        }

        fun onItemClick(
            listView: QvListView,
            menu: QvMenu,
            adapter: BaseQuickAdapter<*, *>,
            v: View,
            p: Int
        ){
            listItemClick(listView, menu, adapter, v, p)
        }

        private fun listItemClick(
            listView: QvListView,
            menu: QvMenu,
            base: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ){
            // 菜单项点击
            val eon = listView.nList[position]
            // 执行点击事件
            (eon.get("点击") as? Node)?.let { node ->
                menu.runTask(node, null, listView.downX, DisplayUtils.getScreenY(view))
            }
            // Runs even when the item has no "点击" node, so any click closes the menu.
            menu.closeListener?.invoke()

        }

        private fun listItemLongClick(
            listView: QvListView,
            menu: QvMenu,
            base: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ): Boolean{
            // 菜单项长按
            val eon = listView.nList[position]
            // 执行长按事件
            (eon.get("长按") as? Node)?.let { node ->
                menu.runTask(node, null, listView.downX, DisplayUtils.getScreenY(view))
            }
            return true // 不再进行点击事件
        }

    }


}

/*
 * A ViewGroup that shows DataItem tags as inflated views, packs them into rows and tracks which
 * tag is selected. Call initStyle before addTag, since it sets the item layout and the selected
 * and unselected colors and backgrounds. addTag fills a view from the item's keys, stores the view
 * back into the item under "view" and appends the item to mList. mList order, removeItem and
 * selecteOrClear all reach each view through its item. onMeasure sorts the children into rows and
 * caches them in rowViews, rowHeights and rowWidths. onLayout then places the children from those
 * caches. Selection state lives in mCutSelectItem and in each item's selected flag.
 */
package cn.obsavan.toolutils.listview

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.list.DataItem
import app.list.TagLongClickListener
import app.text.TagViewRunnable
import cn.obsavan.apps.utils.ActionClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ImageUtils
import cn.obsavan.toolutils.utils.isNullOrEmpty
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ColorUtils

class TagListView: ViewGroup{
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    var sign = 0

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }

    var scroll = false

    /**
     * Layout inflated for each tag; it stays 0 until initStyle sets it.
     */
    private var layoutResId = 0

    /**
     * When true, selecteOrClear also tints the img view with the selected or unselected color.
     */
    var nDrawImageSelectedTind = false
    fun addTag(map: DataItem) {
        // Inflated without a parent. The view is not attached here; it is handed to
        // TagViewRunnable at the end of the method.
        val view = inflate(getContext(), layoutResId, null)
        // name is filled only when getName2 is non-empty. nameColor, if present, overrides the
        // text color.
        if(!isNullOrEmpty(map.getName2())){
            if(view!=null && view.findViewById<View>(R.id.name)!=null){
                val textView = view.findViewById<TextView>(R.id.name)
                textView.text = map.getName2()
                if(map.getInt("nameColor") !=null){
                    textView.setTextColor(map.getInt("nameColor")!!)
                }
            }
        }

        if(map.getString("msg")!=null) {
            if (view != null && view.findViewById<View>(R.id.msg) != null) {
                val textView = view.findViewById<TextView>(R.id.msg)
                textView?.text = map.getString("msg")
            }
        }


        // imgId takes priority over img. A string image is shown only if displayImage reports
        // success. With hideNullView set, a missing or failed image hides the view; otherwise the
        // view keeps its inflated visibility.
        val imageView = view.findViewById<ImageView>(R.id.img)
        if(imageView!=null) {
            if (map.getInt("imgId")!=null) {
                imageView.visibility = VISIBLE
                imageView.setImageResource(map.getInt("imgId")!!)
            } else if (map.getString("img")!=null) {
                var bk = ImageUtils.displayImage(getContext(), imageView, map.getString("img")!!)
                if(bk){
                    imageView.visibility = VISIBLE

                }else{
                    if(hideNullView){
                        imageView.visibility = GONE
                    }
                }

            }  else{
                if(hideNullView){
                    imageView.visibility = GONE
                }
            }
            // The imgColor tint is applied last, after whichever source set the image.
            if(map.getInt("imgColor")!=null) {
                ImageUtils.setTint(imageView, map.getInt("imgColor")!!)
            }
        }

        // The id is the index the item gets in mList as it is appended below.
        view.id = mList.size
        view.setOnClickListener(
            ActionClickListener(
                this@TagListView,
                7, view, map
            )
        )
        view.setOnLongClickListener(TagLongClickListener(this@TagListView, view, map))
        // Storing the view in the item lets removeItem and selecteOrClear find it later.
        map.putValue("view", view)
        mList.add(map)
        // The view and this group are posted to the UI thread, not handled directly here.
        ThreadUtils.runOnUiThread(TagViewRunnable(this@TagListView, view, 12))
    }

    fun addTags(list: ArrayList<DataItem>) {
        for (map in list) {
            addTag(map)
        }
    }


    /**
     * Items in insertion order. Their positions are the indexes used by mCutSelectItem,
     * removeItem, selecteOrClear and setSelected.
     */
    val mList: MutableList<DataItem> = ArrayList()

    fun getList(): List<DataItem> {
        return mList
    }

    /**
     * With one known selection (0 or more), only that item is cleared. In the default state -1,
     * every selected item is found by scanning the list. At -2 nothing is cleared. In every case
     * the state ends at -2.
     */
    fun deselectAll() {
        if (mCutSelectItem >= 0) {
            mList.getOrNull(mCutSelectItem)?.selected = false
            selecteOrClear(mCutSelectItem, false)
        } else if (mCutSelectItem == -1) {
            for ((index, item) in mList.withIndex()) {
                if (item.selected) {
                    item.selected = false
                    selecteOrClear(index, false)
                }
            }
        }
        mCutSelectItem = -2
    }

    fun clear() {
        mList.clear()
        removeAllViews()
        // mList is already empty when deselectAll runs, so getOrNull and selecteOrClear find
        // nothing, but the state still ends at -2.
        deselectAll()
    }

    /**
     * Removes the view from the group and the item from mList, then keeps mCutSelectItem pointing
     * at the same item. Example: with the selection at 3, removing 1 moves it to 2, removing 3
     * sets it to -2, and removing 5 leaves it at 3. The view ids set by addTag are not renumbered.
     */
    fun removeItem(index: Int) {
        if (index > -1 && index < mList.size) {
            val item = mList[index]

            item.values["view"].let {
                if (it is View) {
                    removeView(it)
                }
            }
            mList.removeAt(index)
            if (index < mCutSelectItem) {
                mCutSelectItem--
            } else if (index == mCutSelectItem) {
                mCutSelectItem = -2
            }
        }
    }




    var bk_dw_notselected_resId = 0
    var nColorNotSelected = 0
    var bk_dw_selected_resId = 0
    var nColorSelected = 0
    /**
     * Loads the R.color.select and R.color.text colors and the two tag backgrounds that
     * selecteOrClear applies.
     */
    fun initStyle(layoutResId: Int) {
        this.layoutResId = layoutResId

        nColorSelected = ColorUtils.getColor(R.color.select)
        nColorNotSelected = ColorUtils.getColor(R.color.text)
        bk_dw_selected_resId = R.drawable.bg_tag_select
        bk_dw_notselected_resId = R.drawable.bg_tag
    }


    /** 是否隐藏imageView当图片为空时  */
    var hideNullView = false


    /**
     * - 2: 没有选中
     * - 1: 默认
     * >= 0:指定位置选中
     */
    var mCutSelectItem = -1
    /**
     * Restyles the view stored in the item at index. It sets the text color on name, sets the
     * background on drbk unless its resource id is 0, and optionally tints the image. Selected
     * flags and mCutSelectItem are left to the caller. Indexes out of range are ignored.
     */
    fun selecteOrClear(index: Int, isSelected: Boolean) {
        var nColor = 0
        var bkDwResId = 0
        if (isSelected) {
            nColor = nColorSelected
            bkDwResId = bk_dw_selected_resId
        } else {
            nColor = nColorNotSelected
            bkDwResId = bk_dw_notselected_resId
        }
        if (index >= 0 && index <= mList.size - 1) {
            val item = mList[index]
            val itemView = item.values["view"]
            if (itemView is View) {
                itemView.findViewById<TextView>(R.id.name)?.setTextColor(nColor)
                itemView.findViewById<View>(R.id.drbk)?.let {
                    if (bkDwResId != 0) {
                        it.setBackgroundResource(bkDwResId)
                    }
                }
                if (nDrawImageSelectedTind) {
                    itemView.findViewById<View>(R.id.img).let {
                        if (it != null && it is ImageView) {
                            ImageUtils.setTint(it, nColor)
                        }
                    }
                }
            }
        }
    }

    /**
     * The theme argument is not read; the method only reloads colors and backgrounds for the
     * current layout.
     */
    fun setTheme(theme: Resources.Theme?) {
        initStyle(layoutResId)
    }

    override fun onLayout(
        changed: Boolean, l: Int,
        t: Int, r: Int, b: Int
    ) {
        // sumY is the horizontal cursor and sunX the vertical one. Each row starts again at
        // paddingLeft, and rows stack downward by their cached heights.
        var sumY: Int = paddingLeft
        var sunX: Int = paddingTop

        for (i in rowWidths.indices) {
            val rowHeight: Int = rowHeights[i]
            val viewList: ArrayList<View> = rowViews[i]

            for (index in viewList.indices) {
                val childView = viewList[index]
                val lp = childView.layoutParams as MarginLayoutParams
                // Each child is placed after its left margin. The cursor then moves past the
                // child's width and both of its horizontal margins.
                val leftX = sumY + lp.leftMargin
                val rightX = leftX + childView.measuredWidth
                val top = sunX + lp.topMargin
                val bottom = top + childView.measuredHeight
                childView.layout(leftX, top, rightX, bottom)
                sumY += childView.measuredWidth + lp.leftMargin + lp.rightMargin
            }

            sumY = paddingLeft
            sunX += rowHeight
        }
    }


    /**
     * 使用ArrayList保存每一行viewgroup中的所有子view的对象
     */
    private val rowViews = ArrayList<ArrayList<View>>()
    /**
     * 使用ArrayList保存每一行中的View的高度
     */
    private val rowHeights = ArrayList<Int>()
    /**
     * 使用ArrayList保存每一行子view的宽之和
     */
    private val rowWidths = ArrayList<Int>()
    /**
     * Packs the children first-fit. Each child goes into the earliest row where the row's width
     * plus the child's width with margins stays strictly below the inner width; if no row fits, a
     * new row is opened. A later narrow child can therefore fill a gap in an earlier row.
     */
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // 得到parent的宽度
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // 得到parent的宽的MeasureSpec
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // 得到parent的高度
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // 得到parent的高的MeasureSpec
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // 准备放子view
        var rowViewList: ArrayList<View>
        // 累加高度
        var sumHeight = 0


        // 重置
        rowWidths.clear()
        rowHeights.clear()
        rowViews.clear()
        val childCount = childCount
        // Rows are rebuilt from scratch on every pass, so onLayout always uses the latest
        // measurement.
        for (i in 0 until childCount) {
            // 拿到子view的对象
            val child = getChildAt(i)
            // 让系统测量一下每个子view
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // 宽和高
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            // Children need MarginLayoutParams here and in onLayout, or the cast throws.
            val layoutParams = child.layoutParams as MarginLayoutParams
            // 子view的实际宽高需要加上margin
            val realChildWidth = childWidth + layoutParams.leftMargin + layoutParams.rightMargin

            // 找到当前要开始放子view的位置行的索引
            var index = -1
            // 找合适的要放的行索引，找不到则保持-1
            for (j in rowWidths.indices) {
                val rWidth = rowWidths[j]
                // Example: inner width 300 and children 200, 150 and 90 wide. 200 opens row 0. 150
                // opens row 1, since 350 is not below 300. 90 joins row 0, since 290 is below 300.
                if (rWidth + realChildWidth < widthSize - paddingLeft - paddingRight) {
                    index = j
                    break
                }
            }
            // 准备放一个子view
            if (index == -1) {
                // 新的一行
                rowViewList = ArrayList()
                rowViewList.add(child)
                rowViews.add(rowViewList)
                // A new row starts at width and height 0, and the child's size is added below,
                // just as for an existing row.
                rowWidths.add(0)
                rowHeights.add(0)
                index = rowViews.size - 1
            } else {
                // 拿到之前的行
                rowViewList = rowViews[index]
                rowViewList.add(child) // 给之前行增加一个子view
            }
            // 每一行宽度累加
            val newWidth = rowWidths[index] + childWidth + layoutParams
                .rightMargin + layoutParams.leftMargin
            rowWidths[index] = newWidth
            // 每一行最大高度
            val newHeight = Math.max(rowHeights[index], childHeight + layoutParams.topMargin + layoutParams.bottomMargin)
            // Row height is the tallest child in the row, counting vertical margins.
            rowHeights[index] = newHeight
        }

        //拿到最宽的宽度
        var sumWidth2 = 0
        // For EXACTLY the spec width is used. Otherwise the width is the widest row plus the
        // horizontal padding, since row widths exclude that padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            sumWidth2 = widthSize
        } else {
            sumWidth2 += paddingLeft + paddingRight
        }

        for (i in rowWidths.indices) {
            // Example outside EXACTLY: with padding of 10 on each side and rows 290 and 150 wide,
            // the measured width is 310.
            val rWidth = rowWidths[i] + if (widthMode == MeasureSpec.EXACTLY) 0 else paddingLeft + paddingRight

            if (sumWidth2 < rWidth) {
                sumWidth2 = rWidth
            }
        }


        for (i in rowHeights.indices) {
            // Height is the sum of the row heights plus vertical padding. heightMode and
            // heightSize are read but not applied.
            sumHeight += rowHeights[i]
        }

        setMeasuredDimension(sumWidth2, sumHeight + paddingTop + paddingBottom)
    }

    @JvmField
    var onItemClickListener: ((View, Int, DataItem) -> Unit)? = null
    fun setOnItemClickListener(listener: (View, Int, DataItem) -> Unit) {
        onItemClickListener = listener
    }

    @JvmField
    var onItemLongClickListener: ((View, Int, DataItem) -> Unit)? = null
    fun setOnItemLongClickListener(listener: (View, Int, DataItem) -> Unit) {
        onItemLongClickListener = listener
    }

    /**
     * Selects the first item whose type equals the given item's type. If no item matches, the
     * current selection is left unchanged.
     */
    fun setSelected(title: DataItem) {
        val type = title.type
        var index = 0
        for (item in mList) {
            if (item.type == type) {
                setSelected(index)
                return
            }
            index++
        }
    }

    fun setSelected(index: Int) {
        // An out-of-range index throws after deselectAll has already run. The result is no
        // selection, and the exception is printed.
        try {
            deselectAll()
            mList[index].selected = true
            mCutSelectItem = index
            selecteOrClear(index, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getView():View{
        return this
    }
}

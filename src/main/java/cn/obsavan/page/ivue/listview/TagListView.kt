/*
 * Arranges inflated tag item views in left-to-right rows that wrap by width, and keeps at most one
 * item marked as selected. addItemView builds a view for each ListItem, wires its click handlers
 * and appends the item to mList; the view is attached later on the UI thread. onMeasure groups the
 * children into rows and fills rows, rowHeights and rowWidths, and onLayout then places the
 * children from those lists. Selection is held both in mCutSelectItem and in each
 * ListItem.isSelected, and updateItemSelection repaints one item. itemLayoutRes starts at 0, so
 * setItemLayoutRes needs to be called before items are added.
 */
package cn.obsavan.page.ivue.listview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.apps.utils.Widget.setImageView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import cn.obsavan.toolutils.utils.ViewUtils
import app.files.ViewHelper

class TagListView : ViewGroup {

    var sign = DEFAULT_SIGN

    var scroll = false

    private var itemLayoutRes: Int = 0

    /**
     * When true, updateItemSelection also tints the R.id.img view with the selected or unselected
     * text color.
     */
    var nDrawImageSelectedTind: Boolean = false

    /**
     * When true, an image view with no usable image is set to GONE; when false it keeps the
     * visibility from the layout.
     */
    var hideNullView: Boolean = false

    var nColorSelected: Int = 0

    var bk_dw_selected_resId: Int = 0

    var bk_dw_notselected_resId: Int = 0

    var nColorNotSelected: Int = 0

    private var onItemClickListener: ((View, Int, ListItem) -> Unit)? = null

    private var onItemLongClickListener: ((View, Int, ListItem) -> Unit)? = null

    val mList: MutableList<ListItem> = ArrayList()

    /**
     * Returns mList itself, so changes made through it do not add or remove any child views.
     */
    val list: MutableList<ListItem>
        get() = mList

    // -1: 随机选中, -2: 默认状态,无选中项目
    var mCutSelectItem = -1


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    fun getView(): View = this

    fun setOnItemClickListener(listener: (View, Int, ListItem) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (View, Int, ListItem) -> Unit) {
        onItemLongClickListener = listener
    }

    fun addItemView(item: ListItem){

        // The view is inflated with no parent, so its layout params come from the addView call
        // below.
        val itemView = inflate(context, itemLayoutRes, null)

        if (!StringUtils.isNullOrEmpty(item.name) && itemView?.findViewById<View>(R.id.name)!=null){
            val nameView = ViewUtils.findTextView(itemView, R.id.name)!!
            nameView.text = item.name
            if (item.nameColor != 0){
                nameView.setTextColor(item.nameColor)
            }
        }

        if (!StringUtils.isNullOrEmpty(item.msg) && itemView?.findViewById<View>(R.id.msg)!=null){
            ViewUtils.findTextView(itemView,R.id.msg)!!.text = item.msg
        }

        itemView.findViewById<ImageView?>(R.id.img)?.apply {

            // A resource id wins over the img string; the string is only tried when imgId is 0.
            if (item.imgId != 0){
                visibility = VISIBLE
                setImageResource(item.imgId)
            }else if (StringUtils.isNullOrEmpty(item.img) || !setImageView(this@TagListView.context,this,item.img,false)){
                if (hideNullView){
                    visibility = GONE
                }
            }else{
                visibility = VISIBLE
            }

            if (item.imgColor != 0){
                ViewHelper.setTint(this,item.imgColor)
            }
        }

        // The id is set before the item is appended, so it equals the item's index in mList; for
        // example, the third item added gets id 2. clearItems empties mList, so numbering restarts
        // at 0.
        itemView.id = mList.size

        itemView.setOnClickListener {

            // This clears the old selection and sets the state to -2, so the clearSelection inside
            // setSelected finds nothing more to do.
            clearSelection()

            setSelected(itemView.id)

            // The listener runs after the selection has been repainted, and it gets the clicked
            // view, its index and the item.
            onItemClickListener?.invoke(it,itemView.id,item)
        }
        itemView.setOnLongClickListener {
            // Returning true consumes the long press, so no click follows, and the selection is
            // left unchanged.
            onItemLongClickListener?.invoke(it,itemView.id,item)
            true
        }

        item.view = itemView

        mList.add(item)

        // mList already holds the item at this point, but the child view only exists once this
        // block runs on the UI thread.
        App.runOnUi {
            addView(itemView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT))
            postInvalidate()
        }
    }

    //一次添加完
    fun addItems(ls:List<ListItem>){
        ls.forEach { item->
            addItemView(item)
        }
    }


    /**
     * 清除选中数据
     */
    fun clearSelection(){

        if (mCutSelectItem >= 0) {
            mList.getOrNull(mCutSelectItem)?.isSelected = false
            updateItemSelection(mCutSelectItem, false)

        } else if (mCutSelectItem == -1) {
            // With -1 the selected index is unknown, so every item is scanned and each selected
            // one is repainted as unselected.
            for (i in 0 until mList.size) {
                if (mList[i].isSelected) {
                    mList[i].isSelected = false
                    updateItemSelection(i, false)
                }
            }
        }//打乱随机选择

        mCutSelectItem = -2
    }

    /**
     * 清空列表中的所有项目
     */
    fun clearItems(){
        // mList is emptied first, so the updateItemSelection calls inside clearSelection hit the
        // range check and return; only mCutSelectItem is reset to -2.
        mList.clear()
        removeAllViews()
        clearSelection()
    }


    fun setItemLayoutRes(f1: Int){
        itemLayoutRes = f1
        // The colors and backgrounds are read from the app's resources each time, and setTheme
        // calls this with the current layout to reload them.
        val app = App.Companion
        nColorSelected = app.getColor(R.color.select)
        nColorNotSelected = app.getColor(R.color.text)
        bk_dw_selected_resId = R.drawable.bg_tag_select
        bk_dw_notselected_resId = R.drawable.bg_tag
    }

    fun updateItemSelection(i: Int, selected:Boolean){

        val app = App.Companion
        app.log("recolor",i,selected,mList.size,i)
        // An index outside mList makes this return without changing anything.
        if (i !in 0..mList.size-1){
            return
        }

        var nColor = nColorSelected
        var bgRID = bk_dw_selected_resId

        if (!selected){
            nColor = nColorNotSelected
            bgRID = bk_dw_notselected_resId
        }
        ViewUtils.findTextView(mList[i].view!!, R.id.name)!!.setTextColor(nColor)
        // The background is only swapped when a resource is set and the item layout contains an
        // R.id.drbk view.
        if (bgRID != 0){
            val b = mList[i].view!!
            if (b.findViewById<View?>(R.id.drbk) != null){
                mList[i].view!!.findViewById<View>(R.id.drbk).setBackgroundResource(bgRID)
            }
        }
        if (nDrawImageSelectedTind){
            val v = mList[i].view!!.findViewById<View?>(R.id.img)?: return
            if (v is ImageView) {
                ViewHelper.setTint(v,nColor)
            }
        }
        app.log("recolor")
    }

    fun setTheme(theme: Resources.Theme?){
        setItemLayoutRes(itemLayoutRes)
    }

    private val rows = arrayListOf<MutableList<View>>()//当前行的view
    private val rowHeights = arrayListOf<Int>()//每行高度的集合
    private val rowWidths = arrayListOf<Int>()//没行的宽度的集合

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var selfLeft: Int = paddingLeft
        var selfTop: Int = paddingTop
        // This depends on the rows built in the last onMeasure. Each row starts at paddingLeft, x
        // moves by child width plus both margins, and y moves by the row's height.
        for ((row, line) in rows.withIndex()) {
            val height = rowHeights[row]
            for (col in 0 until line.size) {
                val child: View = line[col]
                // Children are added with FrameLayout.LayoutParams, which extends
                // MarginLayoutParams, so this cast holds for views added by addItemView.
                val Tlp: MarginLayoutParams = child.getLayoutParams() as MarginLayoutParams
                val cl: Int = selfLeft + Tlp.leftMargin
                val ct: Int = selfTop + Tlp.topMargin
                val cr: Int = cl + child.getMeasuredWidth()
                val cb: Int = ct + child.getMeasuredHeight()
                child.layout(cl, ct, cr, cb)
                selfLeft += child.getMeasuredWidth() + Tlp.leftMargin + Tlp.rightMargin
            }
            selfTop += height
            selfLeft = paddingLeft
        }
    }


    /**
     * 计算宽度高度的测量方法
     */
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //父viewe提供的建议大小值Preferred
        val sizeWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val sizeHeight: Int = MeasureSpec.getSize(heightMeasureSpec)
        //父viewe提供的建议测量模式
        val modeWidth: Int = MeasureSpec.getMode(widthMeasureSpec)
        val modeHeight: Int = MeasureSpec.getMode(heightMeasureSpec)

        rowHeights.clear()
        rows.clear()
        rowWidths.clear()

        val childCount: Int = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            //每个item自己测量自己
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            //每个item的宽度和高度.
            val w: Int = child.measuredWidth
            val h: Int = child.measuredHeight
            //margin改变，会影响他自己的w和h
            val Tlp: MarginLayoutParams = child.getLayoutParams() as MarginLayoutParams
            val itemWidth: Int = w + Tlp.leftMargin + Tlp.rightMargin
            var row = -1
            // This is first fit across all rows, so a narrow later child can go into an earlier
            // row. The test is strictly greater than 0: with a content width of 300 and a row at
            // 250, a 50-wide item gives 0 and starts a new row, while a 40-wide item gives 10 and
            // joins row 0.
            for (j in 0 until rowWidths.size) {
                //已有行的长度加上要添加的控件的长度与最大长度的差，如果大于0说明此行已容纳不下
                val differentLen: Int = sizeWidth - paddingLeft - paddingRight - (rowWidths[j] + itemWidth)
                if (differentLen > 0) {
                    row = j //当前行还可容纳
                    break
                }
            }
            val line: MutableList<View>
            if (row == -1) { // 针对每一个child,创建新的一行
                line = arrayListOf()
                line.add(child)
                rows.add(line)
                rowWidths.add(0) // 将新行的已占宽度设为0,为下面累加做准备
                rowHeights.add(0) // 将新行的已占高度设为0, 为下面累加作准备
                row = rows.size - 1
            } else { // 还能容纳A{$line}
                line = rows[row]
                line.add(child)
            }
            // A row's width counts both horizontal margins of each child but not the container
            // padding.
            rowWidths[row] += w + Tlp.rightMargin + Tlp.leftMargin
            rowHeights[row] = Math.max(rowHeights[row], h + Tlp.topMargin + Tlp.bottomMargin) //得到当前行最大的高度.
        }

        //计算自己的宽，高
        var widthScreen = sizeWidth //具体的值和match_parent

        //wrap_content情况下
        if (modeWidth != MeasureSpec.EXACTLY) {
            // If the width is not EXACTLY, the width starts from the padding alone; in every mode
            // the result is then raised to the widest row.
            widthScreen = paddingLeft + 0 + paddingRight
        }
        //得到计算后的最大宽度.
        for (j in 0 until rowWidths.size) {
            if (widthScreen < rowWidths[j]) widthScreen = rowWidths[j]
        }
        //计算mHeight值
        var heightScreen = paddingTop + paddingBottom
        // The height is the sum of the row heights plus the vertical padding. It does not look at heightMeasureSpec.
        for (j in rowHeights) heightScreen += j
        setMeasuredDimension(widthScreen, heightScreen) //根据以上两步，确定最终的尺寸
    }


    /**
     * An index outside mList throws inside the try. That exception is caught and printed, but
     * clearSelection has already run, so the previous selection is lost and the state stays -2.
     */
    fun setSelected(m: Int){
        try {
            clearSelection()
            mList[m].isSelected = true
            mCutSelectItem = m
            updateItemSelection(m,true)
        }catch (e: Exception){

            e.printStackTrace()
        }
    }

    fun setSelected(item: ListItem){
        // Items are matched by id, not by reference. The return leaves the whole function at the
        // first match, and if nothing matches the selection is left unchanged.
        mList.forEachIndexed { index, li ->
            if (li.id == item.id){
                setSelected(index)
                return
            }
        }
    }

    companion object {

        /**
         * 默认
         */
        const val DEFAULT_SIGN = 0
    }
}

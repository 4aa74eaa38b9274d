/*
 * An indicator view that hands drawing to an IndicatorDrawer built in initIndicator from the base
 * options, and measures itself from that drawer's config. The drawer is lateinit, so initIndicator
 * must run before setIndicatorOptions, onDraw or onMeasure.
 */
package ui.indicator

import android.content.Context
import android.graphics.Canvas
import indicator.BaseDrawer
import indicator.IndicatorDrawer
import indicator.base.BaseIndicator
import indicator.option.IndicatorConfig

class PageIndicatorView : BaseIndicator {
    lateinit var drawer: IndicatorDrawer

    constructor(context: Context) : super(context)

    override fun initIndicator() {
        drawer = IndicatorDrawer(mIndicatorOptions)
        super.initIndicator()
    }

    override fun setIndicatorOptions(params: IndicatorConfig) {
        super.setIndicatorOptions(params)
        drawer.initDrawer(params)
    }

    fun setOrientation(orientation: Int) {
        val options: IndicatorConfig = mIndicatorOptions
        // Changes the option only; nothing here requests a new layout or redraw.
        options.orientation = orientation
    }

    //将工作转交给IndicatorDrawer
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawer.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val baseDrawer: BaseDrawer = drawer.mIDrawer
        val options: IndicatorConfig = baseDrawer.config
        val size = baseDrawer.measured
        val max = Math.max(options.normalSize, options.selectedSize).toFloat()
        val min = Math.min(options.normalSize, options.selectedSize).toFloat()

        baseDrawer.maxSize = max
        baseDrawer.minSize = min


        // orientation 1 stacks the indicators vertically
        if (options.orientation != 1) {
            // The main-axis length is the largest dot, plus (pageCount - 1) times the gap and the
            // smallest dot, plus 6. For example, normal 8, selected 12, gap 4 and 3 pages give 12
            // + 8 + 16 + 6 = 42.
            size.width = (max + options.gap * (options.pageCount - 1) + min * (options.pageCount - 1)).toInt() + 3 + 3
            size.height = baseDrawer.crossSize()
        } else {
            size.width = baseDrawer.crossSize()
            size.height = (max + options.gap * (options.pageCount - 1) + min * (options.pageCount - 1)).toInt() + 3 + 3
        }
        setMeasuredDimension(size.width, size.height)
    }

}

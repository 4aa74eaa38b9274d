/*
 * Moves the panel with a drag and toggles its view-tree list with a tap. onDown fixes the grab
 * point and, on the first gesture, saves the panel size to restore later. onScroll keeps the panel
 * inside the parent, shrinks it where it would overflow, and grows it back up to the saved size
 * when room returns. onSingleTapUp hides the panel, or closes or builds the list, depending on the
 * flag and on whether the list is visible.
 */
package cn.obsavan.extend.studio.mk

import app.list.DataItem
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ImageUtils
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.ColorUtils

class ResizeGestureListener(
    private val flagRef: Ref.BooleanRef,
    val panel: EvrAttrPanel,
    val parent: ViewGroup,
    val widthRef: Ref.IntRef,
    val heightRef: Ref.IntRef,
    val target: View,
    val xRef: Ref.FloatRef,
    val offset: Int,
    val yRef: Ref.FloatRef,
    val minHeightRef: Ref.IntRef,
    val minWidthRef: Ref.IntRef
) : GestureDetector.OnGestureListener {
    var downX =  0
    override fun onDown(p0: MotionEvent): Boolean {
        downX = p0.x.toInt()
        // With the flag set, the grab point is the exit button's horizontal position inside the
        // parent instead of the touch point.
        if(flagRef.element){
            downX = (DisplayUtils.getScreenX(panel.btnExit) - DisplayUtils.getScreenX(parent)).toInt()
        }
        // A zero width means no size has been saved yet, so the current layout size becomes the
        // one to restore.
        if(widthRef.element == 0){
            val lp = panel.layoutParams
            widthRef.element = lp.width
            heightRef.element = lp.height
        }
        return true
    }

    override fun onShowPress(p0: MotionEvent) {

    }

    override fun onSingleTapUp(p0: MotionEvent): Boolean {
        // There are three cases. The flag hides the whole panel. An open list is closed, and the
        // name and target go back to the normal color. Otherwise the list is filled and shown.
        if(flagRef.element){
            panel.visibility = View.GONE
        }else if(panel.divEv.visibility == View.VISIBLE){
            panel.listEv.list.clear()
            panel.divEv.visibility = View.GONE
            val color = ColorUtils.getColor(R.color.kuanlv)
            panel.ttEvName.setTextColor(color)
            ImageUtils.setTint(target,color)
        }else{
            val x = DisplayUtils.getScreenX(panel.ttEvName).toInt()
            val y = DisplayUtils.getScreenY(panel.ttEvName).toInt()

            panel.listEv.list.clear()
            panel.listEv.bindList(R.layout.qr_ev_layout_attr_evitem)
            panel.listEv.nAdapter?.normalColor = ColorUtils.getColor(R.color.select)
            panel.listEv.nAdapter?.selectedColor = ColorUtils.getColor(R.color.name)
            panel.listEv.setOnItemClickListener { a, v, i -> ItemClickHandler(panel).onItemClick(a, v, i) }
            val list = arrayListOf<DataItem>()
            // Rows start from the listener's root view at level 0.
            panel.fillTree(list,panel.listener.getRootView(),0)
            panel.listEv.list.addAll(list)
            panel.listEv.re()

            var maxW = (AppData.statusBarHeight * 0.7).toInt()
            if(x + maxW > AppData.statusBarHeight){
                maxW = AppData.statusBarHeight - x
            }
            if(maxW < DisplayUtils.dpToPx(180) ) maxW = DisplayUtils.dpToPx(180)

            var maxH = (AppData.navigationBarHeight * 0.60).toInt()
            if(y + maxH > AppData.navigationBarHeight){
                maxH = AppData.navigationBarHeight - y
            }
            if(maxH < DisplayUtils.dpToPx(260))  maxH = DisplayUtils.dpToPx(260)

            panel.divEv.visibility = View.VISIBLE
            val color = ColorUtils.getColor(R.color.select)
            panel.ttEvName.setTextColor(color)
            ImageUtils.setTint(target,color)
        }

        return true
    }

    override fun onScroll(p0: MotionEvent, p1: MotionEvent, p2: Float, p3: Float): Boolean {
        // The position is the raw pointer minus the offset and the grab point; y is made relative
        // to the parent's top on screen.
        xRef.element = p1.rawX - offset - downX
        yRef.element = p1.rawY - DisplayUtils.getScreenY(parent) - offset

        // The position is clamped to 0..85% of the parent height and 0..80% of its width, so with
        // a 1000-pixel-wide parent an x of 900 becomes 800.
        if(yRef.element > (parent.height * 0.85).toFloat()){
            yRef.element = (parent.height * 0.85).toFloat()
        }
        if(xRef.element > (parent.width * 0.80).toFloat()){
            xRef.element = (parent.width * 0.80).toFloat()
        }
        if(xRef.element < 0){
            xRef.element = 0.0f
        }
        if(yRef.element < 0){
            yRef.element = 0.0f
        }
        panel.x = xRef.element
        panel.y = yRef.element

        val lp = panel.layoutParams
        var upType = false

        // This uses the laid-out height. With parent height 2000, panel.y 1500 and height 600, the
        // panel overflows and its height becomes 500. Later, at y 1000, the height 500 differs
        // from the saved 600 and there is 1000 of room, so it is capped back at 600.
        if(panel.y + panel.height > parent.height){
            upType = true
            lp.height = (parent.height.toFloat() - panel.y).toInt()
            if(lp.height < minHeightRef.element) lp.height = minHeightRef.element
        }else if(lp.height != heightRef.element){
            upType = true
            lp.height = (parent.height.toFloat() - panel.y).toInt()
            if(lp.height >= heightRef.element) lp.height = heightRef.element
        }
        // Width follows the same overflow and restore rule as height.
        if(panel.x + panel.width > parent.width){
            upType = true
            lp.width = (parent.width.toFloat() - panel.x).toInt()
            if(lp.width < minWidthRef.element) lp.width = minWidthRef.element
        }else if(lp.width != widthRef.element){
            upType = true
            lp.width = (parent.width.toFloat() - panel.x).toInt()
            if(lp.width >= widthRef.element) lp.width = widthRef.element
        }
        // The layout pass runs only when a size was changed above.
        if(upType) parent.updateViewLayout(panel,lp)
        return true
    }

    override fun onLongPress(p0: MotionEvent) {
    }

    override fun onFling(p0: MotionEvent, p1: MotionEvent, p2: Float, p3: Float): Boolean {
        return true
    }

}

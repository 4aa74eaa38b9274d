/*
 * Shows one floating dialog over an Activity at a given window offset and keeps it placed while
 * its content resizes. The first show call builds an OutsideTouchDialog, stores it in dialog, sets
 * gravity, size, offset and dim on its window, and registers a size-change callback. That callback
 * shifts the window by the reported amount or restores it, and reports each move through
 * onStateListener. Later show calls reuse the stored dialog. Releases outside the window end in
 * dismiss, which notifies onDismissListener first.
 */
package cn.obsavan.toolutils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import cn.obsavan.apps.utils.ActivityUtils
import cn.obsavan.apps.utils.ViewSizeUtils
import cn.obsavan.mbrowser.R

class UDialog(var activity: Activity) {

    //当前弹出的对话框
    var dialog:OutsideTouchDialog? = null
    //背景蒙层透明度
    var dimAmount = 0.3f
    //点击外边是否消失
    var cancelOnTouchOutside = true
    //按下返回键是否消失
    var cancelable = true

    private val rootView: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)

    fun dismissDialog(){
        dialog?.dismiss()
    }

    /**
     * Only the first call uses popup, width, height, x and y. While dialog is non-null they are
     * ignored, and only cancelable is reapplied before showing.
     */
    fun show(
        popup: View?, width: Int, height: Int,
        x: Float, y: Float
    ): OutsideTouchDialog {


        if (dialog == null){

            dialog = object : OutsideTouchDialog(activity, R.style.Theme_Light_Dialog) {
                override fun onOutsideTouch() {
                    dialog!!.dismiss()
                }
            }
            // An x of -1 anchors the window to the top end edge, and that -1 is still written
            // below as attributes.x, the offset from that edge.
            val isRightDrawer = x == -1f
            var gravity = Gravity.TOP
            if (isRightDrawer) {
                gravity = gravity or Gravity.END
            } else {
                gravity = gravity or Gravity.START
            }

            val window = dialog!!.window!!
            window.setGravity(gravity)
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.dimAmount = dimAmount
            attributes.width = width
            attributes.height = height
            attributes.x = x.toInt()
            attributes.y = y.toInt()
            window.attributes = attributes

            dialog!!.setContentView(popup!!)

            dialog!!.setCanceledOnTouchOutside(cancelOnTouchOutside)

            //popup 视图大小改变监听
            ViewSizeUtils.listenSizeChange(
                dialog!!, popup, popup.rootView,
                null, 0, false
            ) { h: Float ->
                if (h != 0f) {
                    // attributes is one object captured at creation, so shifts add up. For
                    // example, y 200 with h -300 gives -100, which is raised to 32.
                    attributes.y += h.toInt()
                    if (attributes.y < 32)attributes.y = 32
                    window.attributes = attributes
                    dialog?.onStateListener?.let {
                        it(false)
                    }
                } else {
                    // When shouldKeepPosition is true, the window stays where the last shift left
                    // it and onStateListener is not called.
                    if (ActivityUtils.shouldKeepPosition(activity)) {

                    } else {
                        attributes.y = y.toInt()
                        window.attributes = attributes
                        dialog?.onStateListener?.let {
                            it(true)
                        }
                    }
                }
            }

        }

        dialog!!.apply {
            //设置按返回键是否消失
            setCancelable(cancelable)
            show()
        }

        return dialog!!
    }

    abstract class OutsideTouchDialog(context: Context, theme: Int) :
        Dialog(context, theme) {

        /**
         * 监听dismiss状态
         */
        var onDismissListener: ((OutsideTouchDialog) -> Unit)? = null

        /**
         * 监听位置状态变化
         */
        var onStateListener: ((Boolean) -> Unit)? = null

        /**
         * An ACTION_UP further than the window touch slop beyond the decor view's bounds calls
         * onOutsideTouch. With slop 16 and width 400, x 417 counts and x 410 does not. The event
         * still goes on to Dialog's own handling afterwards.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val context = context
            //Slop:边界，最大值
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val x = event.x.toInt()
            val y = event.y.toInt()
            val decorView = window!!.decorView
            // 触摸点是否超出窗口边界（含 slop）
            val isOutSlop =
                x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
            if (isOutSlop && event.action == MotionEvent.ACTION_UP) {
                onOutsideTouch()
            }
            return super.onTouchEvent(event)
        }

        abstract fun onOutsideTouch()

        /**
         * The listener runs on every dismiss call, before the window is removed, whether or not
         * the dialog is showing.
         */
        override fun dismiss() {
            onDismissListener?.invoke(this)
            super.dismiss()
        }
    }
}

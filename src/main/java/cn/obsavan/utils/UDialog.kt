/*
 * Holds one floating dialog for an Activity and offers two ways to show it. showAt spans the width
 * at a given gravity with wrap-content height. show uses a fixed size and offset and moves the
 * window when its content resizes. Both build the dialog only while the dialog field is null, so
 * whichever runs first fixes the window layout and content that later calls of either method
 * reuse. Releases outside the window beyond the touch slop reach onOutsideTouch.
 */
package cn.obsavan.utils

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

class UDialog(var activity: Activity){
    //当前弹出的对话框
    var dialog: OutsideTouchDialog? = null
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
     * 按指定 gravity 弹出
     */
    fun showAt(popup: View?, gravity: Int): Dialog? {
        val outDismiss = cancelOnTouchOutside
        if (dialog == null) {
            dialog = PopupDialog(this, activity)
            dialog!!.run {

                    window!!.apply {
                        setGravity(gravity)
                        setWindowAnimations(R.style.dialogStyle)
                        decorView.setPadding(0, 0, 0, 0)
                        val lp = attributes
                        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window spans the full
                        // width and fits its content height. x and y of 0 keep it flush with the
                        // gravity edge.
                        lp.width = -1
                        lp.height = -2
                        lp.dimAmount = dimAmount
                        lp.x = 0
                        lp.y = 0
                        attributes = lp
                    }
                    setContentView(popup)

            }
        }
        // Unlike in show, both cancel settings are reapplied on every call, so changing
        // cancelOnTouchOutside between calls takes effect.
        dialog!!.setCanceledOnTouchOutside(outDismiss)
        dialog!!.setCancelable(cancelable)
        // Any exception thrown by show is dropped, and the dialog is returned regardless.
        try {
            dialog!!.show()
        } catch (e: Exception) {
        }
        return dialog!!
    }

    fun show(
        popup: View?, width: Int, height: Int,
        x: Float, y: Float
    ): OutsideTouchDialog {


        // If showAt created the dialog first, this branch is skipped. The PopupDialog is then
        // shown with showAt's layout, and the arguments given here are ignored.
        if (dialog == null){

            dialog = object : OutsideTouchDialog(activity, R.style.Theme_Light_Dialog) {
                override fun onOutsideTouch() {
                    dialog!!.dismiss()
                }
            }
            // An x of -1 selects top end anchoring, and that -1 is also written as the offset from
            // that edge.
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
                    // attributes is captured once, so shifts accumulate. For example, y 200 with h
                    // -300 gives -100, which is raised to 32.
                    attributes.y += h.toInt()
                    if (attributes.y < 32)attributes.y = 32
                    window.attributes = attributes
                } else {
                    // When shouldKeepPosition is true, the window keeps the position from its last
                    // shift.
                    if (ActivityUtils.shouldKeepPosition(activity)) {

                    } else {
                        // Returns to the y passed to the first show call, not to any later one.
                        attributes.y = y.toInt()
                        window.attributes = attributes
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
         * An ACTION_UP beyond the decor view's bounds by more than the window touch slop calls
         * onOutsideTouch. With slop 16 and height 300, y 317 counts and y 310 does not. The event
         * is then passed to Dialog's own handling.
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
         * Only delegates to Dialog.dismiss, so no listener is notified here.
         */
        override fun dismiss() {
            super.dismiss()
        }
    }
}

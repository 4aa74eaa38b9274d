/*
 * Shows one reusable dialog for an activity, either as a popup at given coordinates or as a
 * full-width sheet at the bottom. Only the first show call builds and configures the dialog. Later
 * calls reuse it and ignore their view, size and position arguments. For popups, a soft-keyboard
 * listener is registered each time the dialog is shown from a hidden state, and
 * DismissableDialog.dismiss removes it, so registration follows the show and dismiss cycle.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.EditTextCallback
import cn.obsavan.toolutils.utils.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import kotlin.jvm.internal.Ref

class PopupManager(val activity: Activity) {
    @JvmField
    var dialog: DismissableDialog? = null
    /**
     * Read at construction, so the activity's content view must already hold a child; an empty
     * content view fails this non-null property.
     */
    val anchorView: View = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    private var keyboardListenerRegistration: (() -> Unit)? = null

    fun dismissPopup() {
        dialog?.dismiss()
    }

    /**
     * An x of -1 anchors the popup from the top end instead of the top start. The view must be
     * non-null when this call creates the dialog.
     */
    fun showPopup(view: View?, width: Int, height: Int, x: Float, y: Float): DismissableDialog {
        if (dialog == null) {
            dialog = object : DismissableDialog(this.activity) {
                override fun onOutsideTouch() {
                    dialog!!.dismiss()
                }
            }
            val window = dialog!!.window!!
            if (x == -1.0f) {
                window.setGravity(Gravity.TOP or Gravity.END)
            } else {
                window.setGravity(Gravity.TOP or Gravity.START)
            }
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.dimAmount = 0.3f
            attributes.width = width
            attributes.height = height
            attributes.x = x.toInt()
            attributes.y = y.toInt()
            window.attributes = attributes
            dialog!!.setContentView(view!!)
            dialog!!.setCanceledOnTouchOutside(true)
            // Shared with the keyboard listener, which stores the latest keyboard height in it.
            val offsetRef = Ref.IntRef()
            val hostActivity = ImageUtils.findActivity(window.decorView)
            if (hostActivity != null) {
                // The listener sets y to the anchor minus the keyboard height. For example, y 800
                // with a 600 px keyboard puts the window at 200, and it returns to 800 when the
                // height drops to 0.
                val state = PopupWindowState(offsetRef, attributes, y, window)
                val hostWindow = hostActivity.window
                // drops FLAG_LAYOUT_NO_LIMITS so the content view reports the keyboard, and keeps the
                // layout listener under tag -8 of the content view so dismiss() can remove it
                keyboardListenerRegistration = { KeyboardUtils.registerSoftInputChangedListener(hostWindow, state) }
            }
        }
        // Registers only from a hidden state, so a repeated call on a visible popup does not add a
        // second registration.
        if (!dialog!!.isShowing) keyboardListenerRegistration?.invoke()
        dialog!!.setCancelable(true)
        dialog!!.show()
        return dialog!!
    }

    abstract class DismissableDialog(activity: Activity) : Dialog(activity, R.style.Theme_Light_Dialog) {
        @JvmField
        var dismissListener: EditTextCallback? = null

        abstract fun onOutsideTouch()

        /**
         * Removes the keyboard layout listener from the host content view before notifying
         * dismissListener and closing, so later keyboard changes no longer move the window.
         */
        final override fun dismiss() {
            val activity = ImageUtils.findActivity(window?.decorView)
            if (activity != null) {
                val deorView = activity.window.findViewById<View>(android.R.id.content)
                deorView?.apply {
                    val tag = getTag(-8)

                    if (tag is ViewTreeObserver.OnGlobalLayoutListener)
                        viewTreeObserver.removeOnGlobalLayoutListener(tag)
                }
            }
            if (this.dismissListener != null)
                dismissListener!!.invoke(this)
            super.dismiss()
        }

        final override fun onTouchEvent(event: MotionEvent): Boolean {
            val context = context
            val x = event.x.toInt()
            val y = event.y.toInt()
            val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
            val decorView = window!!.decorView
            // With a slop of 16 and a 400 px wide decor, a release at x 420 counts as outside,
            // while one at 410 does not. Only ACTION_UP triggers this.
            if ((x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop) && event.action == MotionEvent.ACTION_UP) {
                onOutsideTouch()
            }
            return super.onTouchEvent(event)
        }
    }

    /**
     * Reuses whatever dialog already exists, so after showPopup this shows the popup-configured
     * dialog.
     */
    fun showBottomSheet(view: View?) {
        if (dialog == null) {
            dialog = ActivityDialog(this, activity)
            val window = dialog!!.window!!
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.dialogStyle)
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.dimAmount = 0.3f
            attributes.x = 0
            attributes.y = 0
            window.attributes = attributes
            dialog!!.setContentView(view)
        }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        try {
            dialog!!.show()
        } catch (e: Exception) { // a failure to show is ignored
        }
    }
}

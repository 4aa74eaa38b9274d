package popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window

/**
 * Shows a view in a borderless dialog whose top-left corner is at (x, y) of the activity window.
 * A touch outside closes it.
 */
class ItemDialog(private val activity: Activity) {
    private var popup: Popup? = null

    fun show(view: View, width: Int, height: Int, x: Float, y: Float): Popup {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.TOP or Gravity.START)
            val lp = window.attributes
            lp.x = x.toInt()
            lp.y = y.toInt()
            lp.width = width
            lp.height = height
            window.attributes = lp
        }
        val p = Popup(dialog)
        // onConfirm runs once the popup is closed, whichever way it was closed.
        dialog.setOnDismissListener { p.onConfirm?.invoke() }
        dialog.show()
        popup = p
        return p
    }

    fun dismiss() {
        popup?.dismiss()
    }

    class Popup(val dialog: Dialog) {
        var onConfirm: (() -> Unit)? = null

        fun dismiss() {
            dialog.dismiss()
        }
    }
}

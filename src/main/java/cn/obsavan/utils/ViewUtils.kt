package cn.obsavan.utils

import android.os.SystemClock
import android.widget.EditText

/** The edit-lock and double-click helpers these callers use. */
object ViewUtils {

    private var lastClickTime = 0L

    /** Lets the text be edited, or stops it, focus and keyboard included. */
    @JvmStatic
    fun setEditable(editText: EditText, editable: Boolean) {
        editText.isFocusable = editable
        editText.isFocusableInTouchMode = editable
        editText.isCursorVisible = editable
        if (editable) editText.requestFocus() else editText.clearFocus()
    }

    /** True when called again within 500 ms of the previous call. */
    @JvmStatic
    fun isDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val double = now - lastClickTime < 500
        lastClickTime = now
        return double
    }
}

package cn.obsavan.utils

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.files.CommonUtils
import app.files.ViewHelper
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * View, keyboard and small app helpers under the name these callers use; each hands on to the
 * helper that already does the work (CommonUtils, ViewHelper, DisplayUtils, the toolutils ViewUtils).
 */
object ViewUtils {

    private var lastClickTime = 0L

    @JvmStatic
    fun isMainThread(): Boolean = CommonUtils.isMainThread()

    @JvmStatic
    fun isNotMainThread(): Boolean = !CommonUtils.isMainThread()

    @JvmStatic
    fun dp2px(dp: Int): Int = CommonUtils.dpToPx(dp)

    @JvmStatic
    fun dp(dp: Int): Int = CommonUtils.dpToPx(dp)

    @JvmStatic
    fun md5(text: String?): String? = CommonUtils.md5(text)

    /** The MD5 of the file at the path, as hex text; empty when it can't be read. */
    @JvmStatic
    fun getMD5(path: String): String = FileUtils.getFileMD5ToString(path)

    @JvmStatic
    fun randomInt(min: Int, max: Int): Int = CommonUtils.randomInt(min, max)

    @JvmStatic
    fun randomColor(): String = CommonUtils.randomColor()

    @JvmStatic
    fun formatTime(date: Long, pattern: String): String = CommonUtils.formatTime(date, pattern)

    /** Hides (hidden = true) or shows the soft keyboard for the view. */
    @JvmStatic
    fun hideKeyboard(context: Context, view: View?, hidden: Boolean) = CommonUtils.toggleKeyboard(context, view, hidden)

    @JvmStatic
    fun closeInput(context: Context, view: View?, hidden: Boolean) = CommonUtils.toggleKeyboard(context, view, hidden)

    @JvmStatic
    fun showSoftInput(context: Context, view: View?, hidden: Boolean) = CommonUtils.toggleKeyboard(context, view, hidden)

    @JvmStatic
    fun switchSoftInput(view: View, hidden: Boolean) = CommonUtils.toggleKeyboard(view, hidden)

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

    @JvmStatic
    fun share(context: Context, text: String) = CommonUtils.shareText(context, text)

    @JvmStatic
    fun shareFile(context: Context, file: File, title: String) = CommonUtils.shareFile(context, file, title)

    @JvmStatic
    fun copyText(text: String) = CommonUtils.copyToClipboard(text)

    @JvmStatic
    fun getTextView(view: View?, id: Int): TextView = view!!.findViewById<TextView>(id)!!

    @JvmStatic
    fun findTextView(view: View?, id: Int): TextView = view!!.findViewById<TextView>(id)!!

    @JvmStatic
    fun setTint(view: View, color: Int) = ViewHelper.setTint(view, color)

    @JvmStatic
    fun getX(view: View): Float = DisplayUtils.getScreenX(view)

    @JvmStatic
    fun getY(view: View): Float = DisplayUtils.getScreenY(view)

    @JvmStatic
    fun getViewX(view: View): Float = DisplayUtils.getScreenX(view)

    @JvmStatic
    fun getViewY(view: View): Float = DisplayUtils.getScreenY(view)
}

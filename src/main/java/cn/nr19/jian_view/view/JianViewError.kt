/*
 * Shows an error message as plain text with 10 dp of padding on every side, and reports its type
 * name as ErrorText.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("ViewConstructor")
class JianViewError(context: Context, errorMsg:String):AppCompatTextView(context), JianView {
    override val typeName: String
        get() = "ErrorText"

    override var ev = JianViewObjectData()
    var textcolor = ""

    var bold = false
    var italic = false

    init {
        // Each 10 dp value is converted to pixels before the padding is applied, so the spacing
        // scales with screen density.
        setPadding(
            DisplayUtils.dpToPx(10),
            DisplayUtils.dpToPx(10),
            DisplayUtils.dpToPx(10),
            DisplayUtils.dpToPx(10)
        )
        text = errorMsg
    }
}

/*
 * Observes a colour picker: each picked colour becomes the text view's background and is shown as
 * an ARGB string, and colorRef keeps it for the caller.
 */
package cn.obsavan.apps.utils

import android.widget.TextView
import top.defaults.colorpicker.ColorObserver
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.ColorUtils

/**
 * 选色后将颜色应用到文本视图，并记录所选颜色
 */
class ColorTextBinder(
    val textView: TextView,
    val colorRef: Ref.IntRef
) : ColorObserver {

    override fun onColor(color: Int, flag: Boolean, flag2: Boolean) {
        textView.setBackgroundColor(color)
        // Light colours get R.color.name text and others R.color.bai, so the label stays readable.
        textView.setTextColor(
            if (ColorUtils.isLightColor(color)) App.getColor(R.color.name)
            else App.getColor(R.color.bai)
        )
        textView.text = ColorUtils.int2ArgbString(color)
        colorRef.element = color
    }
}

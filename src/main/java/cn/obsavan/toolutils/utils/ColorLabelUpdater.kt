/*
 * Keeps a TextView in step with a color picker: each color repaints the label's background, picks
 * a readable text color and shows the ARGB string.
 */
package cn.obsavan.toolutils.utils

import android.widget.TextView
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.ColorUtils
import top.defaults.colorpicker.ColorObserver
import kotlin.jvm.internal.Ref

/**
 * 颜色标签更新器
 */
class ColorLabelUpdater(val label: TextView, val colorRef: Ref.IntRef) :
    ColorObserver {
    override fun onColor(color: Int, fromUser: Boolean, committed: Boolean) {
        label.setBackgroundColor(color)
        label.setTextColor(
            if (ColorUtils.isLightColor(color)) ColorUtils.getColor(R.color.name) else ColorUtils.getColor(
                android.R.color.white
            )
        )
        label.text = ColorUtils.int2ArgbString(color)
        // Stored last, so anything sharing this IntRef reads the latest color.
        colorRef.element = color
    }
}

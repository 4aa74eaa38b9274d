package cn.obsavan.toolutils.utils

import android.widget.TextView
import cn.obsavan.mbrowser.R
import colorpicker.ColorPickerCallback
import kotlin.jvm.internal.Ref

/**
 * 颜色标签更新器
 */
class ColorLabelUpdater(val label: TextView, val colorRef: Ref.IntRef) :
    ColorPickerCallback {
    /**
     * Runs on every change, whatever fromUser or committed say; the last call decides what
     * colorRef holds.
     */
    override fun onColorSelected(color: Int, fromUser: Boolean, committed: Boolean) {
        label.setBackgroundColor(color)
        label.setTextColor(
            if (com.blankj.utilcode.util.h.c(color)) com.blankj.utilcode.util.h.a(R.color.name) else com.blankj.utilcode.util.h.a(
                android.R.color.white
            )
        )
        label.text = com.blankj.utilcode.util.h.b(color)
        // The shared Ref is how the caller reads the chosen color.
        colorRef.element = color
    }
}

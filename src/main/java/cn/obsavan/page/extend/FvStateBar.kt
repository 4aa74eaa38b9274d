/*
 * A spacer view with no children. Its visibility is set once at construction from
 * AppSettings.fullMode, and its height is decided in onMeasure.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import cn.obsavan.apps.AppData
import app.settings.AppSettings

class FvStateBar : View {
    /**
     * Gives Java callers the setter name setFPSearch.
     */
    @set:JvmName("setFPSearch")
    var fpSearch = false
    constructor(context: Context?): super(context) {
        visibility = if (AppSettings.fullMode) View.GONE else View.VISIBLE
    }
    constructor(context: Context?, attributeSet: AttributeSet?): super(context, attributeSet) {
        visibility = if (AppSettings.fullMode) View.GONE else View.VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is 0 when forceReload is set and fpSearch is false; otherwise it is
        // AppData.screenMode pixels. The width spec is passed through unchanged.
        if (AppData.forceReload && ! fpSearch) {
            setMeasuredDimension(widthMeasureSpec, 0)
        } else{
            setMeasuredDimension(widthMeasureSpec, AppData.screenMode)
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    }

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * A list view that lays its items out in as many columns as fit the widest item name. The widths
 * are measured with a 14sp paint. It recomputes the count on every size change and rebinds the
 * list only when the count differs.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.util.AttributeSet
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.DisplayUtils

class PlayList(context: Context, attrs: AttributeSet?): ListView(context, attrs) {

    var cutPlayItemPositoin = 0

    var onItemClickListener: ((Int) -> Unit)? = null

    val paint = Paint().apply {
        textSize = 14f * Resources.getSystem().displayMetrics.scaledDensity + 0.5f
    }

    fun updateColumnCount(w: Int) {

        var maxWidth = 0
        list.forEach {
            val text = it.getString("name") ?: ""
            val textWidth = paint.measureText(text).toInt()
            if (textWidth > maxWidth) {
                maxWidth = textWidth
            }
        }
        // Each column is the widest name plus 30dp. For example, w=1080 and maxWidth=200 with 30dp
        // giving 90px yields 1080/290=3.72, so 3 columns. A name wider than w gives 0, which is
        // raised to 1.
        var num = (w.toFloat() / (maxWidth + DisplayUtils.dpToPx(30))).toInt()
        if (num == 0) {
            num = 1
        }
        // Rebinding only on a changed count avoids rebuilding the list on each resize. After
        // binding, the adapter's item clicks forward just the position to onItemClickListener.
        if(columnCount != num) {
            bindList(R.layout.dkplayer_tag, num)
            nAdapter?.let {
                it.setOnItemClickListener { _, _, position ->
                    onItemClickListener?.invoke(position)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateColumnCount(w)
    }
}

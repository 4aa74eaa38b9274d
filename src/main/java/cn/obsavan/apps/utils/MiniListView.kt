/*
 * Shows a small titled grid popup at (x, y) and reports the index of the tapped item. The column
 * count and frame size come from AppData screen values. A new ListView is then placed in the frame
 * and shown inside an ItemDialog, and either a tap or the back button closes it.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import androidx.appcompat.app.AppCompatActivity
import popup.ItemDialog
import cn.obsavan.toolutils.utils.DisplayUtils

class MiniListView(
    private val title: String,
    private val x: Float,
    private val itemWidth: Int,
    private val minRows: Int,
    private val maxRows: Int,
    private val ls: List<ListItem>,
    private val itemHeight: Int,
    private val layout: Int,
    private val y: Float,
    private val callback: (Int) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val v2 = View.inflate(it, R.layout.widget_dia_mini_null_title, null)

        v2.findViewById<TextView>(R.id.ttName).text = title

        var heightv = 0
        val frameView = v2.findViewById<android.widget.FrameLayout>(R.id.frameView)

        // Computes the columns that fit, truncated. For example, with 600, x = 100, dpToPx(30) =
        // 60 and itemWidth 80, (600 − 100 − 60) / 80 gives 5.
        val wv = ((AppData.statusBarHeight - x - DisplayUtils.dpToPx(30)) / itemWidth).toInt()

        // Clamps the column count to minRows..maxRows. With 2 and 4 as the bounds, 5 becomes 4 and
        // 1 becomes 2.
        val wdg = if (wv < minRows) minRows else if (wv > maxRows) maxRows else wv

        val wix = itemWidth * wdg

        // A height is chosen only with more than wdg + 3 items; otherwise heightv stays 0 and the
        // inflated height is kept. A candidate above navigationBarHeight becomes itemHeight −
        // 50dp, and one below twice itemHeight becomes -1, which is MATCH_PARENT.
        if (ls.size > wdg + 3) {
            heightv = itemWidth * 3 + wix
            if (heightv > AppData.navigationBarHeight) {
                heightv = itemHeight - DisplayUtils.dpToPx(50)
            } else if (heightv < itemHeight * 2) {
                heightv = -1
            }
        }

        val listView = ListView(it, null)
        listView.setupGrid(layout, wdg)
        listView.set(ls)

        // The frame is exactly wdg columns wide.
        frameView.layoutParams.width = wix
        if (heightv != 0) frameView.layoutParams.height = heightv
        frameView.addView(listView)

        val d = ItemDialog(it)

        d.show(v2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y)

        // The index goes to the callback before the popup closes.
        listView.nAdapter?.setOnItemClickListener { _,_,i ->
            callback.invoke(i)
            d.dismiss()
        }

        v2.findViewById<View>(R.id.btnBack).setOnClickListener {
            d.dismiss()
        }
    }
}

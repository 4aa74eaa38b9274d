package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import app.files.CommonUtils
import cn.wellalix.widget.listview.ListItem
import kotlin.math.min

/**
 * Popup at (x, y) with a title over a grid of [items] (FileOrAppPicker's app functions): [columns]
 * cells of [itemWidth] px across, at most [rows] rows of [itemHeight] px shown at once. A tap
 * closes it and hands the cell's position to [callback].
 */
class GridMenuDialog(
    private val title: String,
    private val x: Float,
    private val itemWidth: Int,
    private val columns: Int,
    private val rows: Int,
    private val items: ArrayList<ListItem>,
    private val itemHeight: Int,
    private val layoutId: Int,
    private val y: Float,
    private val callback: (Any?) -> Any?
) : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        val view = View.inflate(activity, R.layout.widget_dialog_list2, null)
        view.findViewById<TextView>(R.id.ttName).text = title
        val listView = view.findViewById<ListView>(R.id.listView)
        listView.setupGrid(layoutId, columns, false)
        listView.set(items)
        val shownRows = min(rows, (items.size + columns - 1) / columns)
        Widget.showAnchoredPopup(view, x, y, itemWidth * columns, itemHeight * shownRows + CommonUtils.dpToPx(110)) { popup ->
            listView.nAdapter?.setOnItemClickListener { _, _, position ->
                (popup as Dialog).dismiss()
                callback(position)
            }
        }
    }
}

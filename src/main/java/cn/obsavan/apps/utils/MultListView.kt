/*
 * Shows a titled check-list popup at (x, y) with the add button hidden. The popup is 220dp wide
 * and 100dp plus 50dp per item tall. MultDialogSetup then wires selection and the buttons, so
 * selectListener receives the selected indices.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.toolutils.utils.DisplayUtils

class MultListView(
    private val title: String,
    private val ls: List<ListItem>,
    private val x: Float,
    private val y: Float,
    private val selectListener: (List<Int>) -> Unit
): (AppCompatActivity) -> Unit {

    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.diautils_check_mini, null)
        // The title id comes from org.litepal.R rather than the app's own R.
        val dia = v.findViewById<TextView>(
            org.litepal.R.id.title
        )
        dia.text = title

        v.findViewById<View>(R.id.btnAdd).visibility = View.GONE

        val view = v.findViewById<ListView>(R.id.listView)
        view.setupGrid(R.layout.diautils_check_mini_item)
        view.set(ls)


        cn.obsavan.toolutils.utils.DiaUtils.showDialogAt(
            v,
            x,
            y,
            DisplayUtils.dpToPx(220),
            DisplayUtils.dpToPx(100 + ls.size * 50), MultDialogSetup(view, v, ls, selectListener)
        )
    }
}

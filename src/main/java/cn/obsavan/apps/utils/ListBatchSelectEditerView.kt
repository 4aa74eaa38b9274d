/*
 * Builds the batch-select dialog view: a grid list, a title, two buttons and a select-all box. It
 * wires taps and check changes into the items' isSelected flags. It then shows the view through
 * App.withActivity and NewViewAction, so the buttons are bound only once the dialog exists.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import androidx.appcompat.app.AppCompatActivity

class ListBatchSelectEditerView(
    private val listLayout: Int,
    private val layoutColumnCount: Int,
    private val list: List<ListItem>,
    private val title: String,
    private val btn0Name: String,
    private val btn1Name: String,
    private val selectCallback: (List<ListItem>) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.diautils_list_batch_selected_editer, null)
        val listView = v.findViewById<ListView>(R.id.listView)
        listView.setupGrid(listLayout, layoutColumnCount)
        listView.set(list)
        val btn0 = v.findViewById<TextView>(R.id.btn0)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        val ttTitle = v.findViewById<View>(R.id.ttTitle)
        // The title is looked up as a plain View and is set when it is a TextView, as the
        // layout's is.
        if (ttTitle is TextView) {
            ttTitle.text = title
        }
        btn0.text = btn0Name
        btn1.text = btn1Name
        val selectAll = v.findViewById<CheckBox>(R.id.selectEdAll)
        // Select-all writes every item's flag and redraws the whole list, so unchecking it also
        // clears items picked by hand.
        selectAll.setOnCheckedChangeListener { _, isChecked ->
            listView.list.forEach { it.isSelected = isChecked }
            listView.re()
        }
        // Check boxes inside a row write their state straight into that item's isSelected flag.
        listView.nAdapter?.onCheckedChange = MultCheckChangeListener(listView)
        // A tap flips the tapped item's flag and redraws only row i. If there is no item at i, the
        // flip is skipped but the row is still redrawn.
        listView.nAdapter?.setOnItemClickListener { _, _, i ->
            listView.getItem(i)?.apply { isSelected = !listView.getItem(i)!!.isSelected }
            listView.re(i)
        }
        // The buttons are handed over unbound; NewViewAction calls this listener with the dialog
        // after showing it.
        val listener = ListBatchSelectEditerListener(btn0, btn1, list, selectCallback)
        App.withActivity(NewViewAction(v, listener))
    }
}

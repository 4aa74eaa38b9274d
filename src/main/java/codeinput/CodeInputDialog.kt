package codeinput

import android.widget.EditText
import cn.obsavan.page.ivue.listview.ListView

/**
 * Code input dialog: the input field and the list of names that a tap inserts at the cursor
 * (app.dispatch.Dispatcher kind 6).
 */
class CodeInputDialog(val editText: EditText, val listView: ListView)

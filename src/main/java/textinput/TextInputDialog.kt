package textinput

import android.widget.EditText
import cn.obsavan.page.ivue.listview.ListView

/**
 * Text input dialog: the input field and the list of names that a tap inserts at the cursor
 * (app.dispatch.Dispatcher kind 7).
 */
class TextInputDialog(val editText: EditText, val listView: ListView)

package cn.wellalix.page.web

import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Text callback of an EdListView's adapter: (new text, row position). Only kind 3 exists, the text
 * and colour dialog of a text tag: the edited value is stored in its row, and the text row (0) is
 * shown in the preview.
 */
class ItemTextListener(
    val listView: EdListView,
    val preview: TextView,
    val kind: Int
) : (String, Int) -> Unit {
    override fun invoke(value: String, position: Int) {
        when (kind) {
            3 -> {
                listView.getItemAt(position).value = value
                if (position == 0) preview.text = value
            }
        }
    }
}

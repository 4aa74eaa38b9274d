package cn.obsavan.extend.studio.mk.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.action4.EditorNodeUtils
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * A titled card of setting rows. [sign] is the key its rows are stored under; the hide button
 * folds and unfolds the rows.
 */
class ConfCard(context: Context) : LinearLayout(context) {

    val ttName: TextView
    val btnHide: ImageView
    val listView: EdListView
    var sign = ""

    var name: String
        get() = ttName.text.toString()
        set(value) {
            ttName.text = value
        }

    init {
        inflate(context, R.layout.kz_r_main_datacard, this)
        ttName = findViewById(R.id.ttName)
        btnHide = findViewById(R.id.btnHide)
        listView = findViewById(R.id.listView)
        findViewById<View>(R.id.btnAdd).visibility = View.GONE
        btnHide.setOnClickListener { setExpanded(listView.visibility != View.VISIBLE) }
    }

    fun setExpanded(expanded: Boolean) {
        listView.visibility = if (expanded) View.VISIBLE else View.GONE
    }

    /** Each row takes its value from [node] under the row's sign; a null node changes nothing. */
    fun setData(node: EONNode?) {
        node ?: return
        EditorNodeUtils.applyNodeToItems(listView.getList(), node)
    }
}

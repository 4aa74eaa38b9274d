/*
 * Inflates the search header into this layout and wires up its text field. Each text change goes
 * to listener.onQueryChanged, key presses go to SearchKeyListener, and the close button goes to
 * ViewActionClickListener with code 3.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import cn.obsavan.apps.utils.ViewActionClickListener
import cn.obsavan.mbrowser.R

class FvChildPageSearch(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    lateinit var td: EditText
    @JvmField
    var listener: SearchListener? = null

    init {
        View.inflate(context, R.layout.fv_child_page_search_head, this)
        td = findViewById(R.id.tdSearch)
        td.clearFocus()
        td.setOnKeyListener(SearchKeyListener(context, this))
        td.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // When no listener is set, typed text is not reported to anyone.
                listener?.onQueryChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<View>(R.id.btnClose).setOnClickListener(ViewActionClickListener(context, this, 3))
    }

    interface SearchListener {
        fun onQueryChanged(query: String)
        /**
         * close has an empty default body, so implementers need to supply only onQueryChanged.
         */
        fun close() {

        }
    }
}

/*
 * Text watcher that, after every edit, parses the field's text with StringUtilsKt.toIntValue into
 * the shared counter and passes the value with label to callback.
 */
package app.ui.setup

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.toolutils.utils.StringUtilsKt
import kotlin.jvm.internal.Ref

class TextChangeWatcher(
    val label: TextView,
    val callback: ActionHandler,
    val counter: Ref.IntRef
) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        // Only afterTextChanged acts; the other two hooks are empty.
        counter.element = StringUtilsKt.toIntValue(editable.toString())
        callback.invoke(counter.element, label)
    }
}

/*
 * Click handler that adds one to the shared counter, clamps it at maxValue, shows it in label and
 * passes it with label to callback; at maxValue 10 a click still reports 10.
 */
package app.ui.setup

import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import kotlin.jvm.internal.Ref

class ClickIncrementListener(
    val counter: Ref.IntRef,
    val maxValue: Int,
    val label: TextView,
    val callback: ActionHandler
) : View.OnClickListener {
    override fun onClick(view: View) {
        counter.element++
        if (counter.element > maxValue) {
            counter.element = maxValue
        }
        label.text = counter.element.toString()
        callback.invoke(counter.element, label)
    }
}

/*
 * Click handler that opens the data dialog at the event's text view and passes the chosen node on
 * to EventNodeSelected.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.nr19.jian.token.NEventNode

internal class EventButtonClick(private val vg: JianNodeDataView,private val textView: TextView, private val node: NEventNode): (View)-> Unit {
    override fun invoke(it: View) {
        vg.showDataDialogAt(textView, vg.getNodeOrDefault(), 5, EventNodeSelected(node, textView, vg))
    }
}

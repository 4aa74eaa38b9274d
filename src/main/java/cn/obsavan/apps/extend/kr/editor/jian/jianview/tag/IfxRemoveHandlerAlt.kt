package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.LinearLayout

/**
 * Removes a condition view from its layout and refreshes the card.
 */
internal class IfxRemoveHandlerAlt(private val layout: LinearLayout, private val view: JianCardDataView) : (JianCardIfxView) -> Unit {
    override fun invoke(it: JianCardIfxView) {
        layout.removeView(it)
        // The removal happens first, then the card refreshes with the remaining conditions.
        view.notifyDataChanged()
    }
}

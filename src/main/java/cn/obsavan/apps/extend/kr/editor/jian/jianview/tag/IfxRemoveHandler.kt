package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.LinearLayout

/**
 * Removes a condition view from its layout and refreshes the card.
 */
internal class IfxRemoveHandler(private val layout: LinearLayout, private val view: JianCardDataView) : (JianCardIfxView) -> Unit {
    override fun invoke(it: JianCardIfxView) {
        layout.removeView(it)
        // Notify only after the view is removed, so the refresh runs without it.
        view.notifyDataChanged()
    }
}

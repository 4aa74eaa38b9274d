/*
 * Callback that removes a given JRIfxView from the held LinearLayout and then calls requestUpdate
 * on the owning JianNodeDataView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import android.widget.LinearLayout

internal class IfxRemoveInner(
    private val layout: LinearLayout,
    private val owner: JianNodeDataView
) : (JRIfxView) -> Unit {


    override fun invoke(it: JRIfxView) {
        layout.removeView(it)
        owner.requestUpdate()
    }
}

/*
 * Callback that takes a JRIfxView out of its LinearLayout and then calls requestUpdate on the
 * owning JianNodeDataView, doing the same steps as IfxRemoveInner.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import android.widget.LinearLayout

internal class IfxRemoveOuter internal constructor(
    private val layout: LinearLayout,
    private val owner: JianNodeDataView
) : (JRIfxView) -> Unit {


    override fun invoke(it: JRIfxView) {
        layout.removeView(it)
        owner.requestUpdate()
    }
}

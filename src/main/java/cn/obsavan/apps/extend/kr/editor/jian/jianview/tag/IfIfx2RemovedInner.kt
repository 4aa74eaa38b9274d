/*
 * Removal callback that takes a condition view out of its layout and then requests an update from
 * the owning node view.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import android.widget.LinearLayout

internal class IfIfx2RemovedInner(private val layout:LinearLayout,private val vg:JianNodeDataView):(JRIfxView)->Unit {
    override fun invoke(it: JRIfxView) {
        layout.removeView(it)
        vg.requestUpdate()
    }

}

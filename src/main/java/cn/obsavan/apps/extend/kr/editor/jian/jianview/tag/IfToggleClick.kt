/*
 * Click handler that opens or collapses the if view through toggleOpen.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

internal class IfToggleClick(private val vg: JianNodeDataView):(View)->Unit {
    override fun invoke(it: View) {
        vg.toggleOpen()
    }

}

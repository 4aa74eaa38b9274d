/*
 * Click handler that only calls toggleOpen on the owning JianNodeDataView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

internal class WhenClickListener(
    private val owner: JianNodeDataView
) : (View) -> Unit {


    override fun invoke(it: View) {
        owner.toggleOpen()
    }

}

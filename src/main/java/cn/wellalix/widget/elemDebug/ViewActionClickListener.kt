package cn.wellalix.widget.elemDebug

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.nr19.jian.token.J2Node
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.IfIfx2RemovedOuter
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JRIfxView
import cn.obsavan.extend.studio.coder.editor.token.ExIf

/**
 * Add buttons under an IF or WHEN row. Action 0 ([+否则]) appends an else branch to the IF's
 * branch list; action 1 ([+条件]) appends a condition branch to the WHEN's list.
 */
internal class ViewActionClickListener(
    private val textView: TextView,
    private val parentView: JianNodeDataView,
    private val linearLayout: LinearLayout,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                JRIfxView(textView.context, IfIfx2RemovedOuter(linearLayout, parentView)).apply {
                    bindData(ExIf(ExIf.MODE_IF0, null, J2Node()), parentView.jianCtx!!, parentView.cData)
                    linearLayout.addView(this)
                }
                parentView.requestUpdate()
            }
            1 -> JianNodeDataView.onWhenAddClick(textView, parentView, linearLayout, view)
        }
    }
}

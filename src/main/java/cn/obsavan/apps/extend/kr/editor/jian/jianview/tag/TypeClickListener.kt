package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import cn.nr19.jian.token.ParTypeNode

/**
 * Click on a data-type label (action 0): opens the data picker at the label and loads the chosen
 * type into the owner through LoadParTypeNode.
 */
internal class TypeClickListener(
    private val owner: JianNodeDataView,
    private val obj: ParTypeNode,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> owner.showDataDialogAt(view, obj, callback = LoadParTypeNode(owner))
        }
    }
}

/*
 * Click handler that opens a radio list of three path types at the clicked view's screen position,
 * and PickInPathOption handles the choice.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView

import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.Node

internal class ShowInTypePicker(
    private val obj: Node,
    private val textView: TextView,
    private val owner: JianNodeDataView
) : (View) -> Unit {


    override fun invoke(it: View) {
        val x = DisplayUtils.getScreenX(it)
        val y = DisplayUtils.getScreenY(it)

        val types = listOf("功能类", "视图组", "插件")
        // x and y are passed on to PickInPathOption so that its file input opens at the same spot.
        DiaUtils.showRadio(x, y, PickInPathOption(obj, types, textView, owner, x, y), *types.toTypedArray())
    }
}

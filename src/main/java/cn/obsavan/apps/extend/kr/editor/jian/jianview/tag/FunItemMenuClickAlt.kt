/*
 * Shows the same three-choice menu but hands the choice to FunItemMenuActionAlt. FunAddParClick
 * attaches it as the long-press handler of new parameters.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import cn.obsavan.toolutils.utils.DiaUtils

internal class FunItemMenuClickAlt(private val vg:JianNodeDataView,private val item: JianNodeDataView) : (View) -> Unit {
    override fun invoke(itemView: View) {
        DiaUtils.showRadioForView(itemView, FunItemMenuActionAlt(vg,item),"上移","下移","删除")
    }

}

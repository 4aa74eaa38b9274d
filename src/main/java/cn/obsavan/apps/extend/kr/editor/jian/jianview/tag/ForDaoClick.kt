/*
 * Click handler that shows a two-option radio list anchored at the text view. The choice goes to
 * ForDaoChanged, where index 0 matches the first option, ".<".
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.nr19.jian.token.ForNode

internal class ForDaoClick(
    private val tv: TextView, private val forNode: ForNode
) : (View) -> Unit {
    override fun invoke(it: View) {
        DiaUtils.showRadioForView(
            tv,
            ForDaoChanged(forNode, tv),
            ".<", "..",
        )
    }
}

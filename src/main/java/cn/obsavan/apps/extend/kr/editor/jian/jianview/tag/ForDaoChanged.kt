/*
 * Applies a radio choice to the loop node. Index 0 sets dao to true and shows ".<"; any other
 * index sets it to false and shows "..".
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.ForNode

internal class ForDaoChanged(private val forNode: ForNode, private val tv: TextView) : (Int) -> Unit {
    override fun invoke(index: Int) {
        forNode.dao = index == 0
        tv.text = if (forNode.dao) {
            ".<"
        } else {
            ".."
        }
    }
}

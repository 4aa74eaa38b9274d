/*
 * Callback that turns chosen indices into their labels from sj, one per line, stores them in item,
 * then calls re on the card's list.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class KrSetTypeMultiChoice(private val sj: MutableList<String>, private val item: EdListItem, private val card: ConfCard, private val position: Int) : (MutableList<Int>) -> Unit {
    override fun invoke(it: MutableList<Int>) {
        // Selected entries, one per line
        var s=""
        it.forEach {
            // Order follows the selection, so indices [2,0] over sj [a,b,c] give c then a.
            s+= "${sj[it]}\n"
        }
        item.value= s.trim()
        card.listView.re(position)
    }
}

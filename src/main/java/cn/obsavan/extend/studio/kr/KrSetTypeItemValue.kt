/*
 * Callback that writes an incoming string into the value of the card's list entry at the given
 * index.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class KrSetTypeItemValue(private val card: ConfCard) : (String, Int) -> Unit {
    override fun invoke(str: String, i: Int) {
        (card.listView.getList()[i] as EdListItem).value = str
    }
}

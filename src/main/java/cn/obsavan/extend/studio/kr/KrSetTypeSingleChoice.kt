/*
 * Callback that stores the chosen string as item's value, then calls the card list's re with
 * position.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class KrSetTypeSingleChoice(private val item: EdListItem, private val card: ConfCard, private val position: Int) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value=it
        card.listView.re(position)
    }
}

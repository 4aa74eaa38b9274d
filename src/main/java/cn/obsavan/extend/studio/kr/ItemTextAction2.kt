/*
 * Same steps as ItemTextAction: writes the entered text to the item, then calls re(position) on
 * the card's list.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class ItemTextAction2(
    private val item: EdListItem,
    private val card: ConfCard,
    private val position: Int,
) : (String) -> Unit {

    override operator fun invoke(it: String) {
        item.value = it
        card.listView.re(position)
    }

}

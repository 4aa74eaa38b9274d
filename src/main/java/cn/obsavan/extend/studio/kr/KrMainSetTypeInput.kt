/*
 * Text input callback that stores the entered string as the item's value and redraws only the row
 * at position.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

class KrMainSetTypeInput(
    private val item:EdListItem,
    private val card:ConfCard,
    private val position:Int
): (String)->Unit {
    override fun invoke(it: String) {
        item.value = it
        card.listView.re(position)
    }

}

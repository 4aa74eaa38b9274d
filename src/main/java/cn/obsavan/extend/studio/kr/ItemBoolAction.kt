/*
 * Stores a toggled boolean as the text "true" or "false" in the list entry at index p2.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class ItemBoolAction(private val card: ConfCard): (Boolean, Int) -> Unit {

    override operator fun invoke(p1: Boolean, p2: Int) {
        (card.listView.getList()[p2] as EdListItem).value = p1.toString()
    }

}

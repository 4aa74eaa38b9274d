/*
 * Choice callback that writes "顶栏" for 0 or "底栏" for 1 into the item; any other index keeps the
 * value but still redraws that row.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

class KrMainSetTypeChoice(
    private val item:EdListItem,
    private val card:ConfCard,
    private val position:Int
): (Int)->Unit {
    override fun invoke(it: Int) {
        when (it) {
            0 -> item.value = ("顶栏")
            1 -> item.value = ("底栏")
        }
        card.listView.re(position)
    }

}

/*
 * Turns the selected indices into the item's value by joining the matching sj entries with
 * newlines.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class ListSelectAction(
    private val sj: MutableList<String>,
    private val item: EdListItem,
    private val card: ConfCard,
    private val position: Int
) : (List<Int>) -> Unit {

    override operator fun invoke(it: List<Int>) {
        var s = ""
        it.forEach { id ->
            s += sj[id] + "\n"
        }
        // trim drops the trailing newline, so sj [a, b, c] with selection [2, 0] gives "c\na", and
        // an empty selection gives an empty value.
        s = s.trim()
        item.value = s
        card.listView.re(position)
    }

}

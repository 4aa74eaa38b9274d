/*
 * Handles a menu index for a list entry: 0 opens KrValuePicker at the list's downX and the row
 * view's y and stores the picked value, and 1 clears the value; other indices are ignored.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class ItemMenuAction(
    private val main: KrMain,
    private val k: ConfCard,
    private val view: View,
    private val item: EdListItem,
    private val position: Int,
) : (Int) -> Unit {

    override operator fun invoke(it: Int) {
        when (it) {
            0 -> KrValuePicker.show(
                k.listView.downX,
                view.y,
                main,
                { value ->
                    item.value = value
                    k.listView.re(position)
                }
            )
            1 -> {
                item.value = ""
                k.listView.re(position)
            }
        }
    }

}

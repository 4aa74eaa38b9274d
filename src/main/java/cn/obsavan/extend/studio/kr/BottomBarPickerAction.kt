/*
 * Handles a picked option index for a bottom-bar entry: 0 writes a fixed label, 1 opens
 * KrValuePicker and stores whatever value it returns, and any other index does nothing.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class BottomBarPickerAction(
    private val item: EdListItem,
    private val k: ConfCard,
    private val position: Int,

    private val main: KrMain,
    private val view: View,
) : (Int) -> Unit {

    override operator fun invoke(it: Int) {
        when (it) {
            0 -> {
                item.value = "通用底栏"
                k.listView.re(position)
            }
            1 -> {
                // The picker is placed at the list's downX and the row view's y.
                KrValuePicker.show(k.listView.downX, view.y, main, {
                    item.value = it
                    k.listView.re(position)
                })
            }
        }
    }

}

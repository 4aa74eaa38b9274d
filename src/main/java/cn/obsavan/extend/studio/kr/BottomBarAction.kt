/*
 * Handles a picked option index for a bottom-bar entry: 0 writes a fixed label into the item and 2
 * clears it, each followed by re(position) on the card's list; 1 only shows a toast, and any other
 * index does nothing.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem

internal class BottomBarAction(
    private val item: EdListItem,
    private val card: ConfCard,
    private val position: Int,
) : (Int) -> Unit {

    override operator fun invoke(it: Int) {
        when (it) {
            0 -> {
                item.value = "通用底栏"
                card.listView.re(position)
            }
            1 -> App.toast(App.getString(R.string.暂不支持))
            2 -> {
                item.value = ""
                card.listView.re(position)
            }
        }
    }

}

/*
 * Maps a search-box position choice to the item's value: 0 and 1 write two different fixed labels,
 * 2 only shows a toast, and any other index does nothing.
 */
package cn.obsavan.extend.studio.kr

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.nr19.u.view.list.list_ed.EdListItem

internal class SearchBoxPositionAction(
    private val item: EdListItem,
    private val card: ConfCard,
    private val position: Int,
) : (Int) -> Unit {
    override operator fun invoke(it: Int) {
        when (it) {
            0 -> {
                item.value = "搜索框靠下"
                card.listView.re(position)
            }
            1 -> {
                item.value = "搜索框靠上"
                card.listView.re(position)
            }
            2 -> App.toast("哦哟  暂未支持自定义")
        }
    }

}

/*
 * Selection callback where index p1 picks from lists both the item's value and main.type, then
 * redraws that row in the main config list; an index outside lists throws.
 */
package cn.obsavan.extend.studio.kr

import cn.nr19.u.view.list.list_ed.EdListItem

class KrMainTypeSelect(
    private val item: EdListItem,
    private val lists: List<String>,
    private val main: KrMain,
    private val position: Int
): (Int)->Unit {
    override fun invoke(p1: Int) {
        item.value = lists[p1]
        main.type = (lists[p1])
        main.vConf.listView.re(position)
    }

}

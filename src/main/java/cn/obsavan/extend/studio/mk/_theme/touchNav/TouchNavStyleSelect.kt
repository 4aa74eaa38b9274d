/*
 * On a style index pick, saves host.styles[index] into the item, applies it to the nav view and
 * refreshes its row.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

class TouchNavStyleSelect(val item: EdListItem, val host: AttrListHost, val position: Int) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        item.value = host.styles[p1]
        host.navView().setStyle(host.styles[p1])
        host.attrView().listView.re(position)
    }
}

/*
 * Writes edited text p1 into the attribute list item at index p2, which must be an EdListItem.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

class TouchNavValueEdit(val host: AttrListHost) : (String, Int) -> Unit {
    override fun invoke(p1: String, p2: Int) {
        (host.attrView().listView.list[p2] as EdListItem).value = p1
    }
}

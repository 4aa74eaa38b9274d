/*
 * A selection callback: i indexes outer.styles, the chosen style goes to both the list item and
 * the nav data, and then the list row at position is redrawn.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

//选择项
class QrTouchNavGetAttrView1(private val item: EdListItem,private val outer: QrTouchNav,private val position: Int): (Int)-> Unit {
    override fun invoke(i: Int) {
        item.value = outer.styles.get(i)
        outer.navData().setStyle(outer.styles.get(i))
        outer.attrView().listView.re(position)
    }
}

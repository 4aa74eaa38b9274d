/*
 * Writes the edited text into the row at position of the attribute list, which must be an
 * EdListItem for the cast to succeed.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

//自主编辑
class QrTouchNavGetAttrView2(private val outer: QrTouchNav): (String,Int)-> Unit{
    override fun invoke(text: String,position:Int) {
        (outer.attrView().listView.list[position] as EdListItem).value = text
    }
}

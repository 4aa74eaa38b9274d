/*
 * Copies a row's check state into the isSelected flag of the item at that index; a missing item is
 * skipped.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView

class MultCheckChangeListener(private val listView: ListView): functions.BiFunction<Boolean, Int, Unit> {
    override fun invoke(checked: Boolean, index: Int) {
        listView.getItem(index)?.isSelected = checked
    }
}

/*
 * Syncs a master CheckBox with item selection: each call stores one item's state, recounts the
 * selected items in the ListView and checks the master only when all of them are selected.
 */
package cn.obsavan.apps.utils

import android.widget.CheckBox
import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Lambda

internal class BatchSelectLambda(
    private val listView: ListView,
    private val check: CheckBox
)  : Lambda<Unit>(2), (Boolean, Int) -> Unit {
    override fun invoke(isChecked: Boolean, position: Int) {
        // 更新当前选中项数据的选中状态
        listView.getItem(position)?.let { item ->
            item.isSelected = isChecked
        }

        // 获取选中项数量
        var selectedCount = 0
        val items = listView.list
        val totalItems = items.size

        // 计算选中项数量
        for (item in items) {
            if (item.isSelected) {
                selectedCount++
            }
        }

        // 更新主复选框的状态
        val isAllSelected = selectedCount == totalItems && totalItems > 0
        // With 3 items, 3 selected checks the master and 2 selected unchecks it; an empty list
        // always leaves it unchecked.
        if (check.isChecked != isAllSelected) {
            check.isChecked = isAllSelected
        }
    }
}

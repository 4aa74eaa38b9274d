/*
 * Handles taps on HuanDengCard attribute rows. The style row opens a picker of
 * HuanDengCard.styleNames at the touch point. Any other row focuses its value EditText and calls
 * the keyboard toggle.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import android.view.View
import android.widget.EditText

import app.files.CommonUtils
import app.text.CommonHelpers

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.mbrowser.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class ListItemClickListener(val owner: HuanDengCard) : OnItemClickListener {
    override fun onItemClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ) {
        val owner = this.owner
        // A tap with no matching item is ignored.
        val edItem = owner.mAttr.listView.getItemAt(i) ?: return
        // The match uses the localized label, so it depends on the current string resource for
        // R.string.样式.
        if (edItem.name == App.getString2(R.string.样式)) {

            // 样式项：在点击位置弹出样式选择列表
            val x = owner.mAttr.listView.downX
            val y = owner.mAttr.listView.downY

            // TaskLambda receives the item, the card, the position and 5.
            val onSelect = TaskLambda(edItem, owner, i, 5)
            val items = ArrayList<Any>()
            for (s in HuanDengCard.styleNames) {
                CommonHelpers.addListItem(s, items)
            }
            App.withActivity { ListCardBuilder(items, 0, x, y, onSelect).invoke(this) }

        } else {
            // Only an EditText value view is handled. A null view or any other view type does
            // nothing.
            val valueView =   owner.mAttr.listView.nAdapter?.getViewByPosition(i, R.id.value)
            if(valueView is EditText) {
                val et = valueView
                et.requestFocus()
                et.isFocusable = true
                // Puts the cursor after the last character.
                et.setSelection(et.text.length)
                CommonUtils.toggleKeyboard(et.context, et,false)
            }
        }
    }
}

/*
 * Routes taps and long presses on list rows to their owner: a long press goes to the owner's
 * handleItemLongPress, whose result tells the adapter whether the press was consumed. A tap looks
 * up the row item and picks an action by its display name: the header view row opens a two-choice
 * menu handled by ListItemAction, the style row opens a menu of owner.uis handled by
 * ListItemSelectListener, and the item-clicked row opens the node action editor for its code. Any
 * other row gives focus to its value EditText with the cursor at the end of the text.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ENode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import editor.NodeBuilder
import app.files.CommonUtils
import app.files.ViewHelper

/**
 * Each callback casts owner to a different type: onItemLongClick to QvPuTongLieBiao and
 * onItemClick to CardEditor. An
 * owner of the other type throws ClassCastException.
 */
class ListItemClickListener(
    val owner: Any,
) : OnItemLongClickListener, OnItemClickListener {
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ): Boolean {
        return (owner as QvPuTongLieBiao).handleItemLongPress(position)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Because owner is a val, this cast smart-casts it for the rest of the method.
        owner as CardEditor
        val item = owner.mAttr.listView.getItemAt(position)
        // A position with no item does nothing.
        if(item != null){
            // Rows are told apart by their localized names, so the names compared here come from
            // the same string resources that label the rows.
            if(item.name == App.getString2(R.string.头部视图)) {
                App.withActivity {
                    // The menu opens at the last touch x and at the row's screen y.
                    ListCardBuilder(
                        arrayListOf(
                            App.getString2(R.string.选择),
                            App.getString2(R.string.置空),
                        ),
                        0,
                        owner.mAttr.listView.downX,
                        ViewHelper.getScreenY(view),
                        ListItemAction(owner, view, item, position)
                    ).invoke(this)
                }
                return
            }else if(item.name == App.getString2(R.string.样式)) {
                App.withActivity {
                    // The style menu lists each entry of owner.uis in order, at the last touch
                    // position.
                    ListCardBuilder(
                        ArrayList<String>().apply { owner.uis.forEach { add(it) } },
                        0,
                        owner.mAttr.listView.downX,
                        owner.mAttr.listView.downY,
                        ListItemSelectListener(owner)
                    ).invoke(this)
                }
                return
            }else if(item.name == App.getString2(R.string.项目被点击)){
                val listener = owner.host
                listener.showNodeAction(
                    owner.mAttr.listView.downX,
                    ViewHelper.getScreenY(view),
                    NodeBuilder(when(item.valueType) {
                        5 -> ENode.c_jian
                        6 -> ENode.c_js
                        12 -> ENode.c_e2
                        else -> ENode.str
                    }, item.value),
                    TaskLambda(item, owner, position, 6)
                )
                return
            }
            // Other rows look up their value view; only an EditText is focused, its cursor moved
            // to the end, and CommonUtils.toggleKeyboard called on it.
            owner.mAttr.listView.nAdapter?.getViewByPosition(position,R.id.value)?.apply {
                if(this is EditText){
                    requestFocus()
                    isFocusable = true
                    setSelection(this.text.length)
                    CommonUtils.toggleKeyboard(this.context,this,false)
                }
            }
        }
    }
}

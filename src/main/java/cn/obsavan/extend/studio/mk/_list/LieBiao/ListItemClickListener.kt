package cn.obsavan.extend.studio.mk._list.LieBiao

import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ENode
import com.chad.library.adapter.base.d
import editor.NodeBuilder
import app.files.CommonUtils
import app.files.ViewHelper

/**
 * Each callback casts owner to a different type: e to QvPuTongLieBiao and n to CardEditor. An
 * owner of the other type throws ClassCastException.
 */
class ListItemClickListener(
    val owner: Any,
) : d.d_2, d.c_2 {
    override fun e(
        adapter: d,
        view: View,
        position: Int,
    ): Boolean {
        return QvPuTongLieBiaoOnInit2.handle(
            owner as QvPuTongLieBiao,
            adapter,
            view,
            position
        )
    }

    override fun n(adapter: d, view: View, position: Int) {
        // After this cast, owner is smart-cast to CardEditor for the rest of the method.
        owner as CardEditor
        val item = owner.attr.listView.getItem(position)
        if(item != null){
            // Special rows are recognised by their localised display name. Each branch returns so
            // the EditText focus at the end is skipped.
            if(item.name == App.getString2(R.string.头部视图)) {
                App.withActivity(
                    ListCardBuilder(
                        arrayListOf(
                            App.getString2(R.string.选择),
                            App.getString2(R.string.置空),
                        ),
                        0,
                        owner.attr.listView.downX,
                        ViewHelper.getScreenY(view),
                        ListItemAction(owner, view, item, position)
                    ),
                )
                return
            }else if(item.name == App.getString2(R.string.样式)) {
                // The style menu lists the owner's layoutNames at the last touch-down point.
                App.withActivity(
                    ListCardBuilder(
                        ArrayList<String>().apply { owner.layoutNames.forEach { add(it) } },
                        0,
                        owner.attr.listView.downX,
                        owner.attr.listView.downY,
                        ListItemSelectListener(owner)
                    )
                )
                return
            }else if(item.name == App.getString2(R.string.项目被点击)){
                val listener = owner.krListener
                listener.showNodeAction(
                    owner.attr.listView.downX,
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
            // Other rows focus their value field and put the cursor at the end of its text.
            owner.attr.listView.nAdapter?.m(position,R.id.value)?.apply {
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

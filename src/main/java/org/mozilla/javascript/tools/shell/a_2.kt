package org.mozilla.javascript.tools.shell

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TreeMenuActionHandler
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.mbrowser.R
import cn.wellalix.widget.listview.ListItem

/**
 * Row tap of a data card's variable list (kind 5): opens the variable's tool menu at the last
 * touch point; TreeMenuActionHandler kind 5 runs the chosen entry.
 */
class a_2(val target: Any?, val kind: Int) : (View, Int) -> Any? {
    override fun invoke(view: View, position: Int): Any? {
        when (kind) {
            5 -> {
                val card = target as KrCardData
                val item = card.dataList[position]
                val tools = arrayListOf(
                    App.getString2(R.string.字重名),
                    App.getString2(R.string.值调用功能),
                    "值:源操作"
                )
                val items = ArrayList<ListItem>()
                for (t in tools) items.add(ListItem(t))
                App.withActivity(ListCardBuilder(items, 0, card.downX, card.downY, TreeMenuActionHandler(tools, item, card, position, 5))::invoke)
            }
        }
        return Unit
    }
}

/*
 * Adds a title and variable-name pair to the editor's input list as EON text under 标题 and 变量名, but
 * only when both Strings are non-empty; otherwise it shows a toast instead.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem

class TitleVarItemAdder(
    val editor: SearchInputCard
) : (Any?, Any?) -> Any? {
    override fun invoke(obj1: Any?, obj2: Any?): Any? {
        val title = obj1 as String
        val varName = obj2 as String
        if (title.length > 0 && varName.length > 0) {
            val node = EON()
            node.put("标题", title)
            node.put("变量名", varName)
            editor.mInputVf.listView.add(EdListItem(3, node.toString(true)))
        } else App.toast(App.getString(R.string.值不可为空))
        return Unit
    }

}

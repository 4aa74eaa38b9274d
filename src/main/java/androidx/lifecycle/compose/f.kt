package androidx.lifecycle.compose

import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard
import cn.obsavan.mbrowser.R
import functions.BiFunction

/**
 * Shared callback; [kind] picks the branch. Kind 1: the edit dialog of a search card's input row
 * returns the title and variable name, which are written back into the row's EON text (the edit
 * counterpart of TitleVarItemAdder).
 */
class f(
    val index: Int,
    val kind: Int,
    val data: Any?,
    val item: Any?,
    val view: Any?
) : BiFunction<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            else -> {
                val en = data as EON
                val row = item as EdListItem
                val card = view as SearchInputCard
                val title = p1 as String
                val varName = p2 as String
                if (title.isNotEmpty() && varName.isNotEmpty()) {
                    en.put("标题", title)
                    en.put("变量名", varName)
                    row.name = en.toString(true)
                    card.mInputVf.listView.re(index)
                } else App.toast(App.getString(R.string.值不可为空))
            }
        }
        return Unit
    }
}

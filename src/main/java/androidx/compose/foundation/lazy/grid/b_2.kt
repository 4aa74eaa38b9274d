package androidx.compose.foundation.lazy.grid

import android.view.ViewGroup
import app.jian.dialog.ListEditDialog
import app.ui.IndexedCallbackDispatcher
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.extend.studio.mk._theme.menu.QvListView
import cn.obsavan.page.ivue.listview.treelist.TreeFileList

/**
 * Callback bound to two captured values; [selector] picks the body. Selectors 4 and 11 run with no
 * argument, the others take one.
 */
class b_2(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val selector: Int) :
    Function1<Any?, Unit>, Function0<Unit> {

    override fun invoke(p1: Any?) {
        when (selector) {
            // Colour picker opened at the given colour; the chosen colour goes to the callback.
            2 -> IndexedCallbackDispatcher(first as Int, second, 7).invoke(p1)
            // The typed text becomes the row's value.
            3 -> {
                val list = first as EdListView
                val index = second as Int
                list.getItemAt(index).value = p1 as String
                list.re(index)
            }
            // The deleted file's row leaves the tree, with its open children.
            8 -> {
                val tree = first as TreeFileList
                val index = second as Int
                if (tree.list[index].isOpen) tree.collapseItem(index)
                tree.list.removeAt(index)
                tree.adapter?.notifyDataSetChanged()
            }
            // Delete confirmation: choice 0 removes the item.
            9 -> {
                if (p1 as Int == 0) {
                    val dialog = first as ListEditDialog
                    dialog.list.removeAt(second as Int)
                    dialog.re()
                }
            }
            else -> invoke()
        }
    }

    override fun invoke() {
        when (selector) {
            // Redraws the menu list after an item changed.
            4 -> (first as QvListView).re()
            // Removes the parameter at the position together with the separator before it.
            11 -> {
                val group = first as ViewGroup
                val index = second as Int
                group.removeViewAt(index)
                group.removeViewAt(index - 1)
            }
        }
    }
}

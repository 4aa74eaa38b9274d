package androidx.compose.runtime.snapshots

import app.editor.condition.JianTagGroup
import app.files.CommonUtils
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard
import cn.obsavan.page.extend.PageInfoView
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.nr19.jian.token.Node
import functions.ValueCallback2

/**
 * Callback bound to a view and a list position; [selector] picks what it does with the value it
 * receives.
 */
class e(@JvmField val target: Any?, @JvmField val index: Int, @JvmField val selector: Int) : ValueCallback2<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (selector) {
            // Delete confirmation of an input row: choice 0 removes the row.
            1 -> {
                if (p1 as Int == 0) {
                    (target as SearchInputCard).mInputVf.listView.removeAt(index)
                }
            }
            // "复制" confirmation of a page info row: choice 0 copies the row's text.
            2 -> {
                if (p1 as Int == 0) {
                    val item = (target as PageInfoView).lv.getItem(index)
                    if (item != null) CommonUtils.copyToClipboard(item.msg)
                }
            }
            // After a rename the row is redrawn.
            4 -> (target as TreeFileList).adapter?.notifyItemChanged(index)
            // The node picked in the popup is added at the position.
            else -> {
                val tag = target as JianTagGroup
                tag.createNodeView(p1 as Node, index)
                tag.postUpdate()
            }
        }
    }
}

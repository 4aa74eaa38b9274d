/*
 * Holds one deferred action whose branch in invoke is chosen by kind. The first constructor fixes
 * kind to 1, which copies the text of a referenced EON into a list item and refreshes that row.
 * The second constructor takes kind from the caller; 0 does nothing, and any other value reopens a
 * page's stack of URLs and then selects a page. The fields are stored as Any and cast inside
 * invoke, so the objects passed must match the kind, or the cast throws ClassCastException.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import studio.lantafen.DataCardView
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.WpDataItem
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import app.studio.DispatchAction
import kotlin.jvm.internal.Ref
import app.fragment2.PageFragment
import app.action2.UrlRouter

/** 延迟执行的操作，按 kind 选择要执行的分支 */
class DeferredTagAction : () -> Any {

    val kind: Int
    val index: Int
    val first: Any
    val second: Any
    val third: Any

    constructor(item: EdListItem, ref: Ref.ObjectRef<EON>, listView: DataCardView, index: Int) {
        this.kind = 1
        this.first = item
        this.second = ref
        this.third = listView
        this.index = index
    }

    /**
     * For a kind other than 0 or 1, first must be a PageFragment, second a list of OItem and third
     * a WpDataItem.
     */
    constructor(first: Any, second: List<*>, index: Int, third: Any, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.index = index
        this.third = third
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any = when(kind) {
        0 -> {
            // kind 0: nothing constructs it; QvBiaoQianKuai.selectTag isn't in the tree
            Unit
        }
        1 -> {
            val item = first as EdListItem
            val ref = second as Ref.ObjectRef<EON>
            val listView = third as DataCardView
            // ref.element is read when invoke runs, so whatever was last assigned to the ref is
            // what gets stored.
            item.value = ref.element.toString()
            listView.listView.re(index)
            Unit
        }
        else -> {
            val page = first as PageFragment
            val openStack = second as List<OItem>
            val d = third as WpDataItem
            var cpage = -1
            // The saved position d.curp is reused only when index equals d.cur; otherwise -1 stays
            // and the last page is chosen below.
            if (index == d.cur) {
                cpage = d.curp
            }

            // When the page is not ready, nothing is reopened and the selection is left unchanged.
            if (page.isReady()) {
                page.pageViewPager.enableAnim = false
                openStack.forEach {
                    // Entries whose v starts with "qm:/data" are skipped.
                    if(it.v.startsWith("qm:/data")) return@forEach
                    UrlRouter.openUrl(
                        it.v,
                        "",
                        false,
                        DispatchAction(it, page, 4)
                    )
                }
                page.overridePage = null
                page.pageViewPager.enableAnim = true
                // Example: with 3 pages, -1 becomes 2 and a saved 5 is clamped to 2; with no
                // pages, -1 is passed to selectPage.
                if (cpage == -1) {
                    cpage = page.adapter.pages.size - 1
                } else if (page.adapter.pages.size <= cpage) {
                    cpage = page.adapter.pages.size - 1
                }
                page.selectPage(cpage, false)
            }
            Unit
        }
    }
}

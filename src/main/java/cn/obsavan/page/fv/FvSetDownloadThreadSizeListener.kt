/*
 * Callback for choosing a download thread count: it stores i under downloadThreadSize, shows the
 * same number as the item's value, then calls listView.re with position.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.ConfStore
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class FvSetDownloadThreadSizeListener(
  private val item: EdListItem,
  private val listView: EdListView,
  private val position: Int
) : (Int) -> Unit {

  override fun invoke(i: Int) {
    ConfStore.putInt(i, "downloadThreadSize")
    item.value = i.toString()
    listView.re(position)
  }

}

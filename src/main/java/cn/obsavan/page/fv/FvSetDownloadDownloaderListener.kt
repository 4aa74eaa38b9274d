/*
 * Callback for choosing a downloader type: it stores index i under downloaderType, sets the item's
 * value to entry i of page.ds cast to String, then calls listView.re with position.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.page.extend.DownloadSettingView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

internal class FvSetDownloadDownloaderListener(
  private val item: EdListItem,
  private val page: DownloadSettingView,
  private val listView: EdListView,
  private val position: Int
) : (Int) -> Unit {

  override fun invoke(i: Int) {
    ConfStore.putInt(i, "downloaderType")
    item.value = page.ds[i] as String
    listView.re(position)
  }
}

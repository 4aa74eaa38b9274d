/*
 * Acts as a one-argument callback with three behaviours chosen by kind. Kind 0 builds and shows a
 * three-button AlertDialog from stored strings and reports the pressed button as an index. Kind 1
 * receives such an index and, for 0, deletes history rows in a time window, optionally filtered by
 * url. Any other kind opens a popup menu for a WebDebugView resource entry. The first constructor
 * always sets kind 1, the second takes kind as given, and each branch casts the untyped fields
 * back to what was stored.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.page.extend.HistoryListView
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.u.view.list.list_ed.EdListView
import functions.ValueCallback2
import java.io.Serializable
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import app.ui2.ResMenuListener
import app.ui2.WebDebugView
import app.dialog.PopupManager

class HistoryClearDialog : ValueCallback2<Any, Unit> {
  val keyword: Any?
  val dialog: Any?
  val selection: Any?
  val historyItem: Any?
  val checkBox: Any?
  val callback: Any?
  val kind: Int

  constructor(
      dialog: Dialog,
      selection: Ref.IntRef,
      historyItem: HistorySql,
      checkBox: CompoundButton,
      keyword: String,
      callback: HistoryListView
  ) {
    this.dialog = dialog
    this.selection = selection
    this.historyItem = historyItem
    this.checkBox = checkBox
    this.keyword = keyword
    this.callback = callback
    this.kind = 1
  }

  constructor(
      url: Any?,
      options: Serializable?,
      value: Any?,
      position: Any?,
      accessibilityService: Any?,
      showHoverPopup: Any?,
      kind: Int
  ) {
    keyword = url
    dialog = options
    selection = value
    historyItem = position
    checkBox = accessibilityService
    callback = showHoverPopup
    this.kind = kind
  }

  /**
   * What t must be depends on kind: an activity for kind 0 and for the popup branch, a button
   * index for kind 1.
   */
  override fun invoke(t: Any) {
    when (kind) {
      0 -> {
        val title = keyword as String
        val message = dialog as String
        val positiveText = selection as String
        val negativeText = historyItem as String
        val neutralText = checkBox as String
        val listener = callback as ValueCallback2<Any?, Any?>
        val activity = t as AppCompatActivity

        val dialog = AlertDialog.Builder(activity)
        if (title.isNotEmpty()) {
          dialog.setTitle(title)
        }
        dialog.setMessage(message)
        // The listener gets 0 for the positive button, 1 for the negative and 2 for the neutral
        // one.
        dialog.setPositiveButton(positiveText) { _, _ -> listener(0) }
        dialog.setNegativeButton(negativeText) { _, _ -> listener(1) }
        dialog.setNeutralButton(neutralText) { _, _ -> listener(2) }
        dialog.show()
      }

      1 -> {
        val window = dialog as Dialog
        val value = selection as Ref.IntRef
        val args = historyItem as HistorySql
        val dialog = checkBox as CompoundButton
        val url = keyword as String
        val view = callback as HistoryListView

        val index = t as Int
        // Only index 0 closes the dialog and deletes anything; any other index does nothing.
        if (index == 0) {
          window.dismiss()
          val start: Long
          val end: Long
          // selection.element picks the window: 0 means all history, -1 the local day of the
          // record, and any other value a half-width in milliseconds around the record's time.
          when (value.element) {
            0 -> {
              start = 0
              end = 0
            }

            -1 -> {
              // The whole local day of the selected record
              val day = 86400000L
              // For example, with time 100,000,000 and rawOffset 28,800,000, the local floor is
              // 86,400,000, so start is 57,600,000 and end is 143,999,999.
              val today = (args.time + TimeZone.getDefault().rawOffset) / day * day - TimeZone.getDefault().rawOffset
              // end is one millisecond before the next local day starts.
              val tomorrow = day + today - 1
              start = today
              end = tomorrow
            }

            else -> {
              // For example, element 3,600,000 selects rows strictly within an hour either side of
              // the record's time.
              start = args.time - value.element
              end = args.time + value.element
            }
          }

          dialog.isChecked
          val result =
              if (start == 0.toLong()) {
                // A start of 0 loads every row with no time condition; in both queries only id and
                // url are loaded.
                LitePal.select("id", "url").find(HistorySql::class.java)
              } else {
                LitePal.select("id", "url")
                    .where("time > $start and time < $end")
                    .find(HistorySql::class.java)
              }
          for (item in result) {
            // When checked, only rows whose url contains keyword are deleted; otherwise every row
            // in the window is.
            if (dialog.isChecked) {
              if (item.url.contains(url)) {
                item.delete()
              }
            } else {
              item.delete()
            }
          }

          view.search("")
        }
      }

      else -> {
        val listView = keyword as EdListView
        val itemCount = dialog as Ref.IntRef
        val anchorList = selection as ListView
        val anchorView = historyItem as View
        val entry = checkBox as WebDebugView.ResItemData
        val panel = callback as WebDebugView
        val activity = t as AppCompatActivity

        val popup = PopupManager(activity)
        val width = DisplayUtils.dpToPx(190)
        // Height grows by 45 dp per menu item plus 3 px, so 4 items give 180 dp plus 3 px.
        val height = DisplayUtils.dpToPx(itemCount.element * 45) + 3
        val downX = anchorList.downX
        popup.showPopup(listView, width, height, downX, DisplayUtils.getScreenY(anchorView))

        val url = entry.url
        var path = entry.url
        // The query part is cut off before the last path segment is taken as the display name,
        // with entry.name2 used when that comes back null; the full url, query included, still
        // goes to the menu listener.
        if (path.contains("?")) {
          path = StringUtils.substringBefore(path, "?")!!
        }
        val name = StringUtils.substringAfterLast(path, "/") ?: entry.name2
        val nAdapter = listView.nAdapter
        // The item click listener is only attached when the list has an adapter.
        if (nAdapter != null) {
          nAdapter.setOnItemClickListener(ResMenuListener(listView, name, url, panel, entry, anchorList, popup))
        }
      }
    }
  }
}

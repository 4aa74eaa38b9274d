/*
 * Routes callbacks from list adapters, media playback, image loading and DLNA device search into
 * one class, the Dispatcher. The constructor's target object and integer type decide what each
 * callback does. Most list-click branches follow the same path: look up the tapped item, build
 * ListItem menu entries with CommonHelpers, and show a ListCardBuilder popup at the touch point
 * through App.withActivity. A chosen entry is then handled by a separate callback object, which
 * gets the same option list so it can match the choice. The type number matters only in
 * onItemClick; every other method always casts target to one fixed class.
 */
package app.dispatch

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import app.text.CommonHelpers
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.dkplayer.view.PlayList
import cn.obsavan.extend.studio.coder.ETextCodeEditView
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard
import cn.obsavan.extend.studio.mk._layout.TabMainBan.EditItemAction
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor
import cn.obsavan.extend.studio.mk._layout.gundong.MenuClickHandler
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.extend.studio.mk._list.LieBiao.ListImageAdapter
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.StringUtilsKt
import codeinput.CodeInputDialog
import cast.DeviceRegistry
import cast.DlnaCastFragment
import com.blankj.utilcode.util.ClipboardUtils
import app.files.ViewHelper
import org.fourthline.cling.model.meta.Device
import com.bumptech.glide.load.model.Headers
import textinput.TextInputDialog

/**
 * One object serves many single-method interfaces. Where several share a method name (n),
 * `type` picks the branch, and `target` is cast to whatever that
 * branch needs. A mismatched pair fails with ClassCastException.
 */
class Dispatcher(@JvmField val target: Any?, @JvmField val type: Int) : SimpleBasePlayer.PositionSupplier,
    com.chad.library.adapter.base.listener.OnItemClickListener, Headers, com.chad.library.adapter.base.listener.OnLoadMoreListener,
    com.chad.library.adapter.base.listener.OnItemLongClickListener, DeviceRegistry.SearchCallback {

  /**
   * The adapter's headers are cast to the map type without being checked, so a null value is
   * returned as null.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getHeaders(): Map<String, String>? {
    return (target as ListImageAdapter).headers as Map<String, String>?
  }

  /**
   * Stores the pressed row's screen Y on the tree list before invoking its listener with true as
   * the first argument, so the listener can read the new downY. Nothing is invoked when the row at
   * that position is null.
   */
  override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
    val treeList = target as TreeList
    treeList.downY = ViewHelper.getScreenY(view)!!
    val item = treeList.list[position]
    if (item != null) {
      treeList.clickListener?.invoke(true, item, position)
    }
    // Returning false leaves the long press unconsumed.
    return false
  }

  override fun onLoadMore() {
    // The cast fails unless target is a QvPuTongLieBiao.
    val liebiao = target as QvPuTongLieBiao
    // In button mode, nothing is loaded here. loadMoreEnd(true) is called and the method returns.
    if (liebiao.btnMode) {
      liebiao.dataAdapter.loadMoreModule.loadMoreEnd(true)
      return
    }
    // When no load is running and loadNext returns false, loadMoreEnd is called with whether at most one
    // page has been loaded.
    if (!liebiao.isLoading && !liebiao.loadNext()) {
      // For example, curPageSize 1 gives loadMoreEnd(true) and curPageSize 3 gives
      // loadMoreEnd(false).
      liebiao.dataAdapter.loadMoreModule.loadMoreEnd(liebiao.curPageSize <= 1)
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    when (type) {
      6 -> {
        val dialog = target as CodeInputDialog
        // selectionStart is read before setText, because replacing the whole text moves the
        // cursor. The caret then goes to the saved start plus the inserted length. With start 4
        // and name "abc", it ends at 7. A null item inserts "" and the caret stays at 4.
        val selectionStart = dialog.editText.selectionStart
        val editText = dialog.editText
        val text = dialog.editText.text.toString()
        val name = dialog.listView.getItem(position)?.name ?: ""
        editText.setText(StringUtilsKt.insertBetween(dialog.editText.selectionStart,
          dialog.editText.selectionEnd, text, name))
        val inserted = dialog.listView.getItem(position)?.name ?: ""
        dialog.editText.setSelection(inserted.length + selectionStart)
      }
      7 -> {
        // Same insertion as type 6, but on a TextInputDialog.
        val dialog = target as TextInputDialog
        val selectionStart = dialog.editText.selectionStart
        val editText = dialog.editText
        val text = dialog.editText.text.toString()
        val name = dialog.listView.getItem(position)?.name ?: ""
        editText.setText(StringUtilsKt.insertBetween(dialog.editText.selectionStart,
          dialog.editText.selectionEnd, text, name))
        val inserted = dialog.listView.getItem(position)?.name ?: ""
        dialog.editText.setSelection(inserted.length + selectionStart)
      }
      8 -> {
        val card = target as ElementCard
        // A null item shows no menu. Otherwise a two-entry popup opens at the list's recorded
        // downX and the row's screen Y.
        val item = card.mChildView.listView.getItemAt(position)
        if (item != null) {
          val list = ArrayList<String>()
          list.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
          val downX = card.mChildView.listView.downX
          val clickY = ViewHelper.getScreenY(view)!!
          // The callback holds the same option list, so the chosen index can be mapped back to its
          // label.
          val callback = EditItemAction(list, card, item, position, 0)
          val menuItems = ArrayList<ListItem>()
          for (option in list) {
            CommonHelpers.addListItem(option, menuItems)
          }
          App.withActivity { ListCardBuilder(menuItems, 0, downX, clickY, callback)(this) }
        }
      }
      9 -> {
        // Same popup pattern as type 8, but with a different option pair and a MenuClickHandler
        // that also gets the row view.
        val card = target as ScrollLayoutEditor
        val item = card.mChildView.listView.getItemAt(position)
        if (item != null) {
          val list = ArrayList<String>()
          list.addAll(listOf(App.getString2(R.string.切换), App.getString2(R.string.删除)))
          val downX = card.mChildView.listView.downX
          val clickY = ViewHelper.getScreenY(view)!!
          val callback = MenuClickHandler(list, card, view, item, position)
          val menuItems = ArrayList<ListItem>()
          for (option in list) {
            CommonHelpers.addListItem(option, menuItems)
          }
          App.withActivity { ListCardBuilder(menuItems, 0, downX, clickY, callback)(this) }
        }
      }
      10 -> {
        val card = target as SearchInputCard
        // The item comes from the card's mBtnVf list, and SearchItemActionHandler handles the
        // choice.
        val item = card.mBtnVf.listView.getItemAt(position)
        if (item != null) {
          val list = ArrayList<String>()
          list.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
          val downX = card.mBtnVf.listView.downX
          val clickY = ViewHelper.getScreenY(view)!!
          val handler = SearchItemActionHandler(position, 0, list, card, item)
          val menuItems = ArrayList<ListItem>()
          for (option in list) {
            CommonHelpers.addListItem(option, menuItems)
          }
          App.withActivity { ListCardBuilder(menuItems, 0, downX, clickY, handler)(this) }
        }
      }
      13 -> {
        val listView = target as ListView
        val item = listView.getItem(position)
        if (item != null) {
          val downX = listView.downX
          // This branch takes its Y from DisplayUtils instead of ViewHelper, and the popup offers
          // one entry.
          val viewY = DisplayUtils.getScreenY(view)
          val callback = TaskLambda(listView, position, 10, item)
          val options = arrayOf("\u5220\u9664")
          val menuItems = ArrayList<ListItem>()
          CommonHelpers.addListItem(options[0], menuItems)
          App.withActivity { ListCardBuilder(menuItems, 0, downX, viewY, callback)(this) }
        }
      }
      17 -> {
        // Any three-argument function fits this branch. It receives the adapter, the row view and
        // the position.
        val listener = target as (Any?, Any?, Any?) -> Any?
        listener.invoke(adapter, view, position)
      }
      18 -> {
        (target as PlayList).onItemClickListener?.invoke(position)
      }
      else -> {
        val editView = target as ETextCodeEditView
        // The `!!` requires a non-null key at every position.
        val item = editView.keyListView.getItem(position)!!
        if (item.name == "End") {
          // move the cursor to the end of the current line
          val text = editView.editText.text.toString()
          // For example, with text "ab\ncd" and the caret at 1, indexOf returns 2 and the caret
          // moves to 2. With the caret at 4 there is no later newline, so it moves to the length,
          // 5.
          val lineEnd = text.indexOf("\n", editView.editText.selectionStart)
          val cursor = if (lineEnd == -1) text.length else lineEnd
          editView.editText.setSelection(cursor)
        } else if (item.name == "Tab") {
          // Four spaces are inserted at the caret. Any selected text is kept, not replaced.
          editView.editText.text.insert(editView.editText.selectionStart, "    ")
        } else if (item.name == "\u7c98\u8d34") {
          // This key inserts the current clipboard text at the caret.
          editView.editText.text.insert(editView.editText.selectionStart, ClipboardUtils.getText())
        } else {
          val name = item.name
          if (name == App.getContext().getString(R.string.插入调用)) {
            val clickX = ViewHelper.getScreenX(view)
            val clickY = ViewHelper.getScreenY(view)
            val list = ArrayList<String>()
            list.add(App.getString2(R.string.功能))
            // The first option is always listed. The second is added only when variableEnabled is
            // true.
            if (editView.variableEnabled) {
              list.add(App.getString2(R.string.变量))
            }
            val x: Float = clickX!!
            val y: Float = clickY!!
            // DispatchFunction gets type 13 and the nullable click coordinates. The popup itself
            // uses the asserted non-null x and y.
            val callback = DispatchFunction(editView, 13, clickX, clickY)
            val options = list.toTypedArray()
            val menuItems = ArrayList<ListItem>()
            var index = 0
            while (index < options.size) {
              CommonHelpers.addListItem(options[index], menuItems)
              index++
            }
            App.withActivity { ListCardBuilder(menuItems, 0, x, y, callback)(this) }
          } else {
            // Any other key inserts its own name literally at the caret.
            editView.editText.text.insert(editView.editText.selectionStart, item.name)
          }
        }
      }
    }
  }

  override fun onDeviceSearchFinished() {
    val page = target as DlnaCastFragment
    // The control point (the device registry) is fetched only once.
    if (page.controlPoint == null) {
      page.controlPoint = DeviceRegistry.get(page.ctx)
    }
    // The device count is read from the shared registry each time, not from the stored
    // controlPoint.
    val size = DeviceRegistry.get(page.ctx).devices.size
    if (size == 0) {
      // keep searching while the search started less than a second ago
      if (page.lastRefreshTime + 1000 > System.currentTimeMillis()) {
        page.refreshDevices()
        return
      }
      App.toast("\u6ca1\u6709\u53d1\u73b0\u8bbe\u5907")
    } else {
      App.toast("\u5171\u53d1\u73b0" + size
        + "\u4e2a\u8bbe\u5907\uff0c\u70b9\u51fb\u8bbe\u5907\u540d\u9009\u62e9\u6295\u5c4f\u8bbe\u5907\u3002")
      // The first device found is selected automatically. pusher must already exist, or `!!`
      // throws.
      page.device = DeviceRegistry.get(page.ctx).devices[0]
      val controller = page.pusher!!
      val device = page.device
      controller.controlPoint = page.controlPoint
      controller.device = device!!
      page.deviceName.text = device.details.friendlyName
    }
    // On both the no-device path and the found-device path, the progress view is hidden and the
    // refresh button is shown again.
    page.root.findViewById<View>(R.id.refreshdeviceing).visibility = View.GONE
    page.root.findViewById<View>(R.id.refreshdevice).visibility = View.VISIBLE
  }

  /**
   * Reports the player's buffered position as this position supplier's value.
   */
  override fun get(): Long {
    return (target as Player).bufferedPosition
  }
}

package app.dispatch

import android.os.Bundle
import android.view.View
import androidx.arch.core.util.Function
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.composer.RememberManager
import androidx.compose.runtime.composer.linkbuffer.SlotTableEditor
import androidx.compose.runtime.composer.linkbuffer.SlotTableKt
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import app.text.CommonHelpers
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.ListItemMenuCallback
import cn.obsavan.dkplayer.view.PlayList
import cn.obsavan.extend.studio.coder.ETextCodeEditView
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementMenuCallback
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollCard
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollMenuCallback
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchCard
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.extend.studio.mk._list.LieBiao.ListData
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.EditTextUtils
import codeinput.CodeInputDialog
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.util.ListenerSet
import dlna.CastPage
import dlna.DlnaManager
import helper.ClipboardHelper
import app.files.ViewHelper
import org.apache.commons.codec.language.bm.Rule
import org.apache.commons.io.FileUtils
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.function.IOSupplier
import org.apache.commons.io.function.IOTriConsumer
import org.apache.commons.io.function.IOTriFunction
import org.apache.commons.io.input.UncheckedBufferedReader
import org.apache.commons.io.output.UncheckedFilterOutputStream
import org.apache.commons.io.output.UncheckedFilterWriter
import org.apache.commons.lang3.Functions
import org.apache.commons.lang3.reflect.TypeUtils
import org.apache.commons.lang3.reflect.Typed
import org.fourthline.cling.model.meta.Device
import provider.ViewTarget
import textinput.TextInputDialog
import java.io.File
import java.lang.reflect.Type

/**
 * One object serves many single-method interfaces. Where several share a method name (accept,
 * apply, invoke, n, supplyValue), `type` picks the branch, and `target` is cast to whatever that
 * branch needs. A mismatched pair fails with ClassCastException.
 */
class Dispatcher(@JvmField val target: Any?, @JvmField val type: Int) : Function<Any?, Any?>,
    CallbackToFutureAdapter.Resolver<Any?>, SlotTableEditor.VisitSlotsInRememberOrderCallback, DoubleFunction,
    InputConnectionCompat.OnCommitContentListener, SimpleBasePlayer.PositionSupplier,
    com.chad.library.adapter.base.d.c_2, ViewTarget, com.chad.library.adapter.base.d.e, ListenerSet.Event<Any?>,
    com.chad.library.adapter.base.d.d_2, Rule.RPattern, IOSupplier<Any?>, IOTriFunction<Any?, Any?, Any?, Any?>,
    IOFunction<Any?, Any?>, IOTriConsumer<Any?, Any?, Any?>, Functions.FailableSupplier<Any?, Throwable>, Typed<Any?> {

  override fun getMap(): Map<*, *> {
    return (target as ListData).values
  }

  override fun accept(t: Any?, u: Any?, v: Any?) {
    when (type) {
      // Only type 26 writes a byte range. Every other type is treated as a Writer writing a String
      // range.
      26 -> UncheckedFilterOutputStream.e(target as UncheckedFilterOutputStream, t as ByteArray, u as Int, v as Int)
      else -> UncheckedFilterWriter.e(target as UncheckedFilterWriter, t as String, u as Int, v as Int)
    }
  }

  override fun apply(input: Any?): Any? {
    return when (type) {
      // Only type 0 goes to the camera provider. Every other type appends the input as a Char.
      0 -> ProcessCameraProvider.Companion.a(target as FunctionDispatcher, input)
      else -> (target as Appendable).append(input as Char)
    }
  }

  override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
    return LiveDataObservable.c(target as LiveDataObservable<*>, completer)
  }

  override fun e(adapter: com.chad.library.adapter.base.d<*, *>, view: View, position: Int): Boolean {
    val treeList = target as TreeList
    // The click Y is stored before the listener runs. It throws if no click position is available.
    treeList.downY = ViewHelper.getClickY(view)!!
    val item = treeList.items[position]
    // Null items are skipped silently, and the listener always receives true as its first
    // argument.
    if (item != null) {
      treeList.itemListener?.invoke(true, item, position)
    }
    return false
  }

  override fun f() {
    val liebiao = target as QvPuTongLieBiao
    // In button mode, nothing is loaded here. n(true) is called and the method returns.
    if (liebiao.按钮模式) {
      liebiao.dataAdapter.n(true)
      return
    }
    // When no load is running and loadNext returns false, n is called with whether at most one
    // page has been loaded.
    if (!liebiao.isLoading && !liebiao.loadNext()) {
      liebiao.dataAdapter.n(liebiao.curPageSize <= 1)
    }
  }

  // Value for IOSupplier / FailableSupplier; their get() shares its signature with the Long get() below.
  fun supplyValue(): Any? {
    return when (type) {
      // Only type 23 reads from a File. All other types call the wrapped callable, which may
      // throw.
      23 -> FileUtils.j(target as File)
      else -> (target as Functions.FailableCallable<*, *>).call()
    }
  }

  override fun getType(): Type {
    return TypeUtils.c(target as Type)
  }

  @Suppress("UNCHECKED_CAST")
  override fun invoke(listener: Any?) {
    when (type) {
      // Types 14 and 15 forward track parameters and cues. Any other type is treated as a
      // DeviceInfo change.
      14 -> {
        val parameters = target as t8.d.c_2
        (listener as com.google.android.exoplayer2.Player.Listener).onTrackSelectionParametersChanged(parameters)
      }
      15 -> {
        val cues = target as List<Cue>
        (listener as com.google.android.exoplayer2.Player.Listener).onCues(cues)
      }
      else -> {
        val deviceInfo = target as DeviceInfo
        (listener as com.google.android.exoplayer2.Player.Listener).onDeviceInfoChanged(deviceInfo)
      }
    }
  }

  override fun isMatch(input: CharSequence): Boolean {
    return Rule.k(input, target as String)
  }

  @Suppress("UNCHECKED_CAST")
  override fun n(adapter: com.chad.library.adapter.base.d<*, *>, view: View, position: Int) {
    // Types 6 to 18 are matched explicitly. Any other type is handled as the code editor's key
    // bar.
    when (type) {
      6 -> {
        val dialog = target as CodeInputDialog
        // The selection start is read before setText, which replaces the whole text. It is later
        // used to put the cursor right after the inserted name.
        val selectionStart = dialog.editText.selectionStart
        val editText = dialog.editText
        val text = dialog.editText.text.toString()
        val name = dialog.listView.getItem(position)?.name ?: ""
        editText.setText(EditTextUtils.replaceRange(dialog.editText.selectionStart,
          dialog.editText.selectionEnd, text, name))
        val inserted = dialog.listView.getItem(position)?.name ?: ""
        // For example, with selectionStart 5 and name "abc", the cursor ends at 8. A missing item
        // inserts "" and leaves the cursor at the old start.
        dialog.editText.setSelection(inserted.length + selectionStart)
      }
      7 -> {
        val dialog = target as TextInputDialog
        val selectionStart = dialog.editText.selectionStart
        val editText = dialog.editText
        val text = dialog.editText.text.toString()
        val name = dialog.listView.getItem(position)?.name ?: ""
        editText.setText(EditTextUtils.replaceRange(dialog.editText.selectionStart,
          dialog.editText.selectionEnd, text, name))
        val inserted = dialog.listView.getItem(position)?.name ?: ""
        dialog.editText.setSelection(inserted.length + selectionStart)
      }
      8 -> {
        val card = target as ElementCard
        val item = card.contentView.listView.getItem(position)
        if (item != null) {
          val list = ArrayList<String>()
          list.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
          val downX = card.contentView.listView.downX
          val clickY = ViewHelper.getClickY(view)!!
          val callback = ElementMenuCallback(list, card, item, position, 0)
          val menuItems = ArrayList<ListItem>()
          for (option in list) {
            CommonHelpers.addListItem(option, menuItems)
          }
          App.withActivity(ListCardBuilder(menuItems, 0, downX, clickY, callback))
        }
      }
      9 -> {
        val card = target as ScrollCard
        val item = card.contentView.listView.getItem(position)
        if (item != null) {
          val list = ArrayList<String>()
          list.addAll(listOf(App.getString2(R.string.切换), App.getString2(R.string.删除)))
          val downX = card.contentView.listView.downX
          val clickY = ViewHelper.getClickY(view)!!
          val callback = ScrollMenuCallback(list, card, view, item, position)
          val menuItems = ArrayList<ListItem>()
          for (option in list) {
            CommonHelpers.addListItem(option, menuItems)
          }
          App.withActivity(ListCardBuilder(menuItems, 0, downX, clickY, callback))
        }
      }
      10 -> {
        val card = target as SearchCard
        val item = card.contentView.listView.getItem(position)
        if (item != null) {
          val list = ArrayList<String>()
          list.addAll(listOf(App.getString2(R.string.编辑), App.getString2(R.string.删除)))
          val downX = card.contentView.listView.downX
          val clickY = ViewHelper.getClickY(view)!!
          val handler = SearchItemActionHandler(position, 0, list, card, item)
          val menuItems = ArrayList<ListItem>()
          for (option in list) {
            CommonHelpers.addListItem(option, menuItems)
          }
          App.withActivity(ListCardBuilder(menuItems, 0, downX, clickY, handler))
        }
      }
      13 -> {
        val listView = target as ListView
        val item = listView.getItem(position)
        if (item != null) {
          val downX = listView.downX
          val viewY = DisplayUtils.getViewY(view)
          val callback = ListItemMenuCallback(listView, position, 10, item)
          // This list has a single delete option, at index 0.
          val options = arrayOf("\u5220\u9664")
          val menuItems = ArrayList<ListItem>()
          CommonHelpers.addListItem(options[0], menuItems)
          App.withActivity(ListCardBuilder(menuItems, 0, downX, viewY, callback))
        }
      }
      17 -> {
        val listener = target as (Any?, Any?, Any?) -> Any?
        listener.invoke(adapter, view, position)
      }
      18 -> {
        (target as PlayList).onItemSelected?.invoke(position)
      }
      else -> {
        val editView = target as ETextCodeEditView
        val item = editView.keyListView.getItem(position)!!
        if (item.name == "End") {
          // move the cursor to the end of the current line
          val text = editView.editText.text.toString()
          // The search starts at the cursor, so the cursor lands just before the next newline. For
          // "ab\ncd" with the cursor at 1, lineEnd is 2. With no newline after the cursor, it goes
          // to the text end.
          val lineEnd = text.indexOf("\n", editView.editText.selectionStart)
          val cursor = if (lineEnd == -1) text.length else lineEnd
          editView.editText.setSelection(cursor)
        } else if (item.name == "Tab") {
          // The four spaces are inserted at selectionStart. Any selected text is kept, not
          // replaced.
          editView.editText.text.insert(editView.editText.selectionStart, "    ")
        } else if (item.name == "\u7c98\u8d34") {
          editView.editText.text.insert(editView.editText.selectionStart, ClipboardHelper.getText())
        } else {
          val name = item.name
          if (name == App.getContext().getString(R.string.插入调用)) {
            val clickX = ViewHelper.getClickX(view)
            val clickY = ViewHelper.getClickY(view)
            val list = ArrayList<String>()
            list.add(App.getString2(R.string.功能))
            // The variable option is offered only when variables are enabled for this editor.
            if (editView.variableEnabled) {
              list.add(App.getString2(R.string.变量))
            }
            // These throw if the click position is unavailable. The menu is then never shown.
            val x: Float = clickX!!
            val y: Float = clickY!!
            val callback = CallbackDispatcher(editView, 13, clickX, clickY)
            val options = list.toTypedArray()
            val menuItems = ArrayList<ListItem>()
            var index = 0
            // Each pass sets index from the call's return value. Progress through options depends
            // only on that value.
            while (index < options.size) {
              index = org.apache.commons.io.file.g.j(options[index], menuItems, index, 1)
            }
            App.withActivity(ListCardBuilder(menuItems, 0, x, y, callback))
          } else {
            editView.editText.text.insert(editView.editText.selectionStart, item.name)
          }
        }
      }
    }
  }

  override fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
    return InputConnectionCompat.a(target as View, inputContentInfo, flags, opts)
  }

  fun onDeviceSearchFinished() {
    val page = target as CastPage
    // The control point is fetched only once. It stays null if the UPnP service is not available
    // yet.
    if (page.controlPoint == null) {
      val upnpService = DlnaManager.get(page.ctx).upnpService
      page.controlPoint = upnpService?.controlPoint
    }
    val size = DlnaManager.get(page.ctx).devices.size
    if (size == 0) {
      // keep searching while the search started less than a second ago
      if (page.searchStartTime + 1000 > System.currentTimeMillis()) {
        page.searchDevices()
        return
      }
      App.toast("\u6ca1\u6709\u53d1\u73b0\u8bbe\u5907")
    } else {
      App.toast("\u5171\u53d1\u73b0" + size
        + "\u4e2a\u8bbe\u5907\uff0c\u70b9\u51fb\u8bbe\u5907\u540d\u9009\u62e9\u6295\u5c4f\u8bbe\u5907\u3002")
      // The first found device becomes the current one and is handed to the controller. The user
      // can pick another by name afterwards.
      page.device = DlnaManager.get(page.ctx).devices[0] as Device<*, *, *>
      val controller = page.controller
      val device = page.device
      controller.controlPoint = page.controlPoint
      controller.device = device
      page.tt_device.text = device!!.details.friendlyName
    }
    // These two visibility changes run only when the search stops, whether or not devices were
    // found.
    page.mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.GONE
    page.mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.VISIBLE
  }

  override fun visit(index: Int, slot: Int, value: Any?): Boolean {
    return SlotTableKt.a(target as RememberManager, index, slot, value)
  }

  /**
   * The position supplied is the player's buffered position, not its playback position.
   */
  override fun get(): Long {
    return (target as Player).bufferedPosition
  }

  override fun apply(t: Any?, u: Any?, v: Any?): Any? {
    return UncheckedBufferedReader.y(target as UncheckedBufferedReader, t as CharArray, u as Int, v as Int)
  }

  override fun invoke(x: Double): Double {
    return Rgb.a(target as Rgb, x)
  }
}

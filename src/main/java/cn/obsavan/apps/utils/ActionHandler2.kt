/*
 * Runs a menu choice, passed to invoke as an Int, against one of two action sets picked by mode.
 * Mode 0 edits, picks or deletes a ListItem at position. Any other mode moves, copies, pastes or
 * deletes the attributes of one entry in a list of DataItem. The constructor fields are all typed
 * Any? and are cast inside invoke according to mode, so a caller must pass objects that match the
 * mode or the casts throw ClassCastException. A choice outside 0..2 for mode 0, or outside 0..4
 * otherwise, does nothing, and invoke always returns Unit.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import app.browser.MultiAction
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian_view.JianView
import functions.ValueCallback2
import app.list.DataItem
import app.reader.sheet.ReaderBottomSheet

class ActionHandler2(
    val position: Int,
    val item: Any?,
    val data: Any?,
    val callback: Any?,
    val container: ViewGroup,
    val mode: Int
) : ValueCallback2<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (mode) {
            0 -> {
                val item = this.item as ListItem
                val callback = this.callback as ValueCallback2<String, Unit>
                val listView = container as ListView
                val i = value as Int
                when (i) {
                    0 -> {
                        // Position 0 is treated as the fixed default entry, so editing it only
                        // shows a message and never opens the input dialog.
                        if (position == 0) {
                            DialogUtils2.showMessage(App.getString2(R.string.默认项目不可编辑))
                        } else {
                            val app = App.instance
                            val title = App.getString2(R.string.编辑)
                            val nameLabel = App.getString2(R.string.标题)
                            val msgLabel = App.getString2(R.string.标识UA)
                            val name = item.name
                            val msg = item.msg
                            val ok = App.getString2(R.string.确定)
                            val cancel = App.getString2(R.string.取消)
                            // The dialog's result goes through ActivityResultHandler, MultiAction
                            // and FiveArgInvoker, and the item and list view are captured at the
                            // start of that chain.
                            val updater = ActivityResultHandler(item, listView, 1)
                            val wrapper = MultiAction(updater, 3)
                            val resultCallback = FiveArgInvoker(wrapper)
                            App.withActivity(
                                InputDialog(title, nameLabel, name, 1, 1, msgLabel, msg, ok, cancel, null, resultCallback)
                            )
                        }
                    }
                    1 -> {
                        // The host passed as data is closed before the choice is reported, whether
                        // it is a ReaderBottomSheet or a plain Dialog; any other data leaves
                        // nothing dismissed.
                        if (data is ReaderBottomSheet) {
                            data.dismiss()
                        } else if (data is Dialog) {
                            data.dismiss()
                        }

                        // Picking the default entry at position 0 reports an empty string, and any
                        // other position reports the item's msg.
                        if (position == 0) {
                            callback.invoke("")
                        } else {
                            callback.invoke(item.msg)
                        }
                    }
                    2 -> {
                        if (position == 0) {
                            DialogUtils2.showMessage(App.getString2(R.string.默认项目不可编辑))
                        } else {
                            val app = App.instance
                            val message = App.getString2(R.string.删除确认)
                            // The delete action captures item, list view and position and is
                            // handed to ConfirmOrEditAction rather than run here.
                            val deleteAction = androidx.compose.foundation.n(item, listView, position, 2)
                            val ok = App.getString2(R.string.确定)
                            val cancel = App.getString2(R.string.取消)
                            App.withActivity(ConfirmOrEditAction(null, message, ok, cancel, deleteAction, 0))
                        }
                    }
                }
            }
            else -> {
                // In this mode the fields take other roles: item holds the list, data the entry,
                // callback the JianView and container the setup view.
                val gList = this.item as cn.obsavan.toolutils.listview.ListView
                val item = data as DataItem
                val ev = callback as JianView
                val view = container as EvrAttrSetupView

                val i = value as Int
                when (i) {
                    0 -> {
                        // Move up takes the entry out and puts it back one slot earlier, refreshes
                        // the list, then moves the matching child view to the same index so list
                        // order and view order agree; for example position 3 moves to 2, and
                        // position 0 does nothing.
                        if (position > 0) {
                            gList.list.removeAt(position)
                            val np = position - 1
                            gList.list.add(np, item)
                            gList.re()
                            // Using np as the child index relies on the parent's children being in
                            // the same order as gList.list.
                            val movedView = ev as View
                            val parent = movedView.parent
                            if (parent is ViewGroup) {
                                parent.removeView(movedView)
                                parent.addView(movedView, np)
                            }
                        }
                    }
                    1 -> {
                        // Move down mirrors move up, and the last entry stays in place: with 5
                        // entries position 4 does nothing and position 2 moves to 3.
                        if (position < gList.list.size - 1) {
                            gList.list.removeAt(position)
                            val np = position + 1
                            gList.list.add(np, item)
                            gList.re()
                            val movedView = ev as View
                            val parent = movedView.parent
                            if (parent is ViewGroup) {
                                parent.removeView(movedView)
                                parent.addView(movedView, np)
                            }
                        }
                    }
                    2 -> {
                        // Copy replaces the whole copy map with this entry's attributes except the
                        // one whose key is 标识, so that key is never pasted onto another view.
                        view.copyattr.clear()
                        ev.ev.attrs.forEach {
                            if (it.key != "标识") {
                                // The !! throws NullPointerException if any copied attribute value
                                // is null.
                                view.copyattr[it.key] = it.value!!
                            }
                        }
                    }
                    3 -> {
                        // Paste applies each attribute to the view first and records it in attrs
                        // only when setPar does not throw, so attrs gets only the values the view
                        // accepted.
                        view.copyattr.forEach {
                            try {
                                ev.setPar(it.key, it.value)
                                ev.ev.attrs[it.key] = it.value
                            } catch (e: Exception) {
                                // attributes the view rejects are skipped
                            }
                        }
                    }
                    4 -> {
                        // Deletion is only requested here: the confirm dialog gets an action built
                        // from the view, the list and the position.
                        DialogUtils.showConfirm(
                            App.getString2(R.string.删除确认),
                            androidx.compose.foundation.lazy.j_2(ev, gList, position, 10)
                        )
                    }
                }
            }
        }
        return Unit
    }
}

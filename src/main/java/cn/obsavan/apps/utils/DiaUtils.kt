/*
 * Collects one-call helpers for text dialogs, input prompts, radio and multi-choice pickers, and
 * result messages. Every dialog helper ends by handing an action object or block to
 * App.withActivity, which runs it against an activity. Most helpers only fill in defaults and
 * reorder or narrow arguments before delegating. Confirm, toast and titled variants funnel into
 * showTextDialog, input variants into showInputDialog, and radio variants into
 * showMiniRadioDialog. Adapters such as JumpInputCallback and NumberInputCallback reshape the
 * entered text before the caller sees it. The object keeps no state between calls.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import com.blankj.utilcode.util.StringUtils
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

object DiaUtils {
    fun showConfirmDialog(text: String, callback: (Int) -> Unit) {
        showTextDialog(null, text, App.getString(R.string.确定), App.getString(R.string.取消), callback)
    }

    fun showDeleteConfirmDialog(callback: (Int) -> Unit) {
        showTextDialog(null, App.getString(R.string.删除确认), App.getString(R.string.确定), App.getString(R.string.取消), callback)
    }

    fun showHtmlDialog(title: String?, text: String, listener: (Int) -> Unit) {
        App.withActivity(HtmlDialogAction(title, text, "确定", null, listener))
    }

    fun showInputDialog(title: String?, text: String?, td0: String?, td1: String?,
                        td2: String?, btn0: String?, btn1: String?, inputType: Int,
                        listener: (String, String) -> Unit) {
        // td1 is passed ahead of inputType, td0 and td2 in the constructor, so the order differs
        // from this signature. The five-value result is cut down to its first two texts, dropping
        // the last three values.
        App.withActivity(InputDialogLambda(title, text, td1, inputType, td0, td2, null, null, null, null, btn0, btn1, null) { text0, text1, _, _, _ -> listener.invoke(text0, text1) })
    }

    fun showInputDialogDefault(title: String?, text: String?, td0: String?, td1: String?,
                               td2: String?, btn0: String?, btn1: String?, listener: (String, String) -> Unit) {
        showInputDialog(title, text, td0, td1, td2, btn0, btn1, 1, listener)
    }

    fun showExportDataInputDialog(title: String?, text: String?, td0: String?, td1: String?,
                                  td2: String?, btn0: String?, btn1: String?,
                                  q: (String, String, Boolean) -> Unit) {
        // Unlike showInputDialog, this keeps the fifth callback value and forwards it as
        // isChecked. A label string also fills the last constructor slot, which showInputDialog
        // leaves null.
        App.withActivity(InputDialogLambda(title, text, td1, 1, td0, td2,
            null, null, null, null, btn0, btn1, "导出data(数据)内容", { text0, text1, _, _, isChecked ->
                q.invoke(text0, text1, isChecked)
            }))
    }

    fun showInputDialogWithButtons(title: String?, text: String?, td0: String?, td1: String?, td2: String?, listener: (String, String) -> Unit) {
        showInputDialog(title, text, td0, td1, td2, App.getString(R.string.确定), App.getString(R.string.取消), 1, listener)
    }

    fun showTextInputDialog(title: String?, text: String?, text1: String, listener: (String) -> Unit) {
        // Only td1 is seeded, with text1, and td2 starts empty. The caller receives just the first
        // result text.
        showInputDialog(title, text, null, text1, "", null, null, 393217) { td0, _ -> listener(td0) }
    }

    fun showCatalogInputDialog(
        title: String?,
        text: String?,
        td0: String?,
        td1: String?,
        td2: String,
        btnOk: String?,
        btnCancel: String?,
        inputType: Int,
        catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
        t: (String, String, String, Int, String, Boolean) -> Unit
    ) {
        // td1 again comes before td0. The middle slots get fixed empty, null and zero values, and
        // td2 is placed after them.
        App.withActivity(InputCatalogLambda(title, text, td1, td0, "", null, null, 0, td2, btnOk, btnCancel, inputType, catalogButtonClickListener, t))
    }

    fun showSizeInputDialog(title: String, value: String, listener: (String?) -> Unit) {
        // NumberInputCallback passes on only the second result text and discards the first.
        showInputDialog(title, "-1=拉伸，-2=自适应内容，其它值则固定大小", null, null, value, null, null, 12290, NumberInputCallback(listener))
    }

    fun showJumpInputDialog(value: String?, listener: (String?) -> Unit) {
        showInputDialog("跳转", value, null, null, null, null, null, 12290, JumpInputCallback(listener))
    }

    // Converts the entered page number to a zero-based index
    private class JumpInputCallback(private val listener: (String?) -> Unit) : (String?, String?) -> Unit {
        /**
         * Worked cases for the second text: "5" gives "4", null or "" gives "0", and "0" gives
         * "-1". The first text is ignored.
         */
        override fun invoke(text: String?, value: String?) {
            var value = value ?: "0"
            try {
                value = if (value.isEmpty()) "0" else (value.toInt() - 1).toString()
            } catch (e: Exception) { return }
            listener.invoke(value)
        }
    }

    /**
     * Drops the first text and passes the second, possibly null, unchanged.
     */
    private class NumberInputCallback(private val listener: (String?) -> Unit) : (String?, String?) -> Unit {
        override fun invoke(num: String?, text: String?) {
            listener(text)
        }
    }

    fun showBatchSelectEditor(list: List<ListItem>, title: String, text: String, positiveButton: String,
                              selectCallback: (List<ListItem>) -> Unit) {
        App.withActivity(ListBatchSelectEditerView(R.layout.fv_download_item_check, 1, list, title, text, positiveButton, selectCallback))
    }

    fun showMultiChoiceDialog(x: Float, y: Float, title: String, listener: (List<Int>) -> Unit, vararg dataList: String) {
        // Each string becomes one ListItem in vararg order, so list position i holds dataList[i].
        val list = ArrayList<ListItem>()
        for (i in dataList) {
            list.add(ListItem(i))
        }
        App.withActivity(MultListView(title, list, x, y, listener))
    }

    fun showViewDialog(view: View, block: (Dialog, Activity) -> Unit) {
        App.withActivity(NewViewAction(view, block))
    }

    fun showRadioListDialog(x: Float, y: Float, dataList: ArrayList<*>, listener: (Int) -> Unit) {
        // Selection is fixed at 0, so the first entry starts selected.
        showMiniRadioDialog(dataList, listener, 0, x, y)
    }

    fun showRadioResourceDialog(x: Float, y: Float, listener: (Int) -> Unit, vararg dataList: Int) {
        val list = ArrayList<ListItem>()
        for (i in dataList) {
            list.add(ListItem(App.getString(i)))
        }
        showRadioListDialog(x, y, list, listener)
    }

    fun showRadioStringDialog(x: Float, y: Float, listener: (Int) -> Unit, vararg dataList: String) {
        val list = ArrayList<ListItem>()
        for (i in dataList) {
            list.add(ListItem(i))
        }
        showRadioListDialog(x, y, list, listener)
    }

    fun showRadioAnchoredDialog(view: View, listener: (Int) -> Unit, vararg dataList: String) {
        // view.x and view.y are the view's position relative to its parent, not screen
        // coordinates.
        showRadioStringDialog(view.x, view.y, listener, *dataList)
    }

    fun showMiniRadioDialog(list: ArrayList<*>, listener: (Int) -> Unit, selection: Int, x: Float, y: Float) {
        // The cast is unchecked and only guarantees a List, so callers must pass ListItem
        // elements.
        App.withActivity(RedioMiniAction(list as List<ListItem>, selection, null, 120, x, y, listener))
    }

    fun showRadioStringListDialog(x: Float, y: Float, dataList: List<String>, listener: (Int) -> Unit) {
        val list = ArrayList<ListItem>()
        for (i in dataList) {
            list.add(ListItem(i))
        }
        showMiniRadioDialog(list, listener, 0, x, y)
    }

    fun configureFloatLabelEdit(editor: FloatLabeledEditText?, hint: String?, text: String?, inputType: Int) {
        // A null editor makes this a no-op. A null hint hides the whole field instead.
        if (editor == null) return
        if (hint == null) {
            editor.visibility = View.GONE
        } else {
            editor.setHint(hint)
            // The child at index 1 is treated as the input. With one child or fewer only the hint
            // changes, and a non-TextView child is skipped.
            if (editor.childCount > 1) {
                val child = editor.getChildAt(1)
                if (child is TextView) {
                    val textView = child
                    textView.text = text
                    textView.inputType = inputType
                    // Input wraps over several lines, capped at five, instead of scrolling
                    // sideways.
                    textView.setSingleLine(false)
                    textView.maxLines = 5
                    textView.setHorizontallyScrolling(false)
                    child.postInvalidate()
                }
                editor.postInvalidate()
            }
        }
    }

    fun showResultToast(message: String?, success: Boolean) {
        // Example: success with message "saved" shows the success string, a newline, then "saved".
        // A null message shows the status string alone.
        if (success) {
            if (message == null) {
                showToast(StringUtils.getString(R.string.成功))
            } else {
                showToast("${StringUtils.getString(R.string.成功)}\n$message")
            }
        } else {
            if (message == null) {
                showToast(StringUtils.getString(R.string.失败))
            } else {
                showToast("${StringUtils.getString(R.string.失败)}\n$message")
            }
        }
    }

    /**
     * Shows an OK-only text dialog whose listener does nothing, not a platform toast.
     */
    fun showToast(text: String) {
        showOkTextDialog(text) {}
    }

    fun showThreeButtonDialog(title: String, text: String, bt0: String, bt1: String, bt2: String, listener: (Int) -> Unit) {
        App.withActivity { val activity = this
            val builder = AlertDialog.Builder(activity)
            // An empty title leaves the title unset.
            if (title.isNotEmpty()) {
                builder.setTitle(title)
            }
            builder.setMessage(text)
            // Indices follow the button role, not the label: positive gives 0, negative 1, neutral
            // 2.
            builder.setPositiveButton(bt0) { _, _ -> listener(0) }
            builder.setNegativeButton(bt1) { _, _ -> listener(1) }
            builder.setNeutralButton(bt2) { _, _ -> listener(2) }
            builder.show()
        }
    }

    fun showTextDialog(title: String?, text: String, btn0: String?, btn1: String?, listener: (Int) -> Unit) {
        App.withActivity(TextAlertAction(title, text, btn0, btn1, listener))
    }

    fun showTwoButtonTextDialog(text: String, btn0: String, btn1: String, listener: (Int) -> Unit) {
        showTextDialog(null, text, btn0, btn1, listener)
    }

    fun showOkTextDialog(text: String, listener: (Int) -> Unit) {
        // The second button label is passed as null.
        showTextDialog(null, text, App.getString(R.string.确定), null, listener)
    }

    fun showTextPopup(text: String) {
        // Behaves the same as showToast.
        showOkTextDialog(text) {}
    }

    fun showTitledTextDialog(title: String, text: String, listener: (Int) -> Unit) {
        showTextDialog(title, text, App.getString(R.string.确定), App.getString(R.string.取消), listener)
    }
}

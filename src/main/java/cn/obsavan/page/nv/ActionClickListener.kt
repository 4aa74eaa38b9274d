/*
 * Runs one of four click actions picked by mode, casting target, extra and anchor to the types
 * that mode needs, so a mismatched combination throws ClassCastException on click. Mode 0 closes a
 * dialog and sends the anchor's number to a callback. Mode 1 reports and highlights a tagged view,
 * and mode 2 raises a shared counter. Any other mode resets a search panel and refills a list.
 */
package cn.obsavan.page.nv

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.q
import app.dialog.PopupManager
import app.editor.EditSaveCallback
import app.jian.SetupItemBuilder
import app.ui.setup.SetupItemFactory
import app.ui2.WebDebugView
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListView
import kotlin.jvm.internal.Ref

class ActionClickListener(
    val target: Any,
    val extra: Any,
    val anchor: View,
    val mode: Int
) : View.OnClickListener {

    constructor(
        callback: EditSaveCallback,
        clickView: View,
        builder: SetupItemBuilder,
        container: LinearLayout
    ) : this(callback, clickView, container, 1)

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val dialogWindow = target as PopupManager.DismissableDialog
                val lambda = extra as q
                val viewTag = anchor as TextView
                dialogWindow.dismiss()
                // Non-digit or empty text makes toInt throw NumberFormatException, and by then the
                // dialog has already been dismissed.
                lambda.invoke(viewTag.text.toString().toInt())
            }
            1 -> {
                val editCallback = target as EditSaveCallback
                val clickView = extra as View
                val container = anchor as LinearLayout
                editCallback(clickView, clickView.getTag(R.id.TAG) as Int)
                SetupItemFactory.highlightTagSelection(container, clickView.getTag(R.id.TAG) as Int)
            }
            2 -> {
                val countRef = target as Ref.IntRef
                val callback = extra as WebDialogCallback
                val inputField = anchor as TextView
                // Ref.IntRef is shared by reference, so the code that created it sees the change;
                // from 2160 the increment gives 2161, which is clamped back to 2160 before the
                // callback runs.
                countRef.element++
                if (countRef.element > 2160) countRef.element = 2160
                callback(countRef.element, inputField)
            }
            else -> {
                val root = target as View
                val debugView = extra as WebDebugView
                val resultList = anchor as ListView
                root.findViewById<TextView>(R.id.editRetrieval).setText("")
                debugView.tintButtons()
                (view as TextView).setTextColor(App.instance.getColor(R.color.select))
                debugView.fillResList(resultList, debugView.otherLabel)
            }
        }
    }
}

package androidx.compose.foundation.text.input.internal.selection

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Set-up of a dialog shown by MultiActionLambda kind 14. Only kind 1 exists: the 文字图标 editor
 * (NodeOptionHandler). When the dialog closes, its text row and colour row are joined back into a
 * text-icon path, "t:" + text + "#rrggbb", the form the editor split them from, and handed to
 * [callback].
 */
class d(
    val view: View,
    val kind: Int,
    val callback: (Any?) -> Any?,
    val listView: EdListView
) : (Dialog, AppCompatActivity) -> Unit {
    override fun invoke(dialog: Dialog, activity: AppCompatActivity) {
        when (kind) {
            1 -> dialog.setOnDismissListener {
                callback("t:" + listView.getItemAt(0).value + listView.getItemAt(1).value)
            }
        }
    }
}

/*
 * Serves as both item-click and item-long-click listener for quick-adapter lists, with b and c
 * cast to different types depending on the branch. A long click hands the list's recorded downX,
 * the row's screen Y and the position to an FvExtend. A click with a equal to 3 opens an anchored
 * two-entry menu driven by a BookmarkActionHandler. Any other a treats b as an EdListView and c as
 * a RequestTracker, and either starts a path pick or focuses the row's value field.
 */
package androidx.camera.camera2.adapter

import android.view.View
import android.widget.EditText
import androidx.compose.foundation.lazy.j_2
import app.files.CommonUtils
import app.files.ViewHelper
import app.editor.FileHost
import app.registry.RequestTracker
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.BookmarkActionHandler
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.FvSettingsView
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/** Shared callback; [a] selects which of the implemented behaviours applies. */
@Suppress("UNCHECKED_CAST")
class e(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val a: Int
) : OnItemLongClickListener,
    OnItemClickListener {

    override fun onItemLongClick(p0: BaseQuickAdapter<*, *>, p1: View, p2: Int): Boolean {
        val extend = b as FvExtend
        val listView = c as ListView
        // Does not look at a, so it only suits instances whose b is an FvExtend and c a ListView.
        extend.onItemLongClick(listView.downX, ViewHelper.getScreenY(p1), listView, p2)
        return false
    }

    override fun onItemClick(p0: BaseQuickAdapter<*, *>, p1: View, p2: Int) {
        if (a == 3) {
            val handler = BookmarkActionHandler(b as FvSettingsView, c as ListView, p2, 3)
            DialogUtils2.showAnchoredMenu(p1, handler, App.getString2(R.string.编辑), App.getString2(R.string.删除))
            return
        }
        val edListView = b as EdListView
        val tracker = c as RequestTracker
        // A position with no item ends the click without effect.
        val item = edListView.getItemAt(p2) ?: return

        if (item.type == 0) {
            val downX = edListView.downX
            val screenY = ViewHelper.getScreenY(p1)
            if (item.sign == "视图") {
                (tracker.pending as FileHost).pickPath(downX, screenY) { j_2(item, edListView, p2, 14).invoke(it) }
            }
        } else {
            val et = edListView.nAdapter?.getViewByPosition(p2, R.id.value)
            if (et is EditText) {
                et.requestFocus()
                et.isFocusable = true
                // Puts the caret after the current text before the keyboard call.
                et.setSelection(et.text.length)
                CommonUtils.toggleKeyboard(et.context, et, false)
            }
        }
    }
}

/*
 * Lets one object act as both the item-click and the long-click listener of BaseQuickAdapter
 * lists. kind chooses the click branch. A long press ignores kind and is always forwarded to
 * target as a three-argument function. target must match the branch's cast, or the click throws
 * ClassCastException.
 */
package app.dispatch

import android.view.View
import android.widget.EditText
import app.files.CommonUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView
import cn.obsavan.mbrowser.R
import cn.wellalix.widget.listview.ListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/**
 * List listener whose [kind] picks what runs against [target]: 8 and 9 are item clicks, 14 a long
 * press.
 */
class SwitchDelegate(@JvmField val target: Any?, @JvmField val kind: Int) : OnItemClickListener,
    OnItemLongClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            8 -> {
                val card = target as ElementCard
                // The row is read from the attribute list at the clicked position, and its name
                // decides the branch.
                val item = card.mAttr.listView.getItemAt(position)
                // The direction row opens a choice of DIRECTIONS; other rows are edited in their
                // value field.
                if (item.name == App.getString(R.string.方向)) {
                    // The coordinates of the list's last touch place the popup where the finger
                    // was.
                    val downX = card.mAttr.listView.downX
                    val downY = card.mAttr.listView.downY
                    // TaskLambda receives the row, card and position, so the picked direction can
                    // be applied to that row.
                    val callback = TaskLambda(item, card, position, 2)
                    val list = ArrayList<ListItem>()
                    for (s in ElementCard.DIRECTIONS) {
                        list.add(ListItem(s))
                    }
                    App.withActivity { ListCardBuilder(list, 0, downX, downY, callback).invoke(this) }
                } else {
                    // Gives null when the adapter is missing or the row has no value view, and the
                    // is-check then skips the row.
                    val v = card.mAttr.listView.nAdapter?.getViewByPosition(position, R.id.value)
                    if (v is EditText) {
                        v.requestFocus()
                        v.isFocusable = true
                        // The caret goes to the end of the existing text before the keyboard is
                        // toggled.
                        v.setSelection(v.text.length)
                        CommonUtils.toggleKeyboard(v.context, v, false)
                    }
                }
            }
            // Kind 9 passes the clicked position to the theme menu's editor.
            9 -> (target as ThemeMenuView).editItem(position)
        }
    }

    /**
     * The cast is unchecked for the parameter types, so only a target that isn't a three-argument
     * function fails, and it fails at the call.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // 14: hands the press to a listener taking (adapter, view, position).
        return (target as (BaseQuickAdapter<*, *>, View, Int) -> Boolean).invoke(adapter, view, position)
    }
}

/*
 * Runs the menu for one child row. It looks up options[i] and compares it with localized App
 * strings, so the menu order does not matter. The R.string.切换 label opens the host editor at
 * childPanel.listView.downX and the row view's y, with a callback that renames the item. The
 * R.string.删除 label asks for confirmation before removing row position.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem

class QrGunDongMianBanChildMenuAction1(
    private val options: ArrayList<String>,
    private val host: QrGunDongMianBan,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // A label must equal the string resource text exactly, or it matches no branch and nothing
        // happens.
        when(options[i]) {
            App.Companion.getString(R.string.切换) -> {
                host.editorListener.showEditor(
                    host.childPanel.listView.downX,
                    view.getY(),
                    "",
                    QrGunDongMianBanChildRenameAction1(item, host, position)
                )
            }
            App.Companion.getString(R.string.删除) -> {
                DiaUtils.showConfirmDialog(
                    App.Companion.getString(R.string.删除确认),
                    QrGunDongMianBanDeleteAction1(host, position)
                )
            }
        }
    }
}

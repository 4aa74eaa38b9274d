/*
 * Acts on a menu choice for one list row: index 0 opens a text input for the row, index 1 clears
 * its value, and other indices do nothing.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import android.view.View
import cn.nr19.u.view.list.list_ed.EdListItem

internal class LieBiaoMenuSelected(
    private val host: QrPuTongLieBiao,
    private val v: View,
    private val item: EdListItem,
    private val position: Int,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                // The input appears at the list's last touch x and the row view's y, starts empty,
                // and LieBiaoTextPicked writes the confirmed text back into this row.
                host.editorListener.showInput(
                    LieBiaoTextPicked(item, host, position),
                    host.panel.listView.downX, v.getY(), ""
                )
            }

            1 -> {
                // Clearing stores an empty string, then re redraws this row alone so the change
                // shows.
                item.value = ""
                host.panel.listView.re(position)
            }
        }
    }
}

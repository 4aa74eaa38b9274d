/*
 * Handles a two-choice menu for one attribute row. Choice 0 opens a text input dialog prefilled
 * with the item's current value. Choice 1 opens the host's editor at panel.listView.downX and the
 * row view's y. Both paths pass a callback that writes the value and calls re(position). Any other
 * index does nothing.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem

class QrLiuLanKuangAttrChoiceAction1(
    private val item: EdListItem,
    private val host: QrLiuLanKuang,
    private val view: View,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
            DiaUtils.showTextInputDialog(
                App.Companion.getString(R.string.自定义),
                "",
                item.value,
                QrLiuLanKuangCustomTextAction1(item,host,position)
            )
        } else if (i == 1) {
            // with(host) lets editorListener and panel resolve against the host.
            with(host) {
                editorListener.showEditor(
                    panel.listView.downX, view.getY(),
                    "",
                    QrLiuLanKuangEditorTextAction1(item, host, position)
                )
            }
        }
    }
}

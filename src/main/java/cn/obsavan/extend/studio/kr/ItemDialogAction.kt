/*
 * Wires up a key-value editor dialog whose rows mirror entries in the EON object obj. Add, edit
 * and delete each change both the ListView rows and obj, and the target item's value is then set
 * from obj.toString(). invoke needs the dialog to exist already, because it looks up btnExit and
 * btnAdd in viewl and attaches close hooks to the passed dialog, which is either an Android Dialog
 * or a b_2.
 */
package cn.obsavan.extend.studio.kr

import android.app.Dialog
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import p2.b_2

internal class ItemDialogAction(
    private val viewl: View,
    private val lv: ListView,
    private val obj: EON,

    private val item: EdListItem,
    private val k: ConfCard,
    private val position: Int,
) : (Any) -> Unit {

    override operator fun invoke(dialog: Any) {
        // Exit works for both dialog kinds; any other dialog type is ignored.
        viewl.findViewById<View>(R.id.btnExit).setOnClickListener {
            when (dialog) {
                is b_2 -> dialog.g()
                is Dialog -> dialog.dismiss()
            }
        }

        val btnS = viewl.findViewById<View>(R.id.btnAdd)
        btnS.setOnClickListener {
            DiaUtils.showInputDialogDefault(
                App.getString(R.string.添加),
                App.getString(R.string.名称), App.getString(R.string.值),
                "", "",
                App.getString(R.string.添加), App.getString(R.string.取消),
                { td0, td1 ->
                    lv.addItem(ListItem(td0, td1))
                    // Adding writes item.value at once instead of waiting for the dialog to close.
                    obj.put(td0, td1)
                    item.value = obj.toString()
                }
            )
        }
        // If nAdapter is null, no row handler is set, so rows cannot be edited or deleted. In the
        // popup, index 0 is edit and 1 is delete, which matches the order of the two labels passed
        // last.
        lv.nAdapter?.i = { view, zview, position ->
            lv.getItem(position)?.let { itemT ->
                DiaUtils.showPopup(lv.downX, zview.y, {
                    when (it) {
                        0 -> {
                            DiaUtils.showInputDialogDefault(
                                App.getString(R.string.编辑),
                                App.getString(R.string.名称),
                                App.getString(R.string.值),
                                itemT.name,
                                itemT.msg,
                                App.getString(R.string.编辑),
                                App.getString(R.string.取消),
                                { td0, td1 ->
                                    if (td0 != itemT.name)
                                        // When the name changes, null is written under the old
                                        // name before the new pair is put; with an unchanged name
                                        // only the single put runs.
                                        obj.put(itemT.name, null)

                                    obj.put(td0, td1)

                                    itemT.name = td0
                                    itemT.msg = td1
                                    lv.re(position)
                                }
                            )

                        }
                        1 -> {
                            DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) {
                                // Only confirm result 0 deletes, and the row and its key in obj
                                // are cleared together.
                                if (it == 0) {
                                    lv.removeItem(position)
                                    obj.put(itemT.name, null)
                                }
                            }
                        }
                    }
                }, App.getString(R.string.编辑), App.getString(R.string.删除))
            }
        }
        // Both close paths write obj.toString() back to the item and call re(position) on the
        // card's list, so edits and deletes reach the item only here.
        when (dialog) {
            is Dialog -> dialog.setOnDismissListener {
                item.value = obj.toString()
                k.listView.re(position)
            }
            is b_2 -> {
                dialog.t = {
                    item.value = obj.toString()
                    k.listView.re(position)
                }
            }
        }
    }

}

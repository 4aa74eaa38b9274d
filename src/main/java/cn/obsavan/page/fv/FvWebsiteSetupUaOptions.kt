/*
 * Handles the option picked from a menu for the user-agent row of site settings. Index 0 clears
 * the value, 1 lists every stored UaSql entry in a popup, and 2 opens a text input holding the
 * current value. Each path sets item.value, refreshes the row with re(position), then writes ua to
 * setupView.sql and saves it, in that order. Any other index does nothing.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import org.litepal.LitePal

class FvWebsiteSetupUaOptions (val item: EdListItem, val setupView: WebsiteSetupView, val position: Int,val anchor: View): (Int) -> Unit{

    override fun invoke(i:Int) {
        when (i) {
            0 -> {
                item.value = ""
                setupView.lv.re(position)
                setupView.sql?.ua = ""
                setupView.sql?.save()
            }
            1 -> {
                var list: MutableList<ListItem> = ArrayList<ListItem>()
                for (ua in LitePal.findAll(UaSql::class.java)) {
                    list.add(ListItem(ua.id.toInt(),ua.name,ua.value,""))
                }
                // The popup appears at setupView.lv.downX and the anchor view's Y. The callback
                // index points into list, so the chosen value is read from that entry's msg.
                Widget.showListPopup("选择标识",list,setupView.lv.downX, anchor.getY(), { index: Int ->
                    item.value = list[index].msg
                    setupView.lv.re(position)
                    setupView.sql?.ua = item.value
                    setupView.sql?.save()
                })
            }

            2 -> {
                // Whatever text is entered, including an empty string, is stored as typed.
                DiaUtils.showTextInputDialog(App.getString(R.string.限定标识), "ua", item.value, { td: String ->
                    item.value = td
                  setupView.lv.re(position)
                    setupView.sql?.ua = td
                    setupView.sql?.save()

                })

            }
        }

    }




}

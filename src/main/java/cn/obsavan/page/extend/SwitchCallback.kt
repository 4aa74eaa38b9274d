/*
 * Applies a picker result to one settings row. For type 0, a String becomes the row value, which
 * is saved under the swipe setup key chosen by the row name. For other types, an Int sets
 * AppSettings.nightMode and the row label comes from nightModeS.
 */
package cn.obsavan.page.extend

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem

class SwitchCallback(private val item: EdListItem, private val self: ReaderSettingsView, private val index: Int, private val type: Int) : (Any?) -> Unit {
    override fun invoke(index: Any?) {
        when(type){
            0 -> {
                val value = index as String
                item.value = value
                self.listView.re(this.index)
                if(item.name == App.getString2(R.string.上滑操作)){
                    SetupPrefs.putSetupString("主页上滑功能",value)
                }else{
                    SetupPrefs.putSetupString("主页下滑功能",value)
                }
            }
            else -> {
                AppSettings.nightMode = index as Int
                item.value = self.nightModeS[index]
                self.listView.re(this.index)
            }
        }
    }
}

/*
 * Applies a picker result to one settings row. For type 0, the result is a ListItem whose string
 * data becomes the row value. That value is saved under one of two setup keys, the first when the
 * row name equals R.string.上滑操作. For other types, the result is an animation index. It is saved
 * and a WrappedCallbackFunction is posted only when the index differs from the current one. The
 * row label is always refreshed from pageAnimList. The field index is the row position, and the
 * parameter of the same name is the picker result.
 */
package cn.obsavan.page.extend

import app.settings.AppSettings
import app.settings.SetupPrefs
import app.fragment2.BaseViewFragment
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem

class PageAnimCallback(private val item: EdListItem, private val self: ReaderSettingsView, private val index: Int, private val type: Int) : (Any?) -> Unit {
    override fun invoke(index: Any?) {
        when(type){
            0 -> {
                val name = index as ListItem
                val data = name.getData("点击")
                // A result without string data leaves the row and settings unchanged.
                if( data != null && data is String) {
                    val name2 = data
                    item.value = name2
                    self.listView.re(this.index)
                    if(item.name == App.getString2(R.string.上滑操作)){
                        SetupPrefs.putSetupString("主页上滑功能",name2)
                    }else{
                        SetupPrefs.putSetupString("主页下滑功能",name2)
                    }
                }
            }
            else -> {
                if(AppSettings.pageAnim!=index as Int){
                    AppSettings.pageAnim = index
                    SetupPrefs.putSetupInt(index,"pageAnim")
                    App.withActivity(WrappedCallbackFunction(BaseViewFragment(3),2))
                }
                item.value = self.pageAnimList[index]
                self.listView.re(this.index)
            }
        }
    }
}

/*
 * Fills the EdListView from the SettingsPage's items in order, choosing an item type from each
 * string's content, and closes the list with one type-19 item.
 */
package cn.obsavan.page.nv

import edlist.EdListUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

//将 lists 逐项填入列表
internal class NvSetupListAction(private val nvSetup: SettingsPage, private val listView: EdListView) : () -> Unit {
    override operator fun invoke() {
        for(v in nvSetup.items)
        {
            // A colon anywhere gives type 8 with only the first character dropped, so ":Proxy"
            // shows "Proxy" but "a:b" shows ":b".
            if(v.contains(":"))
            {
                listView.add(
                    EdListItem(8, v.substring(1))
                )
            }
            else if(v.length == 0)
            {
                listView.add(EdListItem(15,""))
            }
            else
            {
                listView.add(EdListItem(5,v))
            }
        }

        listView.add(EdListItem(19,""))
    }
}

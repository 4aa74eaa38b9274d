package cn.obsavan.page.nv

import cn.wellalix.widget.elemDebug.EdListUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

//将 lists 逐项填入列表
internal class NvSetupListAction(private val nvSetup: NvSetup, private val listView: EdListView) : () -> Unit {
    override operator fun invoke() {
        for(v in nvSetup.lists)
        {
            if(v.contains(":"))
            {
                listView.addItem(
                    EdListItem(8, v.substring(1))
                )
            }
            else if(v.length == 0)
            {
                EdListUtils.add(15,"",listView)
            }
            else
            {
                EdListUtils.add(5,v,listView)
            }
        }

        EdListUtils.add(19,"",listView)
    }
}

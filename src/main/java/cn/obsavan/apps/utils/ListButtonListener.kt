package cn.obsavan.apps.utils

import android.view.View
import androidx.compose.foundation.layout.v_2
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView

/**
 * Add button of the user-agent list (UaListDialog, kind 1): asks for a name and a value, and
 * v_2 kind 3 stores the new user agent and lists it.
 */
class ListButtonListener(private val listView: ListView, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val add = v_2(listView, 3)
        DiaUtils.showInputDialogDefault(
            App.getString(R.string.添加),
            App.getString(R.string.名称), App.getString(R.string.值),
            "", "",
            App.getString(R.string.添加), App.getString(R.string.取消)
        ) { name, value -> add.invoke(name, value) }
    }
}

/*
 * Shows a titled list dialog for an activity and reports which row was picked. The list is filled
 * before the dialog is shown. The item click handler is attached inside the dialog callback so it
 * can dismiss that dialog, then pass the clicked position to listener.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Lambda

internal class ListDialogLambda(
    private val title: String,
    private val list: List<ListItem>,
    private val listener: (Int) -> Unit
) : Lambda<Unit>(1), (AppCompatActivity) -> Unit {
    override operator fun invoke(it: AppCompatActivity) {
        val view = View.inflate(it, R.layout.utils_dialog_list, null)
        val ttTitle = view.findViewById<TextView>(R.id.ttTitle)
        val listView = view.findViewById<ListView>(R.id.listView)

        // 设置标题
        ttTitle.text = title

        // 初始化列表视图
        listView.setupGrid(R.layout.o_t_mini)
        // Rows render with the o_t_mini grid layout set just above; the value sent to listener is
        // the clicked adapter position.
        listView.set(list)


        // 显示弹窗
         App.withActivity(NewViewAction(view) { dialog, _ ->
            // 设置列表项点击监听器
            listView.nAdapter?.setOnItemClickListener { _, _, position ->
                // 点击后关闭 Dialog
                dialog.dismiss()
                // 调用回调函数，返回选中的索引
                listener(position)
            }
        })
    }
}

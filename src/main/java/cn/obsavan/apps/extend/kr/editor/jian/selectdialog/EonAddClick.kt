package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import app.list.DataItem
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.EonEditListView

/**
 * The 添加 button under the EON editor. Kind 0 appends an empty entry, as the editor starts with
 * one, and refreshes the list.
 */
class EonAddClick(private val eonList: EonEditListView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                eonList.list.add(DataItem())
                eonList.re()
            }
        }
    }
}

package cn.obsavan.extend.studio.mk._function._bofangqi

import android.view.View
import cn.obsavan.page.fv.FvWebCode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/**
 * Long press on a row of a formatted code list; kind 5 opens the row menu of FvWebCode.
 */
class FormatItemListener(val target: Any, val kind: Int) : OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        (target as FvWebCode).showFormatListMenu(view, position)
        return false
    }
}

package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.view.View
import cn.nr19.jian.token.Node
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/**
 * Row buttons of an EonEditListView: up and down move the row, delete asks first (RemoveItemAction),
 * the name opens a text input (EditNameAction) and the value opens the object selector at the
 * last touch point (SetNodeAction).
 */
internal class EonEditListViewListener(private val view: EonEditListView) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        val items = view.list
        val item = items[position]
        when (v.id) {
            R.id.btnUp -> if (position > 0) {
                items.removeAt(position)
                items.add(position - 1, item)
                view.re()
            }
            R.id.btnDown -> if (position < items.size - 1) {
                items.removeAt(position)
                items.add(position + 1, item)
                view.re()
            }
            R.id.btnDelete -> DiaUtils.showConfirm(StringUtils.getString(R.string.删除确认), RemoveItemAction(view, position))
            R.id.ttName -> DiaUtils.showInput(null, null, item.getName2(), EditNameAction(item, view, position))
            R.id.ttValue -> view.jianContext?.let {
                it.showObjectSelect(view.downX, view.downY, it.getRootData(), item.values["obj"] as? Node ?: ECode(), SetNodeAction(item, view, position))
            }
        }
    }
}

package cn.nr19.jian_view.editor.jianr.view

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * Long press on a tag of [JianTagView]: the menus its two menu actions describe, the parameter menu
 * (ItemMenuAction) in parameter mode 2, and the insert/delete menu (ItemInsertAction) in the object mode 1.
 */
class TagLongPressListener(val tagView: JianTagView, val item: View, val text: TextView) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val x = DisplayUtils.getScreenX(item)
        val y = DisplayUtils.getScreenY(item)
        when (tagView.MODE) {
            2 -> DiaUtils.showRadio(x, y, tagView.ItemMenuAction(item, text), "编辑", "添加", "前移", "后移", "删除")
            1 -> DiaUtils.showRadio(x, y, tagView.ItemInsertAction(item), "前新增", "后新增", "删除")
            else -> return false
        }
        return true
    }
}

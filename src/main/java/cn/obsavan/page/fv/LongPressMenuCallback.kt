/*
 * Opens a six-option menu for a long-pressed row, placed at the list's last touch X and the item's
 * screen Y, with MenuCallback receiving the row's url and index.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import cn.obsavan.toolutils.utils.DiaUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * FvLocalPage 长按打开菜单逻辑
 */
internal class LongPressMenuCallback(
    private val page: FvLocalPage,
    private val context: Context,
) : (BaseQuickAdapter<*, *>, View, Int) -> Boolean {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        val s = page.listView.getRow(i)
        val url = s!!["url"]!!
        DiaUtils.showRadio(
            page.listView.downX,
            DisplayUtils.getScreenY(view),
            MenuCallback(url, page, context, i),
            "新窗口打开", "分享页面", "复制到存储卡", "添加到首页", "重命名", "删除"
        )
        // Returning true marks the long press as handled.
        return true
    }
}

package cn.obsavan.page.fv

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * FvLocalPage 列表项点击事件，打开本地文件
 */
internal class OpenLocalItemCallback(
    private val page: FvLocalPage,
) : (BaseQuickAdapter<*, *>, View, Int) -> Unit {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // view:此次点击事件触发者view（也就是被点击的item）
        // i:触发者view在list中的位置
        val s = page.listView.getRow(i)
        // Both !! assertions throw if the row or its url entry is missing.
        page.openUrl("file:///" + s!!["url"]!!)
    }
}

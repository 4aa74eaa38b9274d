/*
 * Handles the delete confirmation for one row of the local page list.
 */
package cn.obsavan.page.fv

import com.blankj.utilcode.util.FileUtils

/**
 * FvLocalPage 文件删除逻辑
 */
internal class DeleteCallback(
    private val url: String,
    private val page: FvLocalPage,
    private val position: Int,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Only choice 0 acts; any other value leaves both the file and the row untouched.
        if (i == 0) {
            FileUtils.delete(url)

            val listView = page.listView
            listView.list.removeAt(position)
            listView.refresh()
        }
    }
}

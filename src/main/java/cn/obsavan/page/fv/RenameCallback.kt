/*
 * Applies a name typed in the rename dialog: it checks the name, renames the file to name plus
 * .mht, then updates and redraws that row.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.toolutils.utils.DiaUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * FvLocalPage 文件重命名逻辑
 */
internal class RenameCallback(
    private val curName: String,
    private val page: FvLocalPage,
    private val url: String,
    private val position: Int,
) : (String) -> Unit {
    override fun invoke(it: String) {
        var name = it.trim()
        // Input that is blank after trimming, or equal to curName, stops with a toast and no file
        // change.
        if (name == curName || name.isEmpty()) {
            App.toast.show("未改变~")
            return
        }
        if (File(AppData.filesDir + "webpage/" + name + ".mht").exists()) {
            DiaUtils.showText("重命名失败，文件已存在")
            return
        }
        FileUtils.rename(url, "$name.mht")

        val listView = page.listView
        val newValue = "$name.mht"
        // Checking the index lets a stale position skip the row update instead of throwing.
        if (position >= 0 && position < listView.list.size) {
            listView.list[position]["name"] = newValue
            listView.re(position)
        }
    }
}

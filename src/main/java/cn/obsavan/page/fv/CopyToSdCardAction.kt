package cn.obsavan.page.fv

import cn.obsavan.apps.AppData
import cn.obsavan.toolutils.utils.DiaUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * FvLocalPage 复制到存储卡逻辑
 */
internal class CopyToSdCardAction(
    private val page: FvLocalPage,
    private val position: Int,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        val v = page.listView.getRow(position)
        val name = v!!.name
        var p = AppData.localDir + name
        var i = 0
        // 目标文件已存在时追加序号
        while (File(p).exists()) {
            // Each clash bumps the counter; later attempts drop the name's ".mht" extension
            // and end in "(1).mht", "(2).mht", and so on.
            i++
            p = AppData.localDir + name.removeSuffix(".mht") + "($i).mht"
        }
        FileUtils.copy(url, p)

        DiaUtils.showText("已复制到 $p")
    }
}

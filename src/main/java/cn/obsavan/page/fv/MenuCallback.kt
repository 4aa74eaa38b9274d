/*
 * Runs the long-press menu choice by index: open, share, copy, add to home, rename or delete the
 * row's local file. Indexes follow the order of the labels passed to showRadio in
 * LongPressMenuCallback, so reordering those labels means changing these branches. Copying goes
 * through App.runOnNormalThread; rename and delete open further dialogs whose callbacks change the
 * list.
 */
package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.utils.CommonUtils
import com.blankj.utilcode.util.StringUtils
import java.io.File

/**
 * FvLocalPage 长按菜单选项处理
 */
internal class MenuCallback(
    private val url: String,
    private val page: FvLocalPage,
    private val context: Context,
    private val position: Int,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                UrlRouter.openLink("file:///$url", "", true, false, false, false, 0)
                page.onOpenPageListener?.invoke()
            }

            1 -> {
                CommonUtils.openFile(
                    context, File(url),
                    page.listView.getRow(position)!!.name
                )
            }
            // Choice 2 hands the copy to another thread via CopyToSdCardAction.
            2 -> App.runOnNormalThread(CopyToSdCardAction(page, position, url))
            3 -> {
                var name = page.listView.getRow(position)!!.name
                // Names end in ".mht": the shortcut title drops it, and the id
                // starts with the first character plus a timestamp.
                ExtendUtils.saveHomeItem(
                    name.removeSuffix(".mht"),
                    "file:///$url",
                    "t:${name.substring(0, 1)}" + CommonUtils.getTimestamp()
                )
                App.toast.show("完成")
            }

            4 -> {
                val v = page.listView.getRow(position)
                val name = v!!.name
                val pos = "名称"
                // The input is pre-filled with the name minus its ".mht" extension;
                // RenameCallback receives the full name.
                DiaUtils.showInput(
                    "重命名", pos, name.removeSuffix(".mht"),
                    RenameCallback(name, page, url, position)
                )
            }

            5 -> {
                // Deletion waits for confirmation; DeleteCallback then removes the file and its
                // row.
                val text = StringUtils.getString(R.string.删除确认)
                DiaUtils.showConfirm(text, DeleteCallback(url, page, position))
            }
        }
    }
}

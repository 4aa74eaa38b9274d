/*
 * Carries out the menu action chosen for one download row: 0 opens the file, 1 renames it, 2
 * deletes its task, and 3 batch-deletes from the completed list. Each action first reloads the
 * row's DownloadSql record; if that record is gone, deleteItemListener drops the row and nothing
 * else runs. Rename and batch delete rebuild FvDownload2's lists afterwards, while single delete
 * relies on deleteItemListener. Exceptions from any branch are printed and otherwise ignored.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import app.files.UrlUtils
import cn.obsavan.utils.download.DownloadUtils
import org.litepal.LitePal
import java.io.File

internal class ItemClickAction(private val item: ListItem,
                              private val deleteItemListener: () -> Unit,
                              private val download: FvDownload2
) :
    (Int) -> Unit {
    override fun invoke(i: Int) {
            try {
                // A record deleted elsewhere leaves a stale row, so the listener removes it before
                // any action.
                val s = LitePal.find(DownloadSql::class.java, item.id.toLong())
                if (s==null) {
                    deleteItemListener.invoke()
                    return
                }
                when (i) {
                    0 -> {
                        // Only finished rows, with b set, can be opened. Video extensions open in
                        // a VideoPage, and other files go to UrlRouter.openLocalFile.
                        if (item.b) {
                            App.withWebPage {
                                val filePath = s.dir + s.name
                                if (UrlUtils.isVideoExtension(UrlUtils.getExtension(filePath)))  {

                                    val mbView = VideoPage.create(s.name,"file:///$filePath")
                                    this.openPage(mbView, false, false)

                                } else {
                                    UrlRouter.openLocalFile("${s.dir}${s.name}", "")

                                }

                                // The download view's open-page listener is called after either
                                // kind of open.
                                download.onOpenPageListener?.invoke()
                            }

                        } else {
                            App.toast("未下载完成")
                        }
                    }
                    1 -> {
                        if (item.b) {
                            DiaUtils.showTextInputDialog(App.getString(R.string.重命名), "name", s.name) {
                                // Rejects an empty name, a whitespace-only name or the unchanged
                                // name with an "error" toast.
                                if (it.length == 0 || it.replace("\\s".toRegex(), "")
                                        .replace(" ".toRegex(), "").length == 0 || it == s.name) {
                                    App.toast("error")
                                } else {
                                    val filePath = "${s.dir}/${s.name}"
                                    val newFilePath = "${s.dir}/$it"
                                    val oldFile = File(filePath)
                                    val newFile = File(newFilePath)
                                    // An existing target or a failed renameTo leaves both file and
                                    // record unchanged. Only a successful rename saves the new
                                    // name and rebuilds the lists.
                                    if (newFile.exists() || !oldFile.renameTo(newFile)) {
                                        App.toast("error")
                                    } else {
                                        s.name = it
                                        s.save()
                                        download.upDownloadList()
                                    }
                                }
                            }
                        }
                        else App.toast("请在下载完成后操作")
                    }
                    2 -> {
                        DiaUtils.showThreeButtonDialog(
                            App.getString(R.string.删除确认),
                            App.getString(R.string.是否删除记录及文件),
                            App.getString(R.string.同时删除文件),
                            App.getString(R.string.仅删除记录),
                            App.getString(R.string.取消),
                            object : (Int) -> Unit {
                                override fun invoke(p1: Int) {
                                    // Button 0 deletes the task and its file, 1 deletes only the
                                    // record, and cancel (2) does nothing.
                                    when (p1) {
                                        0->  {
                                            DownloadUtils.deleteTask(item.id, true)
                                            deleteItemListener.invoke()
                                        }
                                        1->  {
                                            DownloadUtils.deleteTask(item.id, false)
                                            deleteItemListener.invoke()
                                        }
                                    }
                                }
                            })
                    }
                    3 -> {
                        // The user picks any rows from the completed list, and an empty pick ends
                        // without a confirmation dialog.
                        DiaUtils.showBatchSelectEditor(
                            download.listDownloadComplete.list,
                            App.getString(R.string.批量删除),
                            App.getString(R.string.删除),
                            App.getString(R.string.取消)
                        ) { p1 ->
                            if (p1.isEmpty()) return@showBatchSelectEditor
                            DiaUtils.showThreeButtonDialog(
                                App.getString(R.string.删除确认),
                                App.getString(R.string.是否删除记录及文件),
                                App.getString(R.string.同时删除文件),
                                App.getString(R.string.仅删除记录),
                                App.getString(R.string.取消),
                                object : (Int) -> Unit {
                                    override fun invoke(p3: Int) {
                                        // Cancel (2) skips every deletion, though the lists are
                                        // still rebuilt; 0 also deletes files, while 1 deletes
                                        // only records.
                                        for (i in p1) {
                                            if (p3 == 2) continue

                                            DownloadUtils.deleteTask(i.id, p3==0)
                                        }
                                        download.upDownloadList()
                                    }
                                })
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures in any branch, such as a database error, are only printed to standard
                // error.
                e.printStackTrace()
            }
    }

}

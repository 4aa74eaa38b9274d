/*
 * Shows download records in two lists, in progress and completed, and keeps them in step with the
 * downloader. upDownloadList first checks the dispatcher and resets stale running rows. It then
 * rebuilds both lists from every DownloadSql row and installs a progress callback. That callback
 * rewrites single in-progress rows in place, and falls back to a full rebuild when a task reaches
 * state 8 or the in-progress list is empty. refreshDownloads and the callback both take the same
 * write lock.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.extend.HeadDialogView
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import app.files.UrlUtils
import cn.obsavan.utils.download.DownloadUtils
import com.blankj.utilcode.util.FileUtils
import dispatcher.DownloadDispatcher
import downloader.DownloadManager
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.math.max

class FvDownload2 protected constructor() : HeadDialogView(null, null) {
    lateinit var mRoot: View

    /**
     * These views are assigned outside this class, and upDownloadList and the callback read them,
     * so all four must be set before the first refresh or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listDownloadIng: ListView
    lateinit var listDownloadComplete: ListView
    lateinit var ttComplete : TextView
    lateinit var divThird: View


    // 刷新列表与下载进度回调共用此锁
    var lock = ReentrantReadWriteLock().writeLock()

    companion object {
        // Divides by 1024 until the value drops below 1024 or GB is reached, showing two decimals
        // above bytes: 1023 gives "1023B", 1536 gives "1.50KB" and 5242880 gives "5.00MB".
        @JvmStatic
        fun formatSize(size: Long) =
        if (size < 1024) {
            "${size}B"
        } else {
            val newSize = size / 1024.0
            if (newSize < 1024) {
                "${String.format("%.2f", newSize)}KB"
            } else {
                val newSize2 = newSize / 1024.0
                if (newSize2 < 1024) {
                    "${String.format("%.2f", newSize2)}MB"
                } else {
                    "${String.format("%.2f", newSize2 / 1024.0)}GB"
                }
            }
        }

        const val defaultIndex = 0
    }


    /**
     * Detaching the callback stops later progress events from touching these lists.
     */
    override fun releaseDownloads() {
        DownloadUtils.progressCallback = null
    }

    /**
     * Takes the same write lock as the progress callback, so this refresh cannot start while a
     * callback holds it.
     */
    override fun refreshDownloads() {
        lock.withLock {
            upDownloadList()
        }
    }

    fun upDownloadList() {
        val currentDownloadTask = DownloadUtils.currentTask
        val dispatch = DownloadManager.instance().dispatch
        // Compares exact classes, so a subclass of DownloadDispatcher is rejected too, and the
        // exception stops the refresh before any list is touched.
        if (dispatch::class.java != DownloadDispatcher::class.java) {
            throw java.lang.IllegalStateException("The current dispatcher is $dispatch not DownloadDispatcher exactly!")
        }
        // max(1, 5) always yields 5, so up to five downloads may run in parallel.
        dispatch.maxParallelCount = max(1, 5)

        // With no current task, rows still stored as state 1 are saved as state 5, which the
        // rebuild below shows as paused.
        if(currentDownloadTask == null) {
            for(d in LitePal.where("state=1")
                .find(DownloadSql::class.java)) {
                d.apply {
                    state = 5
                    save()
                }
            }
        }
        // Detached before the rebuild so no progress event rewrites rows while the lists are
        // cleared and refilled; it is reattached after both lists are filled.
        DownloadUtils.progressCallback = null

        App.runOnNormalThread {
            // 清除所有下载文件监听
            DownloadUtils.progressCallback = null

            listDownloadIng.clearList()
            listDownloadComplete.clearList()

            for(d in LitePal.findAll(DownloadSql::class.java)) {
                val item = ListItem()
                // The row id is the record id cut to Int, and the callback matches on it widened
                // back to Long.
                item.id = d.id.toInt()
                item.name = d.name
                // t3 carries the m3u8 flag so the callback can show segment counts instead of byte
                // sizes.
                item.t3 = d.isM3u8
                item.setData("state",d.state)

                // Names over 25 chars keep the first 20 and last 5, so a 30-char name becomes 28
                // chars with "..." in the middle.
                if (item.name.length > 25) item.name = item.name.substring(0,20)+"..."+item.name.substring(item.name.length-5)
                // m3u8 records show counts such as " 3 / 10"; others show sizes such as
                // "1.50MB/3.00MB".
                if (d.isM3u8) item.info = " "+d.cur+" / "+d.total else item.info = formatSize(d.cur)+"/"+formatSize(d.total)

                // A null extension leaves img unset. "apk" in any letter case gets the android
                // icon, and every other extension gets the download icon.
                val fileEnd = UrlUtils.getExtension(item.name)
                if (fileEnd!=null) {
                    item.img = when {
                        fileEnd.equals("apk", true) -> {
                            "img:android"
                        }
                        else -> {
                            "img:xiazaizhong"
                        }
                    }
                }

                // 判断下载状态
                val state = d.state
                // States 6, 1, 16 and 0/5/4 all go to the in-progress list, each with its own text
                // and button. State 8 goes to the completed list, and any other state appears in
                // neither list.
                when (state) {
                    6 -> {
                        item.msg = "排队中"
                        item.button = App.getString(R.string.暂停)
                        listDownloadIng.list.add(item)
                    }
                    1 -> {
                        item.msg = "下载中"
                        item.button = App.getString(R.string.暂停)
                        listDownloadIng.list.add(item)
                    }
                    16 -> {
                        item.button = App.getString(R.string.重试)
                        item.msg = App.getString(R.string.失败)
                        listDownloadIng.list.add(item)
                    }
                    0, 5, 4 -> {
                        item.msg = App.getString(R.string.暂停)
                        item.button = App.getString(R.string.继续)
                        listDownloadIng.list.add(item)
                    }
                    // b marks a finished row, and ItemClickAction opens or renames only rows with
                    // b set.
                    8 -> {
                        item.b = true

                        item.info = ""
                        item.button = ""

                        val endName = UrlUtils.getExtension(item.name)
                        // Completed rows pick icon and message by extension, in this order: apk,
                        // image, video, then a small set of fixed types.
                        when {
                            endName.equals("apk", true) -> {
                                // app应用
                                item.imgId = 0
                                item.img = "apk:${d.dir}${d.name}"

                                val f = d.dir + d.name

                                var apkName: String? = null

                                    // Any exception while reading the archive is swallowed,
                                    // leaving apkName null.
                                    try {
                                        val pAppInfo = context.packageManager.getPackageArchiveInfo(f, PackageManager.GET_ACTIVITIES )
                                        if (pAppInfo != null) {
                                            val appInfo = pAppInfo.applicationInfo
                                            // Pointing both source dirs at the archive lets
                                            // loadLabel read the label from an apk that is not
                                            // installed.
                                            appInfo.sourceDir = f
                                            appInfo.publicSourceDir = f
                                            apkName = try {
                                                appInfo.loadLabel(context.packageManager).toString()
                                            } catch (e: OutOfMemoryError) {
                                                // An OutOfMemoryError while loading the label also
                                                // yields null.
                                                e.toString()
                                                null
                                            }
                                        }

                                    } catch (ignore: Exception) {
                                    }

                                // Falls back to the stored file name when no label could be read.
                                if (apkName == null) apkName = d.takeIf { it != null }?.name
                                item.name = apkName!!
                                // For apks the label becomes the title and the file name moves to
                                // the message line.
                                item.msg = d.name
                                item.info = ""

                            }
                            UrlUtils.isImageExtension(UrlUtils.getExtension(d.name) ?: "") -> {
                                // 图片
                                val path = d.dir + d.name

                                // 图片是否存在
                                val imgFile = FileUtils.getFileByPath(path)
                                if (imgFile==null || !imgFile.exists() || !imgFile.isFile) {
                                    item.img = "img:wutumoshi"
                                } else {
                                    item.img =  "file:///$path";
                                }
                            }
                            UrlUtils.isVideoExtension(endName) -> {
                                item.img = "img:shiping"
                                // Reloads the record by id to read isM3u8: m3u8 videos show
                                // "m3u8", others their total size.
                                if (LitePal.find(DownloadSql::class.java, item.id.toLong()).isM3u8) item.msg = "m3u8" else item.msg = formatSize(d.total)?: ""
                            }
                            else -> {
                                item.msg = formatSize(d.total)?: ""

                                // Matched case-sensitively, so "JS" or "TXT" falls through to the
                                // generic file icon.
                                when (endName) {
                                    "js" -> {
                                        item.imgId = R.mipmap.wenjian_js
                                    }
                                    "txt" -> {
                                        item.imgId = R.mipmap.wenjian_t
                                    }
                                    "json" -> {
                                        item.imgId = R.mipmap.wenjian_json
                                    }
                                    "mqz" -> {
                                        item.imgId = R.mipmap.qm
                                    }
                                    else -> {
                                        item.imgId = R.mipmap.wenjian
                                    }
                                }
                            }
                        }

                        // 长度修改
                        if (item.msg.length > 35) item.msg = item.msg.substring(0,30)+" ... "+item.msg.substring(item.msg.length-10)
                        // Each completed row is inserted at the top, so the last record read
                        // appears first.
                        listDownloadComplete.list.add(0, item)
                    }
                }

            }

            listDownloadComplete.re()
            listDownloadIng.re()

            // Finds the reported id in the in-progress list and rewrites only that row, all under
            // the shared lock.
            DownloadUtils.progressCallback =
                fun(id: Long, state: Int, size: Long, total: Long) {
                    lock.withLock {
                        var item: ListItem? = null
                        // item stays null only when the in-progress list is empty, which leads to
                        // a full rebuild below. An id missing from a non-empty list changes
                        // nothing.
                        for (i in 0 until listDownloadIng.list.size) {
                            item = listDownloadIng.getItem(i)!!
                            if (id == item.id.toLong()) {
                                item.setData("state", state)
                                var info = ""

                                // With a total of 0 the size text stays empty, and the percent
                                // below falls back to 0.
                                if (total != 0L) info =
                                    if (item.t3) " $size / $total" else "${formatSize(size)}/${
                                        formatSize(total)
                                    }"

                                when {
                                    state == 6 -> {
                                        item.msg = "排队中"
                                        item.button = App.getString(R.string.暂停)
                                    }
                                    state == 0 || state == 5 -> {
                                        item.msg = "暂停下载"
                                        item.button = App.getString(R.string.继续)
                                    }
                                    // The percent is size / total × 100, truncated: 512 of 2048
                                    // gives 25%.
                                    state == 1 -> {
                                        // 只显示下载进度和信息
                                        item.msg =
                                            "${App.getString(R.string.下载中)} ▪ ${(if (total > 0L) (size/total.toDouble()) * 100 else 0.0).toInt()}% ▪ ${info}"
                                        item.button = App.getString(R.string.暂停)
                                    }
                                    state == 16 -> {
                                        item.button = App.getString(R.string.重试)
                                        item.msg = App.getString(R.string.下载失败)
                                    }
                                    // A finished task must move to the completed list, so the
                                    // whole view is rebuilt instead of redrawing this row.
                                    state == 8 -> {
                                        upDownloadList()
                                        return
                                    }
                                }

                                // States not matched above keep their old text; only the stored
                                // state changes before the row is redrawn.
                                listDownloadIng.re(i)

                                return
                            }
                        }

                        if (item == null) upDownloadList()
                    }

                }

            // 没有已完成的记录时隐藏标题
            App.runOnUi {
                // Runs on the UI thread because it changes view visibility, and hides the
                // completed header when that list is empty.
                if (listDownloadComplete.list.size == 0) ttComplete.visibility = View.GONE else ttComplete.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The open-page listener runs only when the downloader type is non-zero and b is true.
     */
    override fun setIsDialog(b: Boolean) {
        if (AppConfigUtils.downloaderType != 0) if (b) onOpenPageListener?.invoke()
    }

}

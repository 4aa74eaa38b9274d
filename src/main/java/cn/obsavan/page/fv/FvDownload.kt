/*
 * Shows the download manager's tasks in two lists, in progress and completed, and handles actions
 * on single items. refreshDownloadLists copies every task from the shared DownloadManagerHolder
 * instance into ListItems through fillItem, then registers an FvDownloadListener;
 * removeDownloaderListener undoes the registration so that a later refresh rebuilds both lists.
 * fillItem turns a task's state code into the row's message, button text, icon and the b flag, and
 * DownloadAdapter reads the stored state again to pick the row button's icon. showItemMenu offers
 * open, rename, delete and optional batch delete, changing the manager's task lists while holding
 * their monitors.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.extend.HeadDialogView
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.mtools.net.DownloadManagerHolder
import cn.obsavan.mtools.net.download.DownloadListener
import cn.obsavan.mtools.net.download.DownloadTask
import cn.obsavan.mtools.net.download.MDownload
import cn.obsavan.page.VideoPage
import listview.CheckableItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import app.files.UrlUtils
import com.blankj.utilcode.util.FileUtils
import okio.FileSystem
import okio.Path.Companion.toPath
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class FvDownload(context: Context, set: AttributeSet): HeadDialogView(context, set) {
    lateinit var mRoot:View
    lateinit var listDownloadIng:ListView
    lateinit var listDownloadComplete:ListView
    lateinit var ttComplete:TextView
    lateinit var divThird:View
    /**
     * Read lock held while the lists are rebuilt; it must be assigned before refreshDownloadLists
     * runs, since that method dereferences it with !!.
     */
    var lock: ReentrantReadWriteLock.ReadLock? = null
    /**
     * Non-null while a listener from this view is registered with the manager;
     * refreshDownloadLists does nothing until removeDownloaderListener clears it.
     */
    var downloaderListener: DownloadListener? = null

    override fun removeDownloaderListener() {
        val listener = downloaderListener
        if (listener != null){
            // The shared manager is created on first use here, as in the other manager calls of
            // this view, so callers need not set it up first.
            if (DownloadManagerHolder.instance == null) {
                DownloadManagerHolder.instance = MDownload()
            }
            val ml = DownloadManagerHolder.instance!!
            // Removal holds the listeners monitor, the same one the rename path holds while
            // notifying listeners.
            synchronized(ml.listeners) {
                ml.listeners.remove(listener)
            }
        }
        // Cleared even when nothing was registered, so the next refreshDownloadLists always
        // rebuilds.
        downloaderListener = null
    }

    override fun refreshDownloadLists() {
        // A refresh only happens when no listener is registered; two calls without
        // removeDownloaderListener between them leave the lists as the first call built them.
        if (downloaderListener== null){
            if (DownloadManagerHolder.instance == null) {
                DownloadManagerHolder.instance = MDownload()
            }
            val ml = DownloadManagerHolder.instance!!
            downloaderListener?.let { listener ->
                synchronized(ml.listeners) {
                    ml.listeners.remove(listener)
                }
            }
            downloaderListener = FvDownloadListener(this)
            // Both lists are cleared and refilled, downloading tasks first and completed tasks
            // second, and the new listener is added before the read lock is released.
            lock!!.withLock {

                listDownloadIng.clearList()
                listDownloadComplete.clearList()

                ml.downloadingTasks.forEach {
                    val li = ListItem()
                    fillItem(it, li)
                    listDownloadIng.addItem(li)
                }
                ml.completedTasks.forEach {
                    val li = ListItem()
                    fillItem(it, li)
                    listDownloadComplete.addItem(li)
                }
                downloaderListener?.let { ml.addListener(it) }

            }
        }
    }

    /**
     * Shows the item menu at the coordinates f and f1; z adds a fourth entry, so choice index 3
     * only exists when z is true.
     */
    fun showItemMenu(z: Boolean, item: ListItem, f: Float, f1: Float) {
        val list = ArrayList<String>()
        list.add(App.getString(R.string.打开))
        list.add(App.getString(R.string.编辑))
        list.add(App.getString(R.string.删除))
        if (z) {
            list.add(App.getString(R.string.批量删除))
        }

        val ss = list.toTypedArray()
        DiaUtils.showRadioStringDialog(f, f1,{
            try {
                when (it) {
                    0 -> {
                        // b is set only by fillItem for completed tasks (state 2), so an
                        // unfinished download gets a toast instead of being opened.
                        if ((item.b)) {
                            App.withWebPage { val fp = this
                                if (UrlUtils.isVideoExtension(UrlUtils.getExtension(item.t))) {
                                    fp.openPage(
                                        VideoPage.create(
                                            item.name,
                                            "file:///" + item.t
                                        ),
                                        false,
                                        false
                                    )
                                } else {
                                    UrlRouter.openLocalFile(item.t, "")
                                }

                                onOpenPageListener?.invoke()
                            }
                        } else App.toast("未下载完成")
                    }
                    1 -> {
                        // Renaming is likewise limited to completed items.
                        if ((!item.b)) {
                            App.toast("请在下载完成后操作")
                            return@showRadioStringDialog
                        }

                        DiaUtils.showTextInputDialog(
                            App.getString(R.string.重命名),"name",item.name
                        ) { tr ->
                            if (tr.isEmpty() || tr.replace(Regex("\\s"), "").replace(" ", "").isEmpty() || tr == item.name) {
                                App.toast("error")
                            } else {
                                val filex0 = item.t.toPath()
                                // The new path is the old file's folder plus the entered name; it
                                // is null only when the stored path has no parent.
                                val filex1 = filex0.parent?.div(tr)
                                if (filex1 == null) {
                                    DiaUtils.showResultToast("重命名失败，无法操作。")
                                } else {
                                    if (DownloadManagerHolder.instance == null) {
                                        DownloadManagerHolder.instance = MDownload()
                                    }
                                    val ml = DownloadManagerHolder.instance!!
                                    val filePath = item.t
                                    val oldPath = filePath.toPath()
                                    val fileSystem = FileSystem.SYSTEM
                                    // Every failed check returns false from this labelled block,
                                    // so all failures end in the same toast. On success only the
                                    // file is moved on disk, the matching completed task's name
                                    // changes, and listeners are
                                    // told of that task.
                                    val renamed = run rename@{
                                        // Refuses when the source file is gone or the target name
                                        // already exists on disk, so the move never overwrites a
                                        // file.
                                        if (!fileSystem.exists(oldPath)) return@rename false
                                        val newPath = oldPath.parent?.div(tr) ?: return@rename false
                                        if (fileSystem.exists(newPath)) return@rename false

                                        var task: DownloadTask? = null
                                        synchronized(ml.completedTasks) {
                                            // Finds the completed task whose file path equals the
                                            // item's path; without one there is no record to
                                            // rename, and the file stays where it was.
                                            for (i in 0 until ml.completedTasks.size()) {
                                                if (ml.completedTasks.list[i].filePath() == filePath) {
                                                    task = ml.completedTasks.list[i]
                                                    break
                                                }
                                            }
                                        }
                                        val target = task ?: return@rename false

                                        val newFilePath = newPath.toString()
                                        // 新路径已被下载中的任务占用
                                        synchronized(ml.downloadingTasks) {
                                            // This check runs before the move, so a clash leaves
                                            // the file unmoved.
                                            for (t in ml.downloadingTasks) {
                                                if (t.filePath() == newFilePath) return@rename false
                                            }
                                        }
                                        // A failing move returns false before any record or
                                        // listener is touched.
                                        try {
                                            fileSystem.atomicMove(oldPath, newPath)
                                        } catch (e: Exception) {
                                            return@rename false
                                        }
                                        // 移除占用新路径的已完成记录
                                        synchronized(ml.completedTasks) {
                                            // Only the first completed record still pointing at
                                            // the new path is removed, by index under the list's
                                            // monitor, and reported through
                                            // onTaskRemoved(newFilePath, true).
                                            for (i in 0 until ml.completedTasks.size()) {
                                                if (ml.completedTasks.list[i].filePath() == newFilePath) {
                                                    ml.completedTasks.remove(i)
                                                    ml.onTaskRemoved(newFilePath, true)
                                                    break
                                                }
                                            }
                                        }

                                        target.name = tr
                                        synchronized(ml.listeners) {
                                            for (listener in ml.listeners) {
                                                listener.onTaskChanged(target)
                                            }
                                        }
                                        ml.notifyListChanged(2)
                                        true
                                    }
                                    if (renamed) {
                                        App.toast("重命名成功")
                                    } else {
                                        App.toast("重命名失败")
                                    }
                                }
                            }
                        }
                    }
                    // Batch delete offers the completed list only; BatchDeleteConfirm asks for
                    // confirmation and does the deletion.
                    3 -> {
                        DiaUtils.showBatchSelectEditor(
                            listDownloadComplete.list, App.getString(R.string.批量删除),
                            App.getString(R.string.删除),App.getString(R.string.取消), BatchDeleteConfirm)

                    }
                    // Choice 0 deletes with true and choice 1 with false as the second argument;
                    // choice 2 and any other index do nothing.
                    2 -> {
                        DiaUtils.showThreeButtonDialog(App.getString(R.string.删除确认), App.getString(R.string.是否删除记录及文件),
                            App.getString(R.string.同时删除文件), App.getString(R.string.仅删除记录), App.getString(R.string.取消)
                        ) {
                            when (it) {
                                0 -> {
                                    if (DownloadManagerHolder.instance == null) {
                                        DownloadManagerHolder.instance = MDownload()
                                    }
                                    DownloadManagerHolder.instance!!.delete(item.t, true)
                                }
                                1 -> {
                                    if (DownloadManagerHolder.instance == null) {
                                        DownloadManagerHolder.instance = MDownload()
                                    }
                                    DownloadManagerHolder.instance!!.delete(item.t, false)
                                }
                            }
                        }


                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while handling the chosen entry are printed and not rethrown.
                e.printStackTrace()
            }

        }, *ss)

    }

    /**
     * Copies a task into a row: name, t3, t, the stored state and info are always overwritten, and
     * msg and button change only for the state codes handled below; item.name must not be null.
     */
    fun fillItem(item: DownloadTask, li: ListItem) {
        li.name = item.name!!
        li.t3 = item.isStream()
        li.t = item.filePath()

        li.setData("state", item.state)

        // Names over 25 characters keep the first 20 and the last 5 around "...": a 40-character
        // name becomes 28 characters, and the last 5 characters usually keep the extension for the
        // lookups below.
        if (li.name.length > 25) {
            val s1 = li.name.substring(0, 20)
            val s2 = li.name.substring(li.name.length - 5)
            li.name = "$s1...$s2"
        }
        li.info = item.progress.toString() + "%"

        // The extension comes from the shortened name; apk gets the android icon and any other
        // extension the downloading icon, while a null extension leaves img unchanged.
        val suff = UrlUtils.getExtension(li.name)
        if (suff != null) {
            if (suff.equals("apk", true))
                li.img = "img:android"
            else
                li.img = "img:xiazaizhong"
        }


        // State codes handled: 4 paused, 0 queued, 1 and 3 downloading, -1 failed, 2 completed;
        // any other code leaves msg and button as they were.
        if (item.state == 4) {
            li.msg = App.getString(R.string.暂停)
            li.button = App.getString(R.string.继续)
        } else if (item.state == 0) {
            li.msg = "排队中"
            li.button = App.getString(R.string.暂停)
        } else if (item.state == 1 || item.state == 3) {
            li.msg = "下载中 ▪ " + item.progress + "%"
            // Stream tasks show only the percentage; others add the downloaded size and the total,
            // with an unknown-size label when totalSize is zero or less.
            if (!item.isStream()) {
                li.msg += " ▪ " + formatSize(item.downloadedSize)
                if (item.totalSize <= 0) {
                    li.msg += "/" + "未知大小"
                } else
                    li.msg += "/" + formatSize(item.totalSize)
            }
            li.button = App.getString(R.string.暂停)
        } else if (item.state == -1) {
            li.button = App.getString(R.string.重试)
            li.msg = App.getString(R.string.失败)
        } else if (item.state == 2) {
            // b marks the row as finished, which showItemMenu requires before opening or renaming.
            li.b = true
            li.info = ""
            li.button = ""
            // A total of -1 is replaced by the downloaded size and written back into the task, so
            // later size displays use that value.
            if (item.totalSize == -1L) item.totalSize = item.downloadedSize

            val suff = UrlUtils.getExtension(li.name)
            // The extension is read from the possibly shortened name; a null extension compares as
            // not equal to apk.
            if (suff.equals("apk", ignoreCase = true)) {
                li.imgId = 0
                li.img = "apk:${item.filePath()}"

                // 读取安装包中的应用名称
                val path = li.t
                val label: String? = try {
                    val packageManager: PackageManager = context.packageManager
                    // The label is read from the archive file itself; setting sourceDir and
                    // publicSourceDir to that path lets loadLabel resolve the archive's resources.
                    val packageArchiveInfo: PackageInfo? = packageManager.getPackageArchiveInfo(path, 1)
                    if (packageArchiveInfo != null) {
                        val applicationInfo: ApplicationInfo = packageArchiveInfo.applicationInfo
                        applicationInfo.sourceDir = path
                        applicationInfo.publicSourceDir = path
                        try {
                            applicationInfo.loadLabel(packageManager).toString()
                        } catch (e: OutOfMemoryError) {
                            e.toString()
                            null
                        }
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
                // Any failure, including an unreadable archive or an OutOfMemoryError while
                // loading the label, falls back to the shortened file name.
                li.name = label ?: li.name

                li.msg = li.name
                li.info = ""

            } else {
                val suff2 = UrlUtils.getExtension(li.name)
                // An image uses the file itself as its thumbnail when it exists as a regular file;
                // otherwise it gets a placeholder icon.
                if (UrlUtils.isImageExtension(suff2 ?: "")) {
                    val f = FileUtils.getFileByPath(li.t)
                    if (f!=null && f.exists() && f.isFile){
                        li.img = "file:///${li.t}"
                    }else{
                        li.img = "img:wutumoshi"
                    }
                } else {
                    if (UrlUtils.isVideoExtension(suff)){
                        if (item.isStream())
                            li.msg = "视频流"
                        else
                            li.msg = formatSize(item.totalSize)?:"--"
                        li.img = "img:shiping"
                    }else{
                        li.msg = formatSize(item.totalSize)?:"--"
                        // Other files get an icon resource by exact, case-sensitive extension,
                        // with a generic file icon for the rest.
                        when (suff) {
                            "json" -> li.imgId =R.mipmap.wenjian_json
                            "txt" -> li.imgId = R.mipmap.wenjian_t
                            "mqz" -> li.imgId = R.mipmap.qm
                            "js" -> li.imgId = R.mipmap.wenjian_js
                            else -> li.imgId = R.mipmap.wenjian
                        }
                    }
                }

            }

            // Completed-row messages over 35 characters keep the first 30 and the last 10, joined
            // by " ... "; a 50-character message becomes 45 characters.
            val len = 35
            val lens = 30
            val ens = " "
            val line = "..."
            if (li.msg.length > len) {
                val s1 = li.msg.substring(0, lens)
                val s2 = li.msg.substring(li.msg.length - 10)
                li.msg = s1 + ens + line + ens + s2
            }
        }
    }

    /**
     * 宿主是dialog
     */
    override fun setIsDialog(z: Boolean) {
        // onOpenPageListener runs only when the downloader type is non-zero and the host is a
        // dialog; in every other case the call has no effect.
        if (AppConfigUtils.downloaderType != 0) {
            if (z) {
                onOpenPageListener?.invoke()
            }
        }
    }

    class DownloadAdapter(list: MutableList<ListItem>?, i: Int) :
        CheckableItem(i, list) {

        override fun convert(
            holder: MyItemBaseViewHolder?,
            item: ListItem?
        ) {
            if (item != null) {
                super.convert(holder, item)
                val b = holder!!.getView(R.id.btn)
                // Uses the state code that fillItem stored: 0, 1 and 3 show the pause icon, 2
                // hides the button, and any other Int, such as 4 or -1, shows the download icon; a
                // missing or non-Int value leaves the button untouched.
                val obj = item.getData("state")
                if (obj != null) {
                    if (obj is Int) {
                        val i = obj
                        if (i == 1 || i == 0 || i == 3) {
                            b.visibility = View.VISIBLE
                            (holder.getView(R.id.button) as ImageView).setImageResource(R.mipmap.download_pause)
                        } else if (i == 2) {
                            b.visibility = View.GONE
                        } else {
                            b.visibility = View.VISIBLE
                            (holder.getView(R.id.button) as ImageView).setImageResource(R.mipmap.download_download)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * Divides by 1024 at each step and stops at GB, with two decimals above bytes: 1536 gives
         * 1.50KB, 5242880 gives 5.00MB, and sizes beyond 1024 GB stay in GB. Values under 1024,
         * negatives such as -1 included, print as whole bytes.
         */
        fun formatSize(size: Long): String {
            fun toStringFormat2(count: Double): String {
                // String.format uses the default locale, so the decimal separator can be a comma.
                return String.format("%.2f", count)
            }

            val per = 1024L

            if (size < per) {
                return "" + size + "B"
            }
            val size1 = size / per.toDouble() // 长度为KB

            if (size1 < per) {
                return toStringFormat2(size1) + "KB"
            }

            val size2 = size1 / per // 长度为MB
            if (size2 < per) {
                return toStringFormat2(size2) + "MB"
            }

            val size3 = size2 / per // 长度为GB

            return toStringFormat2(size3) + "GB"
        }
    }
}

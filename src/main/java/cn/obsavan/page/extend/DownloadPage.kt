/*
 * Shows the downloader's tasks in two lists, unfinished ones in listDownloadIng and finished ones
 * (status 5) in listDownloadComplete, and keeps them current through a registered
 * DownloadTaskListener. reloadLists registers that listener once and then, under the read lock,
 * rebuilds both lists by turning each DownloadInfo into a ListItem with updateItem. updateItem
 * derives the name, path, progress text, button label and icon from the task status.
 * detachListener unregisters the listener so that a later reloadLists can rebuild.
 * DownloadItemAdapter chooses each row's button from the stored "state", and showContextMenu
 * builds the action card for a tapped item.
 */
package cn.obsavan.page.extend

import android.annotation.SuppressLint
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
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.gecko.是火狐扩展包
import cn.obsavan.mbrowser.R
import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.mtools.net.download.DownloadListener
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.browser.core.download.DownloadTextFormat
import engine.MDownloaderFactory
import app.files.UrlUtils
import listview.CheckableItem
import app.settings.AppSettings
import java.io.File
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import com.blankj.utilcode.util.FileUtils

@SuppressLint("ViewConstructor")
class DownloadPage(context: Context, attrs: AttributeSet?) : HeadDialogView(context, attrs) {

    lateinit var mRoot: View
    lateinit var listDownloadIng: ListView
    lateinit var listDownloadComplete: ListView
    lateinit var ttComplete: TextView
    lateinit var divThird: View

    /**
     * Must be assigned before reloadLists runs, because it is dereferenced with !! there and both
     * lists are rebuilt while it is held.
     */
    var lock: ReentrantReadWriteLock.ReadLock? = null

    /**
     * Non-null means a listener is already registered, and reloadLists then returns at once;
     * detachListener sets it back to null.
     */
    var downloaderListener: DownloadListener? = null

    /**
     * Removes the listener from the factory's list and clears the field, so the next reloadLists
     * registers a fresh one and rebuilds both lists.
     */
    override fun detachListener() {
        downloaderListener?.let { MDownloaderFactory.create().listeners.remove(it) }
        downloaderListener = null
    }

    override fun setIsDialog(isDialog: Boolean) {
        // The open-page callback runs only when downloaderType is non-zero and the page is shown
        // as a dialog; in every other case nothing happens.
        if (AppSettings.downloaderType != 0 && isDialog) {
            onOpenPageListener?.invoke()
        }
    }

    /**
     * item.t is the path or URI that updateItem stored. The APK check is made first, so its labels
     * win over the stream labels. The first label is R.string.安装, the literal 播放 or R.string.打开,
     * followed by edit and delete. R.string.批量删除 is appended as a fourth entry only when
     * showBatchDelete is true. The card opens at energyX/energyY, and DownloadItemMenu receives
     * the same flags.
     */
    fun showContextMenu(showBatchDelete: Boolean, downloadItem: ListItem, energyX: Float, energyY: Float){
        val isAPK = 是火狐扩展包(downloadItem.t, 文件 = File(downloadItem.t))
        // streaming urls and transport-stream files are played instead of opened
        val isM3U8 = UrlUtils.isStreamingUrl(downloadItem.t) || run {
            // A missing extension becomes "" and matches nothing. The t3 flag that updateItem
            // copies from isM3u8 also marks the item as playable.
            val ext = UrlUtils.getExtension(downloadItem.t)?.lowercase(Locale.ROOT) ?: ""
            ext =="ts" || ext=="m2ts" || ext=="mts" || downloadItem.t3
        }
        val menu = DownloadItemMenu(downloadItem,isAPK,this,isM3U8)
        (if(isAPK) arrayOf(App.getString2(R.string.安装),App.getString2(R.string.编辑),App.getString2(R.string.删除))
        else if(isM3U8) arrayOf("播放",App.getString2(R.string.编辑),App.getString2(R.string.删除))
        else arrayOf(App.getString2(R.string.打开),App.getString2(R.string.编辑),App.getString2(R.string.删除))
                ).let { if(showBatchDelete)it.plus(App.getString2(R.string.批量删除)) else it }
            .let {
                App.withActivity(
                    ListCardBuilder(
                        ArrayList(it.map { ListItem(it) }),
                        0,
                        energyX,
                        energyY,
                        menu
                    )
                )
            }
    }

    /**
     * The button depends on "state": 0, 1 and 2 show the pause icon, 5 hides the button, and any
     * other value shows the download icon.
     */
    class DownloadItemAdapter(layoutResId: Int, data: List<ListItem?>?) :
        CheckableItem(layoutResId,data) {
        override fun convert(helper: MyItemBaseViewHolder?, item: ListItem?) {
            item ?: return
            helper ?: return
            super.convert(helper, item)
            val btn = helper.getView<View>(R.id.btn)
            // Items without an Int "state" keep whatever super.convert left on the button.
            val v = item.getData("state") as? Int ?: return
            when(v){
                1,2,0 -> {
                    btn.visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.button).setImageResource(R.mipmap.download_pause)
                }
                5 -> {
                    btn.visibility = View.GONE
                }
                else -> {
                    btn.visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.button).setImageResource(R.mipmap.download_download)
                }
            }
        }
    }

    /**
     * The early return makes the rebuild happen only once after construction or after
     * detachListener.
     */
    override fun reloadLists(){
        if(downloaderListener != null) return
        val downloader = MDownloaderFactory.create()
        val listeners = downloader.listeners
        downloaderListener?.let { listeners.remove(it) }
        downloaderListener = DownloadTaskListener(this)
        // Unfinished tasks go to the first list and status-5 tasks to the second, each in getTasks
        // order.
        lock!!.withLock {
            listDownloadIng.clearList()
            listDownloadComplete.clearList()
            downloader.getTasks().filter { it.status != 5 }.forEach {
                val d = ListItem()
                updateItem(it,d)
                listDownloadIng.addItem(d)
            }
            downloader.getTasks().filter { it.status == 5 }.forEach {
                val d = ListItem()
                updateItem(it,d)
                listDownloadComplete.addItem(d)
            }
            // The listener is added last, after both lists are filled, and only if it is not
            // already present.
            downloaderListener?.let { if(!listeners.contains(it)) listeners.add(it) }
        }
    }

    /**
     * Fills the given item in place. Fields that a status branch does not touch keep their earlier
     * values, and an unrecognised status changes only name, t, state, info and img.
     */
    fun updateItem(info: DownloadInfo, item:ListItem){
        // fileName must be non-null, otherwise this throws.
        item.name = info.fileName!!
        item.t3 = info.isM3u8
        // item.t holds the cookie when it is non-blank, otherwise savePath. The later file checks,
        // the label read and the menu all use item.t. (MDownloader puts a finished task's final
        // path or content URI in cookie.)
        item.t = info.cookie.ifBlank { info.savePath }
        item.setData("state",info.status)
        // A 30-character name becomes its first 20 characters, "..." and its last 5, giving 28
        // characters; names of 25 characters or fewer are kept as they are.
        if (item.name.length > 25) item.name = item.name.substring(0, 20) + "..." + item.name.substring(item.name.length - 5)
        // MDownloader carries the percentage in threadCount.
        item.info = "${info.threadCount}%"
        val ext = UrlUtils.getExtension(item.name)
        if (ext != null) {
            // With no extension, img is left unchanged.
            item.img = if (ext.equals("apk", true)) "img:android" else "img:xiazaizhong"
        }
        when(info.status){
            1,2 -> {
                // A blank tag is passed as null.
                item.msg = DownloadTextFormat.buildProgressText(info.downloadedSize, info.fileLength, info.totalSize, info.tag.ifBlank { null })
                item.button = App.getString2(R.string.暂停)
            }
            3 -> {
                item.msg = DownloadTextFormat.buildPausedText(info.downloadedSize, info.fileLength)
                item.button = App.getString2(R.string.继续)
            }
            4 -> {
                item.button = App.getString2(R.string.重试)
                // A failed task shows the partial size only when some bytes were downloaded.
                item.msg = if(info.downloadedSize > 0){
                    App.getString2(R.string.失败) + " · " + DownloadTextFormat.buildPausedText(info.downloadedSize, info.fileLength)
                } else {
                    App.getString2(R.string.失败)
                }
            }
            5 -> {
                // A finished item gets b = true and has its percentage and button text cleared.
                item.b = true
                item.info = ""
                item.button = ""
                // An unknown length of -1 is replaced by the downloaded size, both on the
                // DownloadInfo itself and for the formatSize calls below.
                if(info.fileLength == -1L)info.fileLength = info.downloadedSize
                val ext = UrlUtils.getExtension(item.name)
                if(ext.equals("apk",true)){
                    item.imgId = 0
                    // The icon uses savePath, while the label below is read from item.t, which may
                    // be the cookie value.
                    item.img = "apk:" + info.savePath
                    // read the app label from the downloaded package
                    var label: String? = null
                    try {
                        val packageManager = context.packageManager
                        // sourceDir and publicSourceDir are pointed at the same archive so that
                        // loadLabel can resolve the label from the downloaded package.
                        val packageInfo: PackageInfo? = packageManager.getPackageArchiveInfo(item.t, PackageManager.GET_ACTIVITIES)
                        if (packageInfo != null) {
                            val applicationInfo: ApplicationInfo = packageInfo.applicationInfo!!
                            applicationInfo.sourceDir = item.t
                            applicationInfo.publicSourceDir = item.t
                            try {
                                label = applicationInfo.loadLabel(packageManager).toString()
                            } catch (e: OutOfMemoryError) {
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // When reading fails, including on OutOfMemoryError, label stays null and the
                    // truncated file name is kept.
                    item.name = label ?: item.name
                    item.msg = item.name
                    item.info = ""
                }else{
                    val imageExt = UrlUtils.getExtension(item.name) ?: ""
                    // The thumbnail is used only when item.t names an existing regular file;
                    // otherwise a placeholder is shown.
                    if(UrlUtils.isImageExtension(imageExt)){
                        val f = FileUtils.getFileByPath(item.t)
                        if(f != null && f.exists() && f.isFile){
                            item.img = "file:///${item.t}"
                        }else{
                            item.img = "img:wutumoshi"
                        }
                    }else if(UrlUtils.isVideoExtension(ext) || info.isM3u8 || (ext.equals("ts",true))){
                        item.msg = if (info.isM3u8) "视频流" else formatSize(info.fileLength)
                        item.img = "img:shiping"
                    }else{
                        item.msg = formatSize(info.fileLength)
                        // The icon is chosen by lowercase extension: crx and xpi share the js
                        // icon, and unknown extensions get the generic one.
                        item.imgId = when(ext?.lowercase(Locale.ROOT)){
                            "txt" -> R.mipmap.wenjian_t
                            "json" -> R.mipmap.wenjian_json
                            "js" -> R.mipmap.wenjian_js
                            "crx" -> R.mipmap.wenjian_js
                            "xpi" -> R.mipmap.wenjian_js
                            "mqz" -> R.mipmap.qm
                            else -> R.mipmap.wenjian
                        }
                    }
                }
                // A message longer than 35 characters becomes its first 30 characters, " ... " and
                // its last 10, which is 45 characters.
                if(item.msg.length > 35) item.msg = item.msg.substring(0,30) + " ... " + item.msg.substring(item.msg.length - 10)
            }
            0 -> {
                // Queued tasks (status 0) get the pause label, matching the pause icon that the
                // adapter shows for state 0.
                item.msg = "排队中"
                item.button = App.getString2(R.string.暂停)
            }
        }
    }

    companion object {
        @SuppressLint("DefaultLocale")
        fun formatSize(size: Long): String {
            return when {
                size < 1024 -> "${size}B"
                size < 1024 * 1024 -> String.format("%.2f", size / 1024.0) + "KB"
                size < 1024 * 1024 * 1024 -> String.format(
                    "%.2f",
                    size / 1024.0 / 1024.0
                ) + "MB"

                else -> String.format("%.2f", size / 1024.0 / 1024.0 / 1024.0) + "GB"
            }
        }
    }

}

/*
 * Shows the standard bottom download dialog for a file whose size is known and starts the download
 * on request. Invoked with the activity to attach to, it wires one click listener to cancel, copy,
 * rename and start, keeping the name in a shared Ref so renames reach the start button. Start
 * writes inline data:image URLs straight into AppData.downloadPath and saves them as a finished
 * DownloadSql record; any other URL becomes a DownloadUtils task sent with a User-Agent header.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.app.Activity
import android.content.Context
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import cn.obsavan.toolutils.utils.ViewUtils
import cn.obsavan.utils.download.DownloadUtils

import com.blankj.utilcode.util.FileIOUtils

import dialog.ViewDialog

import java.io.ByteArrayInputStream
import java.io.File
import java.math.BigDecimal

import kotlin.jvm.internal.Ref

import androidx.appcompat.app.AppCompatActivity

internal class DownloadDefaultDialog(
    private val ctx: Context,
    private val saveName: Ref.ObjectRef<String>,
    private val contentLength: Long,
    private val downUrl: String,
    private val userAgent: String
):(AppCompatActivity)->Unit {

    /**
     * Builds a fresh view on each call. The size label divides as whole numbers at every step:
     * 1536 bytes shows as 1kb, 5,000,000 as 4mb, and 1,610,612,736 first drops to 1536 whole
     * megabytes and then shows as 1.5gb; a negative length such as -1 falls into the first branch
     * and shows as -1b.
     */
    override fun invoke(it: AppCompatActivity) {

        val diaLog = ViewDialog(it)
        val view = View.inflate(ctx, R.layout.fv_dia_xiazai, null)
        val onClick = View.OnClickListener {
            when(it.id){
                R.id.downCancel -> diaLog.dismiss()
                R.id.downStart -> {
                    diaLog.dialog?.dismiss()

                    val name = saveName.element
                    // Inline base64 images are written straight to disk
                    if(downUrl.startsWith("data:image")){
                        // The name is joined to downloadPath with no separator added and can hold
                        // path parts typed in the rename prompt, which is what the containment
                        // check below guards.
                        val dir = File("${AppData.downloadPath}$name")
                        if(!isInsideDir(dir, AppData.downloadPath)){
                            App.toast("下载失败")
                            return@OnClickListener
                        }
                        // Everything after the first "64," is decoded; a missing marker or bad
                        // base64 leaves len null, and the download is reported as failed.
                        val len = try {
                            StringUtils.substringAfter(downUrl,"64,")?.let { Base64.decode(it,Base64.NO_WRAP) }
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                        // An existing file at this path is overwritten, since append is false.
                        if(len != null && FileIOUtils.writeFileFromIS(dir,ByteArrayInputStream(len),false,null)){

                            val task = DownloadSql()
                            task.downloadUrl = downUrl
                            // The record takes the same name as the file on disk.
                            task.name = name
                            task.dir = AppData.downloadPath
                            // Saved directly as a record with state 8; no DownloadUtils task is
                            // created for inline images.
                            task.state = 8
                            task.save()

                            App.toast("下载完毕")
                        } else {
                            App.toast("下载失败")
                        }
                        return@OnClickListener
                    }
                    val head = HashMap<String,String>()
                    // The caller's user agent is passed through NetUtils.getUserAgent, which
                    // yields the header value.
                    head["User-Agent"] = NetUtils.getUserAgent(userAgent)
                    val id = DownloadUtils.createTask(
                        name.trim(),
                        AppData.downloadPath,
                        downUrl,
                        head
                    )
                    if(id == 0L){
                        DiaUtils.alert(App.getString(R.string.创建任务失败))
                    } else{
                        App.toast( App.getString(R.string.开始下载了))
                        DownloadUtils.startTask(id)
                    }
                }
                R.id.downCopyUrl -> {
                    CommonUtils.copyToClipboard(ctx as Activity, downUrl)
                    diaLog.dialog?.dismiss()
                }
                R.id.downName -> {
                    DiaUtils.input(
                        App.getString(R.string.命名),
                        App.getString(R.string.标题),
                        saveName.element
                    ) { text ->
                        saveName.element = text
                        ViewUtils.findTextView(view, R.id.downName)!!.text = saveName.element
                    }

                }
            }
        }
        view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(onClick)
        view.findViewById<View>(R.id.downStart).setOnClickListener(onClick)
        view.findViewById<View>(R.id.downCancel).setOnClickListener(onClick)
        view.findViewById<View>(R.id.downName).setOnClickListener(onClick)

        // Shorten long names for display
        var s = saveName.element
        if(s.length>80){
            val start = s.substring(0,30)
            val end = s.substring(s.length - 30)
            s = "$start...$end"
        }

        view.findViewById<TextView>(R.id.downName).text = s

        // Human readable size: whole b/kb/mb, gb with two decimals
        view.findViewById<TextView>(R.id.downSize).text = (
                if(contentLength<1024){
                    "${contentLength}b"
                }else if(contentLength/1024 < 1024){
                    "${contentLength/1024}kb"
                }else if(contentLength/1024/1024 < 1024){
                    "${contentLength/1024/1024}mb"
                }else{
                    "${BigDecimal(contentLength/1024/1024/1024.0).setScale(2,4).toDouble()}gb"
                }
                )

        view.findViewById<TextView>(R.id.downUrl).text = downUrl

        diaLog.show(view,Gravity.BOTTOM)
    }

    /**
     * Both paths are resolved canonically, so ".." segments are collapsed before comparing. The
     * root gets a trailing separator, so a sibling folder such as downloads2 does not count as
     * inside downloads. For example, the name "../x.png" resolves above the root and gives false.
     * Any exception, such as an IOException during canonicalisation, also gives false.
     */
    private fun isInsideDir(file: File, base: String): Boolean {
        return try {
            val root = File(base).canonicalFile.path
            val prefix = if (root.endsWith(File.separator)) root else root + File.separator
            file.canonicalFile.path.startsWith(prefix)
        } catch (e: Exception) {
            false
        }
    }
}

/*
 * Builds and shows a bottom download dialog for a URL that carries its own request headers,
 * attached to the activity passed to invoke. One click listener serves four views: cancel closes,
 * copy puts the URL on the clipboard, the name view opens a rename prompt, and start turns the
 * header JSON into a map, creates a task in AppData.downloadPath and starts it. The file name is
 * kept in a shared Ref, so a rename made in the dialog is the name that start later uses.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import app.files.CommonUtils
import cn.obsavan.toolutils.utils.ViewUtils
import cn.obsavan.utils.download.DownloadUtils

import dialog.ViewDialog

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import androidx.appcompat.app.AppCompatActivity

internal class DownloadDefDialog(
    private val ctx: Context,
    private val saveName: Ref.ObjectRef<String>,
    private val downUrl: String,
    private val headerJson: String

):(AppCompatActivity)->Unit {

    override fun invoke(it: AppCompatActivity) {

        val diaLog = ViewDialog(it)
        val view = View.inflate(ctx, R.layout.fv_dia_xiazai, null)
        val onClick = View.OnClickListener {
            when(it.id){
                R.id.downCancel -> diaLog.dismiss()
                R.id.downStart -> {
                    diaLog.dialog?.dismiss()

                    val name = saveName.element
                    // Request headers passed in as a JSON object
                    val head = HashMap<String,String>()
                    // Empty JSON gives an empty header map; on malformed JSON the exception is
                    // printed and any keys read before it are kept.
                    if(headerJson.isNotEmpty()){
                        try{
                            val h = JSONObject(headerJson)
                            val keys = h.keys()
                            while(keys.hasNext()){
                                val key = keys.next()
                                head[key] = h.getString(key)
                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                    val id = DownloadUtils.createTask(
                        name.trim(),
                        AppData.downloadPath,
                        downUrl,
                        head
                    )
                    // createTask signals failure with 0, and then nothing is started.
                    if(id == 0L){
                        DiaUtils.alert(App.getString(R.string.创建任务失败))
                    } else{
                        App.toast( App.getString(R.string.开始下载了))
                        DownloadUtils.startTask(id)
                    }
                }
                R.id.downCopyUrl -> {
                    // Requires ctx to be an Activity; any other Context type makes this cast
                    // throw.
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
                        // Shows the full new name, not the shortened form used when the dialog
                        // opened.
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
        // A 100-character name becomes its first 30 characters, three dots and its last 30, 63
        // characters in all; names of 80 characters or fewer are shown whole.
        if(s.length>80){
            val start = s.substring(0,30)
            val end = s.substring(s.length - 30)
            s = "$start...$end"
        }

        view.findViewById<TextView>(R.id.downName).text = s
        view.findViewById<TextView>(R.id.downSize).text = "未知"
        view.findViewById<TextView>(R.id.downUrl).text = downUrl

        diaLog.show(view,Gravity.BOTTOM)
    }
}

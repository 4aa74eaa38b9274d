package androidx.compose.foundation.layout

import android.app.Activity
import android.content.Intent
import app.action2.UrlRouter
import app.task.ActionTask
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.extend.studio.mk._layout.biaoqianji.TagListCardEditor
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.WebAttrCard
import org.json.JSONObject
import web.video.WebVideoContainer

/**
 * Two-argument callback bound to [target]; [selector] picks what it does with the pair it receives
 * (a switched row and its position, an activity result, a video report).
 */
class t(@JvmField val target: Any?, @JvmField val selector: Int) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (selector) {
            // An edited row of the web attribute card keeps the typed text.
            2 -> (target as WebAttrCard).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            // A switched attribute row keeps its state as "true" or "false".
            3 -> (target as TagListCardEditor).mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            // A ticked bookmark row is selected, an unticked one is not.
            5 -> (target as BookmarkEditorActivity).listView.list[p2 as Int].isSelected = p1 as Boolean
            // The picked gallery image is copied to a temp file and decoded off the UI thread;
            // the scanner gets the result.
            6 -> {
                val activity = target as ScanActivity
                val uri = (p2 as Intent?)?.data
                if (p1 as Int == Activity.RESULT_OK && uri != null) {
                    val file = UrlRouter.copyUriToFile(uri, AppData.newTempFilePath(null)) ?: return
                    App.runOnNormalThread(ActionTask(activity.scanView, 18, file.path))
                }
            }
            // Video reports: a JSON text gives the duration in seconds, a null text the current
            // position in seconds; "error" means no video was found.
            7 -> {
                val container = target as WebVideoContainer
                val info = p1 as String?
                if (info == null) {
                    container.currentPosition = p2 as Int
                } else if (info != "error") {
                    container.duration = JSONObject(info).optDouble("duration", 0.0).toInt()
                }
            }
        }
    }
}

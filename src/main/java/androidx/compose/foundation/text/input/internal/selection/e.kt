package androidx.compose.foundation.text.input.internal.selection

import android.app.Dialog
import app.action2.UrlRouter
import app.fragment.ButtonDialogFragment
import app.settings.AppSettings
import app.ui.MultiActionLambda
import cn.obsavan.page.ivue.listview.ListView

/**
 * Popup set-up of MobileSiteRedirect (the desktop/mobile switch when the host's "m." prefix doesn't
 * match the new mode). Row 0 keeps the address and requests it in the new mode, row 1 drops or adds
 * the host's "m." and opens that, row 2 opens the web settings page; the popup closes after a tap.
 */
class e(
    val listView: ListView,
    val pcMode: Boolean,
    val change: MultiActionLambda,
    val url: String,
    val host: String
) : (Any?) -> Unit {
    override fun invoke(popup: Any?) {
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    AppSettings.pcMode = pcMode
                    change(url)
                }
                1 -> {
                    val newHost = if (pcMode) host.removePrefix("m.") else "m.$host"
                    AppSettings.pcMode = pcMode
                    change(url.replaceFirst(host, newHost))
                }
                2 -> UrlRouter.openInApp("m:set-web")
            }
            when (popup) {
                is Dialog -> popup.dismiss()
                is ButtonDialogFragment -> popup.dismiss()
            }
        }
    }
}

/*
 * When invoked with an activity, hands the stored address to the system as an ACTION_VIEW intent,
 * so any installed app that claims that address can open it.
 */
package cn.obsavan.page.ivue.videoplayer

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

internal class ShareVideoAction(
    private val url: String?
) : (AppCompatActivity) -> Unit {

    override fun invoke(app: AppCompatActivity) {
        // Null addresses or ones under five characters do nothing, and launch failures are only
        // printed.
        if (url != null && url.length >= 5) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val contentUrl = Uri.parse(url)
                intent.data = contentUrl
                app.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

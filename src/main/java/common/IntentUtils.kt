package common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import java.net.URISyntaxException

object IntentUtils {
    /**
     * Hands the address to the app that handles it: an "intent:" address as written, any other
     * scheme as a view request.
     */
    @JvmStatic
    fun openApp(context: Context, url: String) {
        try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: URISyntaxException) {
        } catch (e: ActivityNotFoundException) {
        }
    }
}

package cn.nr19.browser.core.download

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import java.lang.ref.WeakReference

/**
 * What the notification-permission request needs: the main activity (held weakly), the launcher
 * it registered in onCreate, and whether a request has already been made.
 */
object DownloadPermissionState {
    @JvmField
    var activityRef: WeakReference<out Activity>? = null

    @JvmField
    var permissionLauncher: ActivityResultLauncher<String>? = null

    @JvmField
    var requested = false
}

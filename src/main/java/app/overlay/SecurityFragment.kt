/*
 * Requests the overlay permission once the hosting activity is created. It reads the build display
 * id through SystemPropertyReader, and when that id names the ROM it first opens the vendor's app
 * security screen with request code 199. If that launch throws, it falls back to
 * OverlayPermission.requestOverlayPermission. Any other build goes straight to that request.
 * onActivityResult reacts only to code 199, by posting a DispatchRunnable2 to the main looper
 * after 500 ms.
 */
package app.overlay

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.dispatch.DispatchRunnable2
import app.floatwindow.PermissionListener
import sysprop.SystemPropertyReader
import java.util.Locale

class SecurityFragment() : Fragment() {

    constructor(i: Int) : this()

    companion object {
        // Held in the companion and exposed as a JVM static, so every instance of the fragment
        // shares this one listener slot.
        @JvmField
        var handler: PermissionListener? = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val romInfo: String? = SystemPropertyReader.get("ro.build.display.id")
        // A null or empty id skips the vendor branch and falls through to the generic request
        // below.
        if (romInfo != null && !TextUtils.isEmpty(romInfo)) {
            // Flyme has its own permission screen
            if (romInfo.contains("flyme") || romInfo.lowercase(Locale.ROOT).contains("flyme")) {
                try {
                    val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                    intent.putExtra("packageName", activity.packageName)
                    // Code 199 is what onActivityResult matches on. The return stops the generic
                    // request from also firing after a successful launch.
                    startActivityForResult(intent, 199)
                    return
                } catch (localActivityNotFoundException: Exception) {
                    // Only a failure of the vendor launch reaches here, so the generic request is
                    // the second attempt.
                    Log.getStackTraceString(localActivityNotFoundException)
                    try {
                        OverlayPermission.requestOverlayPermission(this)
                        return
                    } catch (localException: Exception) {
                        Log.getStackTraceString(localException)
                        return
                    }
                }
            }
        }
        try {
            OverlayPermission.requestOverlayPermission(this)
            return
        } catch (localException: Exception) {
            Log.getStackTraceString(localException)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are ignored, so the follow-up runs whether or not the user granted
        // anything.
        if (requestCode == 199) {
            Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable2(this, 18), 500L)
        }
    }
}

package keepalive

import android.content.Context
import android.os.PowerManager
import cn.obsavan.apps.App

/**
 * Keeps the CPU awake while a download or a background playback runs, through one partial wake
 * lock shared by all users. Each start is paired with one stop; the lock is released when the last
 * user stops.
 */
class KeepAliveHelper private constructor() {
    private var users = 0
    private var wakeLock: PowerManager.WakeLock? = null

    @Synchronized
    fun start() {
        users++
        if (users == 1) {
            // Without the WAKE_LOCK permission the lock cannot be taken; the work then runs
            // without it.
            wakeLock = runCatching {
                val pm = App.instance.getSystemService(Context.POWER_SERVICE) as PowerManager
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mbrowser:keepalive").apply {
                    setReferenceCounted(false)
                    acquire()
                }
            }.getOrNull()
        }
    }

    @Synchronized
    fun stop() {
        if (users == 0) return
        users--
        if (users == 0) {
            runCatching { wakeLock?.release() }
            wakeLock = null
        }
    }

    companion object {
        @JvmStatic
        val instance = KeepAliveHelper()

        @JvmStatic
        fun onPlaybackStart() = instance.start()

        @JvmStatic
        fun onPlaybackStop() = instance.stop()
    }
}

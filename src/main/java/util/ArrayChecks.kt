package util

import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/** Checks used when setting up http clients and responses. */
object ArrayChecks {

    /** A response body with no bytes and no media type. */
    @JvmField
    val emptyBody: ResponseBody = ByteArray(0).toResponseBody(null)

    /**
     * The duration in milliseconds as an Int. It must not be negative, must fit an Int once in
     * milliseconds, and a positive duration must not round down to 0 ms.
     */
    @JvmStatic
    fun checkDuration(duration: Long, unit: TimeUnit): Int {
        require(duration >= 0L) { "timeout < 0" }
        val millis = unit.toMillis(duration)
        require(millis <= Int.MAX_VALUE) { "timeout too large." }
        require(millis != 0L || duration <= 0L) { "timeout too small." }
        return millis.toInt()
    }
}

package sysprop

/**
 * Reads an Android system property (e.g. "ro.build.display.id") through the platform's
 * android.os.SystemProperties; null when it cannot be read.
 */
object SystemPropertyReader {
    @JvmStatic
    fun get(key: String): String? {
        return runCatching {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as String?
        }.getOrNull()
    }
}

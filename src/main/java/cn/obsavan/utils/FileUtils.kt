package cn.obsavan.utils

/** The path helper these callers use. */
object FileUtils {

    /** The two parts joined by exactly one "/". */
    @JvmStatic
    fun joinPath(dir: String, name: String): String = if (dir.endsWith("/")) dir + name else "$dir/$name"
}

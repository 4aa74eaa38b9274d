package cn.obsavan.utils

/** The url helpers of app.files.UrlUtils under the names these callers use. */
object UrlUtils {
    private val urls = app.files.UrlUtils

    @JvmStatic
    fun getExtension(url: String?): String? = urls.getExtension(url)

    @JvmStatic
    fun getSuffix(url: String?): String? = urls.getExtension(url)

    @JvmStatic
    fun getFileExtension(url: String?): String? = urls.getExtension(url)

    @JvmStatic
    fun getTypeFromName(name: String?): String? = urls.getExtension(name)

    @JvmStatic
    fun getFileName(url: String): String? = urls.getLastPathSegment(url)

    @JvmStatic
    fun getHost(url: String): String = urls.getHost(url)

    @JvmStatic
    fun getRootDomain(url: String): String = urls.getRootDomain(url)

    @JvmStatic
    fun isUrl(url: String?): Boolean = urls.isUrl(url)

    @JvmStatic
    fun isValidUrl(url: String?): Boolean = urls.isUrl(url)

    @JvmStatic
    fun resolveUrl(url: String, baseUrl: String?): String = urls.resolveUrl(url, baseUrl)

    @JvmStatic
    fun resolve(url: String, baseUrl: String?): String = urls.resolveUrl(url, baseUrl)

    @JvmStatic
    fun normalize(url: String, baseUrl: String?): String = urls.resolveUrl(url, baseUrl)

    @JvmStatic
    fun normalizeUrl(url: String, baseUrl: String?): String = urls.resolveUrl(url, baseUrl)

    @JvmStatic
    fun fixUrl(url: String, baseUrl: String?): String = urls.resolveUrl(url, baseUrl)

    @JvmStatic
    fun isImageExtension(extension: String): Boolean = urls.isImageExtension(extension)

    @JvmStatic
    fun isImageSuffix(extension: String): Boolean = urls.isImageExtension(extension)

    @JvmStatic
    fun isVideoExtension(extension: String?): Boolean = urls.isVideoExtension(extension)

    @JvmStatic
    fun isVideoSuffix(extension: String?): Boolean = urls.isVideoExtension(extension)

    /** True when the path or url ends in a video extension. */
    @JvmStatic
    fun isVideoFile(path: String?): Boolean = urls.isVideoExtension(urls.getExtension(path))

    @JvmStatic
    fun isVideoPath(path: String?): Boolean = urls.isVideoExtension(urls.getExtension(path))
}

/*
 * Parses and classifies URL strings with plain string scanning and regular expressions: it pulls
 * out host, protocol, root domain, extension and last path segment, tests whether text looks like
 * a URL, a streaming link or a media file, and resolves relative links against a base. The helpers
 * keep no state and build on one another: getRootDomain starts from getHost, isStreamingUrl
 * combines getProtocol, getExtension and isVideoExtension, and resolveUrl uses getProtocol to
 * decide whether the base needs a scheme. The two media parsers report through a callback instead
 * of a return value, passing the URL through decodeUrl. getFileNameFromUri is the one member that
 * reads through an Android ContentResolver.
 */
package app.files

import android.content.ContextWrapper
import android.net.Uri
import android.provider.OpenableColumns
import app.util.TextUtils2
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBeforeLast
import cn.obsavan.toolutils.utils.toIntValue
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

object UrlUtils {

    @JvmStatic
    fun isImageExtension(fileExtension: String): Boolean {
        // The extension must be given without its dot and is compared ignoring case, so "PNG"
        // matches but ".png" does not.
        val validExtensions = arrayOf("png", "jpg", "gif", "ico", "jpeg")

        for (extension in validExtensions) {
            if (extension.lowercase() == fileExtension.lowercase()) {
                return true
            }
        }

        return false
    }

    @JvmStatic
    fun isApkDownload(url: String?): Boolean {
        // True only for a non-null url ending in ".apk.1", ignoring case; a URL ending in plain
        // ".apk" gives false.
        return !(url == null || !url.endsWith(".apk.1", true))
    }

    @JvmStatic
    fun getHost(url: String): String {
        var host = url
        if (isNullOrEmpty(url))
            return ""
        if (url.contains("://"))
            substringAfter(url, "://")?.let {
                host = it
            }
        if (host.contains("/"))
            substringBefore(host, "/")?.let {
                host = it
            }
        if (host.contains(":"))
            substringBefore(host, ":")?.let {
                return it
            }
        return host
    }

    @JvmStatic
    fun getProtocol(url: String?): String {
        var result: String? = ""
        if (!isNullOrEmpty(url)) {
            result = substringBefore(url, ":")
            if (result == null || result.contains("/") || result.contains("?")
                || result.contains("=") || result.contains(".")
            ) {
                result = ""
            }
        }
        // Non-null here, because a null from substringBefore is replaced by "" above.
        return result!!
    }

    @JvmStatic
    fun parseVideoUrl(url: String, callback: (String?, String?) -> Unit) {
        if (url.contains("=http")) {
            val videoUrl = substringAfter(url, "=http")
            if (videoUrl != null) {
                return parseVideoUrl("http$videoUrl", callback)
            }
        } else {
            if (url.startsWith("rtmp")) {
                callback.invoke(decodeUrl(url), "rtmp")
            } else {
                val extIndices = listOf("m3u8", "mp4", "avi", "wmv", "rmvb", "rm", "mkv", "f4v", "flv")
                for (ext in extIndices) {
                    val index = url.indexOf(".$ext", 1)
                    if (index == -1)
                        continue
                    val endIndex = index + ".$ext".length
                    if (endIndex == url.length) {
                        callback.invoke(decodeUrl(url), ext)
                        break
                    }

                    val nextChar = url.substring(endIndex, endIndex + 1)
                    if (nextChar == "?") {
                        callback.invoke(decodeUrl(url), ext)
                        break;
                    } else if (nextChar == "&" || nextChar == "#") {
                        if (url.substring(0, endIndex).contains("?")) {
                            callback.invoke(decodeUrl(url), ext)
                        } else
                            callback.invoke(decodeUrl(url.substring(0, endIndex)), ext)
                        break
                    } else {
                        // Any other character, such as the "/" in "a.m3u8/b.mp4", ends the whole
                        // scan with no callback, even if a later extension would match.
                        break
                    }
                }
            }
        }
    }

    /**
     * Same steps as parseVideoUrl, with "mp3" and "flac" appended to the list, so they are tried
     * only after every video extension.
     */
    @JvmStatic
    fun parseAudioOrVideoUrl(url: String, callback: (String?, String?) -> Unit) {
        if (url.contains("=http")) {
            val videoUrl = substringAfter(url, "=http")
            if (videoUrl != null) {
                return parseAudioOrVideoUrl("http$videoUrl", callback)
            }
        } else {
            if (url.startsWith("rtmp")) {
                callback.invoke(decodeUrl(url), "rtmp")
            } else {
                val extIndices = listOf("m3u8", "mp4", "avi", "wmv", "rmvb", "rm", "mkv", "f4v", "flv", "mp3", "flac")
                for (ext in extIndices) {
                    val index = url.indexOf(".$ext", 1)
                    if (index == -1)
                        continue
                    val endIndex = index + ".$ext".length
                    if (endIndex == url.length) {
                        callback.invoke(decodeUrl(url), ext)
                        break
                    }

                    val nextChar = url.substring(endIndex, endIndex + 1)
                    if (nextChar == "?") {
                        callback.invoke(decodeUrl(url), ext)
                        break;
                    } else if (nextChar == "&" || nextChar == "#") {
                        if (url.substring(0, endIndex).contains("?")) {
                            callback.invoke(decodeUrl(url), ext)
                        } else
                            callback.invoke(decodeUrl(url.substring(0, endIndex)), ext)
                        break
                    } else {
                        break
                    }
                }
            }
        }
    }

    /**
     * URLDecoder turns "%20" and "+" into spaces; a malformed escape such as "%zz" throws
     * IllegalArgumentException, and the undecoded input is returned instead.
     */
    private fun decodeUrl(url: String): String {
        var decodeUrl: String
        try {
            decodeUrl = URLDecoder.decode(url, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            decodeUrl = url
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            decodeUrl = url
            e.printStackTrace()
        }
        return decodeUrl
    }


    /**
     * 获取主域名
     *
     * @param url 需要获取主域名的 URL
     * @return 主域名
     */
    @JvmStatic
    fun getRootDomain(url: String): String {
        // 获取主机名
        val host: String = getHost(url)

        // 将主机名拆分为子域名和主域名
        val domains: List<String> = host.split(".")

        // 如果主机名只有一个元素，则其为主域名
        if (domains.size < 2) {
            // An empty URL makes getHost return "", which splits into one empty element and comes
            // back as "".
            return host
        }

        // 判断倒数第二段是否为 com、org、edu、gov、net 等
        if (domains.size > 2 && domains[domains.size - 2].length <= 3) {
            // Example: "news.sina.com.cn" has "com" second to last and returns "sina.com.cn";
            // "a.example.org" has a second-to-last label longer than three characters and falls
            // through to "example.org".
            val tld: String = domains[domains.size - 2]
            val topLevelDomains = listOf("com", "org", "edu", "gov", "net")
            for (topLevelDomain in topLevelDomains) {
                if (topLevelDomain.equals(tld, ignoreCase = true)) {
                    // 如果是，则主域名由最后三段组合
                    return "${domains[domains.size - 3]}.${tld}.${domains[domains.size - 1]}"
                }
            }
        }

        // 否则，主域名为倒数第二个子域名和顶级域名组合
        return "${domains[domains.size - 2]}.${domains[domains.size - 1]}"
    }


    /**
     * 获取扩展名
     */
    @JvmStatic
    fun getExtension(url: String?): String? {
        var url = url
        if (url != null) {
            if (url.contains("?"))
                url = substringBeforeLast(url, "?")
            val r = substringAfterLast(url, ".")
            return if (!isNullOrEmpty(r) && !r!!.contains(".") && !r.contains("/"))
                r
            else
                null
        }
        return null
    }

    @JvmStatic
    fun getLastPathSegment(url: String): String? {
        var url = url
        if (url.contains("?"))
            url = substringBefore(url, "?")!!
        return substringAfterLast(url, "/")
    }

    @JvmStatic
    fun isUrl(url: String?): Boolean {
        if (url == null)
            return false
        val text = url.trim { it <= ' ' }
        if (Regex("^(\\w+://)?([-\\w]+\\.)+[a-zA-Z]{1,5}(:[0-9]{1,6})?(/.*)*$").matches(text))
            return true
        // Any text starting with http, https, rtmp, rtsp or file followed by "://" is accepted
        // whatever follows.
        if (Regex("^((https?)|(rtmp)|(rtsp)|(file))://.*$").matches(text))
            return true
        val isIp = Regex("^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$").matches(text)
        if (isIp) {
            // 校验 IP 的每一段：不能有前导 0，且不能大于 255
            var ip: String? = null
            try {
                val matcher = Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}").matcher(text)
                while (matcher.find()) {
                    // The pattern has one group, so this is true on the first match and only the
                    // first dotted quad in the text is checked.
                    if (matcher.groupCount() > 0) {
                        ip = matcher.group()
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            for (part in Regex("[.]").split(ip!!, 0).toTypedArray()) {
                if (part.length > 1 && part.substring(0, 1) == "0" || toIntValue(part) > 255)
                    return false
            }
            return isIp
        }
        return isIp
    }

    /**
     * url协议是否为流协议
     */
    @JvmStatic
    fun isStreamingUrl(url: String?): Boolean {
        val protocol = getProtocol(url)
        if (!isNullOrEmpty(protocol)) {
            val streamProtocol =
                arrayOf(
                    "p2p",
                    "tvbus",
                    "p3p",
                    "p7p",
                    "p9p",
                    "rtsp",
                    "rtmp",
                    "rtp",
                    "rtcp",
                    "mms",
                    "hls"
                )
            for (it in streamProtocol) {
                if (it.lowercase() == protocol.lowercase())
                    return true
            }
        }
        val extension = getExtension(url)
        return extension != null && isVideoExtension(extension)
    }

    /**
     * url扩展名中是视频流
     */
    @JvmStatic
    fun isVideoExtension(extension: String?): Boolean {
        // The input is lowercased and must lack its dot; audio formats such as "wav", "ogg" and
        // "flac" also count as video here.
        if (!isNullOrEmpty(extension)) {
            // 视频扩展名
            val videoExtensions =
                arrayOf(
                    "m3u8",
                    "flac",
                    "mp4",
                    "3gp",
                    "flv",
                    "wmv",
                    "av1",
                    "avi",
                    "wav",
                    "mov",
                    "ogg",
                    "flac",
                    "mky",
                    "navi",
                    "mpeg",
                    "mpeg1",
                    "mpeg2",
                    "mpeg4",
                    "mpg",
                    "rm",
                    "rmvb",
                    "rmvp",
                    "mkv",
                    "f4v"
                )
            for (it in videoExtensions) {
                if (it == extension!!.lowercase())
                    return true
            }
        }
        return false
    }


    @JvmStatic
    fun  resolveUrl(
        url: String,
        baseUrl: String?
    ): String {
        var url = url
        var baseUrl = baseUrl
        // Text starting "m:" or "#", and empty text, are returned unchanged before any base is
        // looked at.
        if (url.startsWith("m:") || url.startsWith("#") || url.isEmpty())
            return url
        if (baseUrl == null || baseUrl.isEmpty()) {
            if (url.startsWith("//"))
                return "http:$url"
            else if (substringBefore(url,"://").let { it == null || it.contains(".") }) {
                url = "http://$url"
                return url
            }
        }
        substringBefore(url,"://").let {
            if (it != null && it.contains(Regex("[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]")))
                return url
        }

        if (isNullOrEmpty(getProtocol(baseUrl!!)))
            baseUrl = "http://$baseUrl"//补充http://
        if (url.startsWith("//"))
            return "${substringBefore(baseUrl!!,"//")}$url".replace("\\/", "/")
        else if (url.startsWith("/")) {
            // Root-relative paths are appended to the host from StringUtilsKt.extractHost, or to
            // the whole base when that returns null.
            val host = StringUtilsKt.extractHost(baseUrl)
            return "${host ?: baseUrl }$url".replace("\\/", "/")
        } else if (url.startsWith("./")) {
            substringBeforeLast(baseUrl!!,"/").let {
                if (it!= null && it.contains("."))
                    return "${it}/${url.substring(2)}".replace("\\/", "/")
            }
        } else if (url.startsWith("../")) {
            substringBeforeLast(baseUrl!!,"/").let {
                if (it!= null) {
                    substringBeforeLast(it,"/").let { it1 ->
                        if (it1 != null && it1.contains(".")) {
                            return "${it1}/${url.substring(3)}".replace("\\/", "/") // 针对 .. 和 ../
                        }
                    }

                }
            }
        } else {
            substringBeforeLast(baseUrl!!,"/").let {
                if (it!= null && it.contains("."))
                    return "${it}/${url}".replace("\\/", "/")
            }

        }
        return url
    }

    @JvmStatic
    fun extractHost(site: String?): String? {
        // resolveUrl does not call this method; it uses StringUtilsKt.extractHost.
        if (site == null || site.isEmpty()) return null
        val address = substringAfter(site, "://")
        val host = substringBefore(address, "/")
        // Returns the text between "://" and the next "/" when it is non-empty and the
        // TextUtils2.countMatches test on it, with whitespace removed, is non-zero; otherwise
        // everything after "://".
        return if (host != null && host.isNotEmpty() && TextUtils2.countMatches(" ", host.replace(Regex("\\s"), ""), "") != 0) {
            host
        } else {
            address
        }
    }

    @JvmStatic
    fun getFileNameFromUri(context: ContextWrapper, uri: Uri): String? {
        // The query, since it only applies to a single document, will only return
// one row. There's no need to filter, sort, or select fields, since we want
// all fields for one document.
        var fileName: String? = null
        // Only content URIs are queried; for these the display name column gives the name, and the
        // cursor is closed in finally even if reading it throws.
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            // A null cursor returns null at once, skipping the path fallback below.
            if (cursor ==  null)
                return null
            try {
                if (cursor.moveToFirst()) {
                    val index =
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    fileName = cursor.getString(index)
                }
            } finally {
                cursor.close()
            }
        }
        // Reached for other schemes, or when the query returned no row or a null name; the text
        // after the last "/" of the path is used, so "/sdcard/a/b.txt" gives "b.txt".
        if (fileName == null) {
            val path = uri.path
            val cut = path!!.lastIndexOf('/')
            fileName =
                if (cut != -1) path.substring(cut + 1) else path
        }

        return fileName
    }

}

/*
 * Builds a self-contained error page for a failed Gecko load. 文案 maps the WebRequestError code to
 * a Chinese title and description, and 模板 supplies the HTML template. 地址 fills the template's
 * placeholders and percent-encodes the result into a data: URL. Text is HTML-escaped, the failed
 * address is JS-string-escaped, and two flags are set from the error code. The cached template is
 * the only shared state.
 */
package cn.obsavan.gecko

import android.net.Uri
import cn.obsavan.apps.App
import org.mozilla.geckoview.WebRequestError

/**
 * Gecko 错误页：错误码 → 中文标题 + 简述，填入 assets 中的 HTML 模板后生成 data 地址。
 */
object 火狐错误页 {

    /** 错误页 HTML 模板在 assets 中的路径 */
    private const val 资源 = "gecko/error.html"

    /**
     * Volatile so that a template cached by one thread is visible to others. Two threads racing on
     * first use may both read the asset and store equal text.
     */
    @Volatile
    private var 模板缓存: String? = null

    /** 读取一次模板并缓存；读取失败时使用内置的简易模板。 */
    private fun 模板(): String {
        // Fast path after the first call. A failed read also caches the fallback, so the asset is
        // not read again.
        模板缓存?.let { return it }
        val 读 = runCatching {
            // Reads the whole asset as UTF-8. Any exception thrown here selects the built-in
            // template below.
            App.getContext().assets.open(资源).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrElse {
            "<!DOCTYPE html><meta charset=\"utf-8\"/>\n<title>\$TITLE</title>\n<body style=\"font-family:sans-serif;padding:2rem\">\n<h1>\$TITLE</h1><p>\$DESC</p>\n<p>\$URI</p>\n<button onclick=\"location='\$URI'\">重试</button>\n</body>"
        }
        模板缓存 = 读
        return 读
    }

    /**
     * A null 失败地址 becomes empty, so $URI is replaced by nothing. Each replace hits every
     * occurrence of a placeholder. Placeholders the template lacks, such as $SHOW_CERT in the
     * fallback, are left alone.
     */
    fun 地址(失败地址: String?, error: WebRequestError): String {
        val (title, desc) = 文案(error)
        val uri = 失败地址 ?: ""
        val html = 模板()
            .replace("\$TITLE", 转义(title))
            .replace("\$DESC", 转义(desc))
            .replace("\$URI", 转义Js(uri))
            .replace("\$SHOW_CERT", if (error.code == 50) "1" else "0")
            .replace("\$SHOW_HTTPS_ONLY", if (error.code == 163) "1" else "0")
        // Uri.encode percent-escapes the page so characters such as '#', '%' or spaces cannot cut
        // the data URL short.
        return "data:text/html;charset=utf-8," + Uri.encode(html)
    }

    /**
     * This is a single pass, so the inserted entities are not escaped again: "a<&" becomes
     * "a&lt;&amp;".
     */
    private fun 转义(s: String): String = buildString {
        // Escapes the five characters that could open a tag or end a quoted attribute value.
        // Everything else is copied as is.
        for (c in s) when (c) {
            '"' -> append("&quot;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '&' -> append("&amp;")
            '\'' -> append("&#39;")
            else -> append(c)
        }
    }

    /** 转义到 JS 字符串字面量：转义 `\`、引号、换行与 `<`。 */
    private fun 转义Js(s: String): String = buildString {
        // Example: it's plus a newline becomes it\'s\n, which fits inside a quoted JS string such
        // as the fallback's location='$URI'.
        for (c in s) when (c) {
            '\\' -> append("\\\\")
            '"' -> append("\\\"")
            '\'' -> append("\\'")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '<' -> append("\\u003c") // 防 </script> 提前闭合
            else -> append(c)
        }
    }

    /** 错误码 → (标题, 描述)。 */
    fun 文案(error: WebRequestError): Pair<String, String> = when (error.code) {
        // Branches are matched by value, so their order does not matter. 71 and 103 share one
        // text, and any unlisted code falls to the generic else entry.
        34 -> "安全连接失败" to
            "与网站建立加密连接时出错。"
        35 -> "连接中断" to
            "加载过程中网络连接被中断。"
        36 -> "不安全的内容类型" to
            "服务器返回了被认为不安全的内容类型。"
        37 -> "找不到服务器" to
            "无法解析该网站的域名，请检查地址是否正确，或稍后再试。"
        38 -> "代理无法连接" to
            "无法连接到配置的代理服务器。"
        39 -> "疑似恶意软件" to
            "该地址被标记为恶意软件站点，已阻止访问。"
        50 -> "证书不受信任" to
            "网站的安全证书无效或不受信任。若你信任该站点，可暂时继续访问。"
        51 -> "连接超时" to
            "服务器响应过慢或网络不稳定，请检查网络后重试。"
        52 -> "内容已损坏" to
            "收到的网页数据不完整或已损坏。"
        53 -> "地址无效" to
            "网址格式不正确，请检查后重试。"
        54 -> "找不到代理" to
            "无法解析代理服务器地址。"
        55 -> "不受欢迎的软件" to
            "该地址被标记为分发不受欢迎软件，已阻止访问。"
        67 -> "无法连接" to
            "连接被拒绝，网站可能暂时不可用。"
        68 -> "页面进程崩溃" to
            "渲染该页面的进程意外退出，请重试。"
        69 -> "不支持的协议" to
            "地址使用了浏览器无法处理的协议。"
        71, 103 -> "有害网站" to
            "该地址被标记为有害站点，已阻止访问。"
        87 -> "疑似钓鱼网站" to
            "该地址被标记为钓鱼站点，已阻止访问。"
        99 -> "重定向次数过多" to
            "网站跳转陷入循环，无法完成加载。"
        101 -> "无权访问文件" to
            "系统拒绝访问该文件。"
        115 -> "无网络连接" to
            "设备当前似乎处于离线状态。"
        117 -> "地址过长" to
            "data 地址过长，无法作为顶层页面加载。"
        131 -> "端口被阻止" to
            "该请求使用的端口被系统或浏览器拦截。"
        147 -> "连接被重置" to
            "与服务器的连接被重置，请重试。"
        163 -> "仅允许 HTTPS" to
            "当前为仅 HTTPS 模式，无法以不安全方式打开该地址。"
        179 -> "证书错误（HSTS）" to
            "该站点启用了严格传输安全，证书问题无法被忽略。"
        83 -> "连接类型异常" to
            "网络请求使用了无法识别的套接字类型。"
        84 -> "内容编码无效" to
            "服务器返回了无法解码的内容。"
        85 -> "文件不存在" to
            "本地文件未找到。"
        else -> "无法打开此页面" to
            "页面加载失败，请检查网络后重试。"
    }
}

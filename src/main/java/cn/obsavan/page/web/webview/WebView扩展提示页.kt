package cn.obsavan.page.web.webview

import android.webkit.WebResourceResponse
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.SwitchKernelPrompt
import kernel.switchToFirefoxKernel
import app.action2.UrlRouter
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

/**
 * WebView 无法渲染扩展页（moz-extension、chrome-extension、about:addons）时，
 * 展示说明并引导改用火狐内核。
 */
object WebView扩展提示页 {

    /** 提示页「改用火狐内核」链接地址 */
    const val 改核地址 = "mbrowser:switch-kernel"

    /**
     * Path inside the app's assets; 模板 reads it.
     */
    private const val 资源 = "webview/moz-extension.html"

    /**
     * Volatile so a template cached on one thread is seen by others; concurrent first calls may
     * each read the asset, and the last write is kept.
     */
    @Volatile
    private var 模板缓存: String? = null

    val 标题: String
        get() = App.getString2(R.string.需要火狐内核)

    fun 响应(原地址: String): WebResourceResponse {
        val html = html(原地址)
        val data = html.toByteArray(StandardCharsets.UTF_8)
        return WebResourceResponse(
            "text/html",
            "UTF-8",
            ByteArrayInputStream(data)
        )
    }

    /**
     * $URI is filled through 转义Js so the address can sit inside a JS string literal in the
     * template; the other placeholders take localized text as is.
     */
    fun html(原地址: String): String {
        val ctx = App.instance
        return 模板()
            .replace("\$TITLE", ctx.getString(R.string.需要火狐内核))
            .replace("\$H1", ctx.getString(R.string.无法打开扩展页面))
            .replace("\$P1", ctx.getString(R.string.扩展页需火狐说明1))
            .replace("\$P2", ctx.getString(R.string.扩展页需火狐说明2))
            .replace("\$BTN", ctx.getString(R.string.改用火狐内核))
            .replace("\$URI", 转义Js(原地址))
    }

    /**
     * Blank or null gives false; the two extension schemes match as prefixes in any case, and
     * about:addons must match exactly once the query and fragment are cut, so "About:Addons?x#y"
     * is true but "about:addons/x" is false.
     */
    fun 是扩展页(url: String?): Boolean {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return false
        if (u.startsWith("moz-extension:", ignoreCase = true)) return true
        if (u.startsWith("chrome-extension:", ignoreCase = true)) return true
        val base = u.substringBefore('#').substringBefore('?')
        return base.equals("about:addons", ignoreCase = true)
    }

    /**
     * Matches the bare address or the address followed by a query, so "mbrowser:switch-kernel?a=1"
     * is true but "mbrowser:switch-kernelx" is false.
     */
    fun 是改核地址(url: String?): Boolean {
        val u = url?.trim().orEmpty()
        return u.equals(改核地址, ignoreCase = true) ||
            u.startsWith("$改核地址?", ignoreCase = true)
    }

    fun 请求改用火狐(原地址: String) {
        // Trimmed once so the extension check and the reopened address use the same text.
        val 地址 = 原地址.trim()
        App.withActivity {
            // 确认后切换内核，成功且为扩展页时重新载入该地址
            val 切换: () -> Unit = {
                if (switchToFirefoxKernel()) {
                    if (是扩展页(地址)) {
                        UrlRouter.openInApp(地址)
                    }
                }
            }
            App.withActivity(SwitchKernelPrompt(0, 切换))
        }
    }

    /**
     * A cached template returns at once. Otherwise the asset is read as UTF-8, and any failure
     * gives the built-in template with the same placeholders and link. Either result is cached, so
     * a failed read is not tried again.
     */
    private fun 模板(): String {
        模板缓存?.let { return it }
        val html = runCatching {
            App.instance.assets.open(资源).bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
        }.getOrElse {
            // 资源读取失败时使用内置模板
            """
            <!DOCTYPE html><meta charset="utf-8"/>
            <title>${'$'}TITLE</title>
            <body style="font-family:sans-serif;padding:2rem">
            <h1>${'$'}H1</h1>
            <p>${'$'}P1</p>
            <p>${'$'}P2</p>
            <p>${'$'}URI</p>
            <p><a href="$改核地址">${'$'}BTN</a></p>
            </body>
            """.trimIndent()
        }
        模板缓存 = html
        return html
    }

    /** 转义为可嵌入 JS 字符串的文本 */
    private fun 转义Js(s: String): String = buildString(s.length) {
        for (c in s) {
            when (c) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\'' -> append("\\'")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '<' -> append("\\u003c")
                else -> append(c)
            }
        }
    }
}

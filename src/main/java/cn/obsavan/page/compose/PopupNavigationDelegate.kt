/*
 * Shares an ExtensionPopupState with its owner: it reads 显示中, 拦截新开 and 当前地址, and writes 背景色 and
 * the view background. Every decision is returned as an already completed GeckoResult. Work that
 * must reach the page outside the popup is posted to the main looper as a UiDispatchRunnable.
 */
package cn.obsavan.page.compose

import app.compat.UiDispatchRunnable
import android.os.Handler
import android.os.Looper
import cn.obsavan.gecko.火狐扩展动作
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSession.NavigationDelegate
import org.mozilla.geckoview.GeckoSessionSettings
import app.settings.AppSettings

/**
 * GeckoView Popup（工具栏 / options.html）的导航委托。
 *
 * — 背景取色：`mbrowser-popup-bg:` 伪地址携带颜色（#rrggbb 或 rgb()），在这里解出并设为弹窗背景。
 * — 外链拦截：开启拦截时，http(s) 链接以及指向其它扩展页或 options.html 的 moz-extension 链接
 *   不在弹窗内导航，改交主线程处理。
 * — 新窗口：为新开窗口创建新会话，并在主线程交给父页导航。
 */
class PopupNavigationDelegate(val popup: ExtensionPopupState) : NavigationDelegate {

    override fun onLoadRequest(
        session: GeckoSession,
        request: NavigationDelegate.LoadRequest,
    ): GeckoResult<AllowOrDeny>? {
        // A request without a uri is allowed unchanged.
        val uri = request.uri ?: return GeckoResult.fromValue(AllowOrDeny.ALLOW)
        if (uri.startsWith("mbrowser-popup-bg:", ignoreCase = true)) {
            val raw = uri.substringAfter(':', "")
            if (popup.显示中) {
                // 去掉前导斜杠部分、`#` 前缀以及其后的路径段和查询串，只认六位十六进制或 rgb()/rgba()。
                val color = raw.trim().trimStart('/').removePrefix("#").substringBefore('/').substringBefore('?').trim()
                val parsed = when {
                    color.length == 6 && color.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' } -> color.toIntOrNull(16)
                    else -> Regex("""rgba?\(\s*(\d+)\s*[, ]\s*(\d+)\s*[, ]\s*(\d+)""", RegexOption.IGNORE_CASE).find(color)
                        ?.let { m ->
                            (m.groupValues[1].toInt().coerceIn(0, 255) shl 16) or
                                (m.groupValues[2].toInt().coerceIn(0, 255) shl 8) or
                                m.groupValues[3].toInt().coerceIn(0, 255)
                        }
                }?.or(0xFF000000.toInt()) // 补上不透明 alpha
                // Writes only on a real change, so repeated identical pseudo-loads cause no state
                // write and no view update.
                if (parsed != null && popup.背景色.intValue != parsed) {
                    popup.背景色.intValue = parsed
                    popup.视图?.setBackgroundColor(parsed)
                }
            }
            return GeckoResult.fromValue(AllowOrDeny.DENY) // 伪地址只用于传颜色，不做真实导航
        }
        val scheme = uri.substringBefore(':', "").lowercase()
        val redirect = request.target == NavigationDelegate.TARGET_WINDOW_NEW
        val path = uri.substringBefore('#').substringBefore('?')
        val cur = popup.当前地址.takeIf(String::isNotBlank)
        val sameUrl = cur != null && path.isNotBlank() && !path.equals(cur, ignoreCase = true)
        val optionsPage = path.endsWith("options.html", ignoreCase = true)
        // New-window requests always enter this branch. Other requests enter only in 拦截新开 mode,
        // and only for http(s) links or for moz-extension links that are sameUrl or end in
        // options.html.
        if (redirect || (popup.拦截新开 && (
                scheme == "http" || scheme == "https" ||
                    (scheme == "moz-extension" && (sameUrl || optionsPage))
                ))
        ) {
            if (!redirect) {
                // 交给主线程处理，弹窗本身不导航。
                Handler(Looper.getMainLooper()).post(UiDispatchRunnable(popup, uri, 7))
                return GeckoResult.fromValue(AllowOrDeny.DENY)
            }
            // An allowed new-window request is followed by onNewSession, which does the dispatch.
            return GeckoResult.fromValue(AllowOrDeny.ALLOW)
        }
        return when (scheme) {
            "moz-extension", "blob", "data", "about", "javascript" -> GeckoResult.fromValue(AllowOrDeny.ALLOW)
            else -> GeckoResult.fromValue(AllowOrDeny.ALLOW)
        }
    }

    /**
     * Builds the child with private mode following AppSettings.noRecordMode and the mobile user
     * agent. It returns the child to Gecko at once, while the target address, or about:blank for a
     * blank uri, is dispatched on the main looper.
     */
    override fun onNewSession(session: GeckoSession, uri: String): GeckoResult<GeckoSession>? {
        val child = GeckoSession(
            GeckoSessionSettings.Builder()
                .usePrivateMode(AppSettings.noRecordMode)
                .userAgentMode(GeckoSessionSettings.USER_AGENT_MODE_MOBILE)
                .build(),
        )
        // 钉住新会话，等待挂接。
        火狐扩展动作.钉住待挂接会话(child)
        val target = uri.takeIf(String::isNotBlank) ?: "about:blank"
        Handler(Looper.getMainLooper()).post {
            UiDispatchRunnable(popup, target, 7).run()
        }
        return GeckoResult.fromValue(child)
    }
}

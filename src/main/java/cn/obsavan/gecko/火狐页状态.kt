/*
 * Inspects a Gecko page object that is known only by its class name, reaching its members through
 * reflection. It also has plain helpers for blank URLs and for whether a page is on screen. Every
 * reflective path returns false on any failure.
 */
package cn.obsavan.gecko

import cn.obsavan.apps.App
import cn.obsavan.theme.app.Page
import java.util.Locale

fun 应保留火狐父引擎(web: Any?): Boolean {
    // Checked first so that no reflection runs before the Gecko classes are ready.
    if (!火狐类注入器.内核类已就绪()) return false
    if (web?.javaClass?.name != 火狐页类名) return false
    return try {
        val 会话 = web.javaClass.methods.firstOrNull { it.name == "取会话" }?.invoke(web)
        val 动作类 = 火狐扩展动作.javaClass
        // A Kotlin object keeps its singleton in the static INSTANCE field.
        val 实例 = 动作类.getField("INSTANCE").get(null)
        动作类.methods
            .first { it.name == "应保留浏览会话" }
            .invoke(实例, 会话) as Boolean
    } catch (e: Throwable) {
        false
    }
}

/** web 是否为尚未关闭的 Gecko 页。 */
fun 是未关闭Gecko页(web: Any?): Boolean {
    if (web?.javaClass?.name != 火狐页类名) return false
    return try {
        // Either getter name is accepted. A missing getter or a non-Boolean result counts as not
        // closed.
        val 关 = web.javaClass.methods.firstOrNull { m ->
            m.name == "get已关闭" || m.name == "is已关闭"
        }?.invoke(web) as? Boolean ?: false
        !关
    } catch (e: Throwable) {
        false
    }
}

/**
 * url 为空或仍是 about:blank 时视为尚未打开网页。
 */
fun 网页尚未真正打开(url: String?): Boolean {
    // Example: " About:Blank " trims and lowercases to about:blank, which gives true.
    val s = url?.trim().orEmpty()
    if (s.isEmpty()) return true
    val j = s.lowercase(Locale.ROOT)
    return j == "about:blank" || j == "about:blank/"
}

/** 当前页面容器显示的正是 [page] 且它不是 overridePage 时为 true；取不到容器时视为已上屏。 */
fun 页已上屏(page: Page): Boolean {
    val 根 = App.instance.webPage?.currentFragment ?: return true
    return page != 根.overridePage && 根.getCurrentPage() === page
}

private const val 火狐页类名 = "cn.obsavan.page.web.gecko.GeckoWebKt"

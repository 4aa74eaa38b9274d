/*
 * Turns an extension manifest's permission, host-permission and data-collection entries into a
 * list of localized descriptions for display. The public function joins the three arrays, trims
 * each entry, drops blanks and any "none", and removes duplicates. It then maps each entry through
 * the private lookup, which reads its strings from App resources, and discards entries the lookup
 * does not recognize. A second distinct removes repeated descriptions, because several permissions
 * share one string.
 */
package cn.obsavan.gecko

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

/** 将 manifest 中的单项权限映射为中文说明，无法识别时返回 null */
private fun 映射权限文案(raw: String): String? {
    val t = raw.trim()
    return when {
        // The match-everything patterns are tested first so they read as all sites; otherwise the
        // scheme branch below would take them and show "*" as a host.
        t == "<all_urls>" || t == "*://*/*" || t == "*://*/*/*" || t == "http://*/*" || t == "https://*/*" || t == "*://*" ->
            App.getString2(R.string.权限_所有网站数据)
        t.startsWith("http://") || t.startsWith("https://") || t.startsWith("*://") -> {
            val host = t
                .removePrefix("https://")
                .removePrefix("http://")
                .removePrefix("*://")
                .substringBefore("/")
                .removePrefix("*.")
            // A pattern with nothing between the scheme and the path leaves an empty host, so the
            // whole trimmed pattern is shown instead.
            App.getFormattedString(R.string.权限_指定网站数据, host.ifBlank { t })
        }
        t == "storage" || t == "unlimitedStorage" -> App.getString2(R.string.权限_存储数据)
        // Both this branch and "history" give the same browsing-history text; the caller's final
        // distinct shows it only once.
        t == "tabs" || t == "tabGroups" -> App.getString2(R.string.权限_浏览记录)
        t == "activeTab" -> App.getString2(R.string.权限_当前网站数据)
        t == "webRequest" || t == "webRequestBlocking" || t == "webRequestFilterResponse" ||
            t == "declarativeNetRequest" || t == "declarativeNetRequestWithHostAccess" ||
            t == "declarativeNetRequestFeedback" -> App.getString2(R.string.权限_拦截网络请求)
        t == "cookies" -> App.getString2(R.string.权限_Cookie)
        t == "downloads" -> App.getString2(R.string.权限_管理下载)
        t == "notifications" -> App.getString2(R.string.权限_显示通知)
        t == "contextMenus" || t == "menus" -> App.getString2(R.string.权限_菜单选项)
        t == "scripting" || t == "contentSettings" || t == "userScripts" -> App.getString2(R.string.权限_运行脚本)
        t == "history" -> App.getString2(R.string.权限_浏览记录)
        t == "bookmarks" -> App.getString2(R.string.权限_书签)
        t == "clipboardRead" || t == "clipboardWrite" || t == "clipboard" -> App.getString2(R.string.权限_剪贴板)
        t == "geolocation" -> App.getString2(R.string.权限_位置)
        t == "identity" -> App.getString2(R.string.权限_身份)
        t == "management" -> App.getString2(R.string.权限_管理应用)
        t == "privacy" -> App.getString2(R.string.权限_隐私设置)
        t == "proxy" -> App.getString2(R.string.权限_代理设置)
        t == "webNavigation" -> App.getString2(R.string.权限_浏览活动)
        t == "nativeMessaging" -> App.getString2(R.string.权限_本机通信)
        t == "idle" -> App.getString2(R.string.权限_空闲检测)
        t == "alarms" -> App.getString2(R.string.权限_定时任务)
        t == "search" -> App.getString2(R.string.权限_搜索提供方)
        t == "sessions" -> App.getString2(R.string.权限_最近关闭标签)
        t == "topSites" -> App.getString2(R.string.权限_常用网站)
        t == "theme" || t == "theme:theme" -> App.getString2(R.string.权限_更改外观)
        t == "devtools" -> App.getString2(R.string.权限_开发者工具)
        t == "find" -> App.getString2(R.string.权限_读取页面文字)
        t == "browsingData" -> App.getString2(R.string.权限_清除浏览数据)
        t == "captivePortal" -> App.getString2(R.string.权限_检测登录页)
        t == "dns" -> App.getString2(R.string.权限_解析域名)
        t == "mozillaAddons" -> App.getString2(R.string.权限_Mozilla服务)
        // This is the only comparison that ignores case; every other key must match exactly.
        t.equals("technicalAndInteraction", ignoreCase = true) -> App.getString2(R.string.权限_技术和交互数据)
        t.contains("://") || t.startsWith("*.") ->
            App.getFormattedString(R.string.权限_指定网站数据, t.substringBefore("/"))
        else -> null
    }
}

/**
 * 合并权限、主机权限与数据采集权限（可为空），去重后输出用户可读的权限说明列表。
 */
fun 火狐扩展权限说明(
    权限: Array<String>,
    主机: Array<String>,
    数据采集: Array<String> = emptyArray(),
): List<String> =
    (权限.asList() + 主机.asList() + 数据采集.asList())
        .map { it.trim() }
        .filter { it.isNotBlank() && !it.equals("none", ignoreCase = true) }
        .distinct()
        .mapNotNull { 映射权限文案(it) }
        .distinct()

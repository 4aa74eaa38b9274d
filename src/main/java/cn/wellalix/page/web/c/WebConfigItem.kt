/*
 * Holds per-tab web settings and resolves them in layers. reloadDefaultSetup copies the app-wide
 * settings, and the loadMode setter forces a fixed set for mode 1. reloadConfig adds per-host
 * overrides from the WebsiteSql table, plus a built-in list of URL prefixes where ad blocking is
 * turned off. Assigning url or loadMode changes other fields through their setters, and both
 * methods return this for chaining.
 */
package cn.wellalix.page.web.c

import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.toolutils.utils.StringUtils
import app.files.UrlUtils
import org.litepal.LitePal
import app.settings.AppSettings

class WebConfigItem {
    var isSearchResultPage: Boolean = false
    var url: String? = null
        set(value) {
            field = value
            if (value != null && enableTouchBack) {
                enableTouchBack = !value.startsWith("map.") && !value.startsWith("ditu.")
                        && !UrlUtils.getRootDomain(value).equals("amap.com")
            }
        }
    /** 加载模式: 0=普通, 1=无痕 */
    var loadMode: Int = 0
        set(value) {
            field = value
            when (value) {
                0 -> reloadDefaultSetup()
                1 -> {
                    enableJavascript = true; enableThirdCookie = true
                    enableSSLSafeCheup = false; enableNoPic = false
                    invisible = true; enableAdblock = false; enableLM = false
                    enableDownload = false; enableThirdAppOpen = false
                    enableTouchBack = false; enableScript = false
                    canJumpNewPage = false
                }
                else -> {}
            }
        }
    var enableAdblock: Boolean = false
    var enableLM: Boolean = false
    var enableXF: Boolean = false
    var enableNoPic: Boolean = false
    var enableJavascript: Boolean = true
    var enableThirdCookie: Boolean = true
    var enableSSLSafeCheup: Boolean = false      // 证书校验（SSL检查）
    var invisible: Boolean = false               // 无痕模式
    var enableSaveFormData: Boolean = false      // 保存表单数据
    var enableLoadCache: Boolean = false         // 启用缓存
    var enableAutoFanyi: Boolean = false         // 自动翻译
    var enableFanyi: Boolean = false             // 翻译
    var enableDownload: Boolean = false          // 允许下载
    var enableThirdAppOpen: Boolean = false      // 允许打开第三方应用
    var enableScript: Boolean = true             // 启用脚本
    var enableTouchBack: Boolean = true          // 手势返回
    var canJumpNewPage: Boolean = false          // 允许新窗口打开
    var enableSwipeRefresh: Boolean = false      // 下拉刷新
    var enablePcMode: Boolean = false            // 电脑模式
    var nightMode: Boolean = true                // 夜间模式
    var userAgent: String? = null



    /**
     * Returns without changing any field when url is null or empty.
     */
    fun reloadConfig(url: String?): WebConfigItem {
        //必须特殊判断,因为这里后面采用host进行设置
        val oldUrl = url ?: ""

        val domain = if (oldUrl.isNotEmpty()) {
            val hostPart = StringUtils.substringAfter(oldUrl, "://")
            val trimmed = StringUtils.substringBefore(hostPart, "/")
            // If the text before the first "/" is empty or whitespace, the whole text after "://"
            // is used as the domain instead.
            if (!trimmed.isNullOrEmpty() && trimmed.replace(Regex("\\s"), "").replace(" ", "").isNotEmpty())
                trimmed
            else hostPart
        } else null

        if (domain != null) {
            // This must come before the site row. It resets fields to global defaults and
            // reapplies the current mode, which would wipe any overrides applied earlier.
            reloadDefaultSetup()
            // Assigning loadMode to itself runs its setter. In mode 1 this re-forces the fixed
            // set, and in mode 0 it calls reloadDefaultSetup a second time.
            loadMode = loadMode
            // Only the first row whose host equals the domain exactly is used. Each flag can push
            // its field only one way, so a row never re-enables what the defaults or the mode
            // turned off.
            val sql = LitePal.where("host=?",domain).findFirst(WebsiteSql::class.java)
            if (sql != null) {
                // An empty ua keeps the user agent copied from AppData.
                if (!StringUtils.isEmpty(sql.ua)) userAgent = sql.ua
                if (sql.disableAdblock) enableAdblock = false
                if (sql.noPic) enableNoPic = true
                if (sql.disableScriptExtend) enableScript = false
                if (sql.disableJavascript) enableJavascript = false
                if (sql.disableOpenThirdApp) enableThirdAppOpen = false
                if (sql.pcMode) enablePcMode = true
                if (sql.disAppTouch) enableTouchBack = false
                if (sql.invisible) invisible = true
            }

            val breakingAds = listOf(
                "https://wap.sogou.com",
                "https://quark.sm.cn/",
                "https://m.baidu.com/s",
                "https://m.toutiao.com/",
                "https://7cc7cc.com/"
            )
            if (breakingAds.any { url!!.startsWith(it) }) {
                enableAdblock = false
            }
        }
        return this
    }

    /** 重置为APP全局默认值 */
    fun reloadDefaultSetup(): WebConfigItem {
        // Fields not written here keep their values: enableTouchBack, canJumpNewPage, nightMode,
        // enableLoadCache, enableSaveFormData and both translation flags. So after mode 1,
        // switching back to mode 0 leaves enableTouchBack and canJumpNewPage false, while
        // enableDownload is always reset to true.
        enableJavascript = AppSettings.javascriptEnabled
        // Scripts are enabled only when WebScriptCache reports them loaded.
        enableScript = WebScriptCache.loaded
        enableThirdCookie = AppSettings.thirdPartyCookieEnabled
        enableSSLSafeCheup = AppSettings.sslSafeCheck
        enableNoPic = AppSettings.noPicMode
        enablePcMode = AppSettings.pcMode
        invisible = AppSettings.noRecordMode
        enableAdblock = AppSettings.adBlockEnabled
        enableLM = AppSettings.liuMangLanJieEnabled
        enableXF = AppSettings.xfAdEnabled
        enableDownload = true
        enableThirdAppOpen = AppSettings.thirdPartyUrlEnabled
        enableSwipeRefresh = AppSettings.downRefreshEnabled
        userAgent = AppData.webViewUa
        return this
    }
}

/*
 * Holds the app's settings as one singleton on top of SetupPrefs, reading each value with a key
 * and a default through the getSetup* helpers. Most fields are read once, when the object is first
 * used. A few getters (theme, nightMode, downloaderType, homeSwipeFunction, spoofedPackageName)
 * read prefs again on every access. Custom setters save the new value and then act on the rest of
 * the app: they post to the main looper, change CookieManager, reload tabs, release the float
 * player or switch the browsing engine. Fields without a custom setter only change in memory, and
 * adBlockEnabled is stored in a LitePal record rather than in prefs.
 */
package app.settings

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager

import app.task.ActionDispatcher
import app.files.CommonUtils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.extend.jian.ActionParams
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.浏览内核

import cn.obsavan.ativitity.MainActivity

import org.litepal.LitePal

/**
 * Because this is an object, each initial value below comes from prefs when the object is first
 * accessed. Values written later elsewhere are not picked up by fields that were already read.
 */
object AppSettings : SetupPrefs() {
    // 主题
    @JvmStatic var theme: Int
        get() = getSetupInt(-1, "theme")
        set(theme) {
            putSetupInt(theme, "theme")
            // The theme is stored first; MainActivity rebuilds its page later, from the main looper (so a
            // set made while the page is being built does not rebuild it re-entrantly). The getter reads prefs on every
            // access.
            Handler(Looper.getMainLooper()).post { App.withActivity { if (this is MainActivity) recreateFragment() } }
        }

    // 手势搜索切换
    @JvmField var gestureSearchSwitch = getSetupBoolean("同时搜索时手势切换", true)

    //so提示搜索剪辑版内容
    var searchClipTips = getSetupBoolean("so提示搜索剪辑版内容", true)

    // 搜索提示
    var openSearchTips = getSetupBoolean("openSearchTips", true)
    //列表定位
    var listPosition = getSetupInt(0, "msoListPosition")

    // 下载器类型
    @JvmStatic val downloaderType: Int
        get() = getSetupInt(0, "downloaderType")

    // 滑动隐藏导航栏
    var navbarLandscape = getSetupBoolean("hdyinchangdaohanglan", false)

    // 透明导航栏
    val navbarTransparent = getSetupBoolean("navbarTransparent", false)

    // 导航栏自动配色
    var autoNavbarColor = getSetupBoolean("navbarAutoColor", false)

    // 字号
    @JvmField var webTextSize = getSetupInt(100, "webTextSize")

    // 开启硬件加速
    val hardwareAccelerated = getSetupBoolean("enableHardwareAccelerated", false)

    // 视频播放横竖适应
    var adjustVideoFrame = getSetupBoolean("video识别横竖屏", true)

    // 视频解码方式
    var videoDecode = getSetupInt(0, "视频解码方式")

    // 视频播放画面
    var videoRatio = getSetupInt(0, "视频画面")

    // 主页下滑
    val homeSwipeFunction: String
        get() = getSetupString("主页下滑功能", "M.搜索()")

    // 视频播放方式
    var videoPlayMode: Int = getSetupInt(0, "VideoPlayMode")
        set(mode) {
            // The backing field is updated before the save, so reads straight after the assignment
            // see the new mode even though the getter never reads prefs.
            field = mode
            putSetupInt(mode, "VideoPlayMode")
        }

    // 视频播放速度
    var videoSpeed: String = getSetupString("videoSpeed", "1.0")

    // 自定义页面伪装包名
    @JvmStatic val spoofedPackageName: String
        get() {
            // Below Android 10 the stored name is ignored and the activity's own package name is
            // returned. The !! throws if no activity is attached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return App.instance.activity!!.packageName
            }
            // An empty stored name picks one of the listed names through CommonUtils.randomInt(0,
            // 6). The pick is not saved, so two reads can return different names.
            var packName = getSetupString("伪装包名", "")
            if (packName.isEmpty()) packName = listOf(
                "com.UCMobile",
                "mark.via",
                "com.android.chrome",
                "com.mmbox.xbrowser",
                "com.qihoo.contents",
                "com.lenovo.browser",
                "com.uop.app"
            )[CommonUtils.randomInt(0, 6)]
            // The stored value "default" means the activity's own package name.
            if (packName == "default") {
                packName = App.instance.activity!!.packageName
            }
            return packName
        }



    // UI黑白模式
    @JvmStatic var nightMode: Int
        get() = getSetupInt(0, "yejianmoshi")
        set(nightMode) {
            putSetupInt(nightMode, "yejianmoshi")
            // Unlike theme, the activity applies the mode through the static
            // MainActivity.applyNightMode and does not rebuild its page.
            Handler(Looper.getMainLooper()).post { App.withActivity { if (this is MainActivity) MainActivity.applyNightMode() } }
        }

    // 是否启用内置广告拦截扩展
    @JvmStatic var adBlockEnabled = false
        set(enable) {
            // Setting the flag finds the first extension row with type 4, author "admin" and this
            // sign, then saves the new enable state on it. If no row matches, only the in-memory
            // value changes.
            val sql: KuoZhanSql? = LitePal.where(
                "type=4 and author=? and sign=?",
                "admin",
                "ADBLOCKZZIIOOADBLOCK"
            )
                .findFirst(
                    KuoZhanSql::class.java
                )
            sql?.let {
                it.enable = enable
                it.save()
            }
            field = enable
        }

    // 启用第三方url
    var thirdPartyUrlEnabled = getSetupBoolean("enableThirdUrl", true)

    // 是否使用PC模式
    @JvmStatic var pcMode: Boolean = getSetupBoolean("enablePcMode", false)
        set(enable) {
            // Assigning the current value again skips the prefs write.
            if (pcMode != enable) {
                field = enable
                putSetupBoolean("enablePcMode", enable)
            }
        }

    // 是否屏蔽图片
    @JvmStatic var noPicMode: Boolean = getSetupBoolean("noPicMode", false)
        set(enable) {
            // Same rule as pcMode: assigning the current value returns before saving.
            if (noPicMode == enable) return
            field = enable
            putSetupBoolean("noPicMode", enable)
        }

    // 隐身模式 不启用记录 Cookie
    @JvmStatic var noRecordMode = getSetupBoolean("noRecordMode", false)
        set(enable) {
            if (noRecordMode != enable) {
                field = enable

                putSetupBoolean("noRecordMode", enable)

                // Here noRecordMode already holds the new value. Turning it on flushes cookies to
                // storage before they stop being accepted, and turning it off resumes accepting
                // them. Any exception from CookieManager is swallowed, so the pref stays saved and
                // the engine step below still runs.
                try {
                    val cookieManager = CookieManager.getInstance()
                    if (noRecordMode) {
                        cookieManager.flush()
                    }
                    cookieManager.setAcceptCookie(!noRecordMode)

                } catch (e: Exception) {
                }

                // This step runs only when either flag selects the Firefox-based engine. It
                // invokes ActionDispatcher(11) on the current activity.
                if (内核配置.使用火狐 || webviewCore == 1) {
                    App.withActivity { ActionDispatcher(11)() }
                }
            }

        }

    // 是否启用javascript
    var javascriptEnabled = getSetupBoolean("enableJavascript", true)

    // 启用第三方Cookie
    var thirdPartyCookieEnabled = getSetupBoolean("enableThirdCookie", true)

    // 加强SSL安全检测
    var sslSafeCheck = getSetupBoolean("enableSSLSafeCheup", false)

    // 崩溃日志自动上传
    @JvmField var crashAutoReport = getSetupBoolean("crashAutoReport", true)

    // 功能界面窗口化
    var navbarTransparentValue = getSetupBoolean("功能界面窗口化", false)


    // 下拉刷新
    var downRefreshEnabled = getSetupBoolean("enableDownRefresh", false)

    // 是否启用自定义广告规则
    @JvmField var userAdEnabled = getSetupBoolean("enuserad", true)

    // 是否启用插件对网页扩展
    @JvmField var pluginExtendEnabled = getSetupBoolean("enable_plugin_extend", true)

    // 透明导航栏
    val navbarTransparentEnabled = getSetupBoolean("navbarTransparent", false)

    // android 全面屏手势设置
    @JvmStatic var fullMode: Boolean = getSetupBoolean("enableFullMode", false)
        set(enable) {
            if (fullMode != enable) {
                field = enable
                putSetupBoolean("enableFullMode", enable)
                // The safe calls mean nothing is reloaded when there is no web page or tab
                // manager.
                App.instance.webPage?.tabManager?.onReload()
            }
        }

    // 首页是否显示标签
    var hideHomePageTag = getSetupBoolean("hideHomePageTag", false)

    // 拦截提示
    @JvmField var lanJieTipsEnabled = getSetupBoolean("enLanJieTiShi", true)
    @JvmField var pageAnim = getSetupInt(1, "pageAnim")


    var pageTouchMode = getSetupInt(0, "pageTouchMode")

    // webview缓存条数
    val cachePageSize = getSetupInt(5, "cachePageSize")


    @JvmStatic var webviewCore: Int = getSetupInt(0, "webviewCore")
        set(value) {
            // An unchanged value returns early, so it neither rewrites prefs nor reassigns the
            // engine. In this object 内核配置.当前内核 is set only by this setter; the initial read from
            // prefs does not touch it.
            if (field == value) return
            field = value

            putSetupInt(field, "webviewCore")

            // Only 1 selects 浏览内核.火狐. Any other value, including the default 0, selects
            // 浏览内核.系统WebView.
            if (value == 1) {
                // 设置使用火狐
                内核配置.当前内核 = 浏览内核.火狐
            } else {
                内核配置.当前内核 = 浏览内核.系统WebView
            }
        }

    @JvmStatic var floatingWindowEnabled = getSetupBoolean("enShipPingXuanFu", false)
        set(value) {
            if (field != value) {
                field = value
                putSetupBoolean("enShipPingXuanFu", value)

                // Turning the floating window off releases the player at once. Turning it on only
                // saves the flag.
                if (!value) {
                    FloatPlayerManager.releasePlayer()
                }
            }
        }

    // 启用xf广告
    val xfAdEnabled = getSetupBoolean("enXFAD", false)

    // 长搜索跳转窗口
    val longSearchJumpWindow = getSetupBoolean("longSearchJumpWindow", true)


    // 划词搜索跳转窗口
    var keyWordJumpWindow = false

    // 状态栏自动配色
    var statebarTransparent: Boolean = getSetupBoolean("statebarAutoColor", true)

    // 导航栏自动配色
    @JvmField var navbarAutoColor: Boolean = getSetupBoolean("navbarAutoColor", false)

    // 自定义主页URL
    @JvmStatic var homeUrl: String = getSetupString("homeUrl", "m:home")
        set(url) {
            // Same guard as webviewCore: an unchanged URL is not saved again.
            if (field == url) return
            field = url
            putSetupString("homeUrl", field)
        }

    // 流氓拦截
    val liuMangLanJieEnabled = getSetupBoolean("enLiuMangLanJie", false)

    /**
     * Either source is enough. For example, with webviewCore at 0 but 内核配置.使用火狐 true, this still
     * returns true.
     */
    @JvmStatic val isUsingFirefox: Boolean
        get() = (webviewCore == 1 || 内核配置.使用火狐)

    // 广告过滤扩展是否已安装（不保存，启动时按扩展记录设置）
    @JvmField var noAdMode = false
}

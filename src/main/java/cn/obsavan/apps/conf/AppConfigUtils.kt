/*
 * Holds the app's user settings as one object on top of ConfStore. Most properties read their
 * stored value once, when the object is first used. The getter-only ones, such as theme and
 * nightMode, read the store on every access. Custom setters write the new value back, and some
 * then update the UI through App. Plain var properties only change the in-memory copy. getInt and
 * putInt take the value before the key; getBoolean and getString take the key first.
 */
package cn.obsavan.apps.conf

import android.os.Build

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.ativitity.MainActivity

import org.litepal.LitePal
import app.files.CommonUtils

object AppConfigUtils : ConfStore() {
    /**
     * 搜索同时切换搜索源功能
     */
    var gestureSwitchOnSearch: Boolean = getBoolean("同时搜索时手势切换", true)

    /**
     * 用Fso搜索提示窗口内容
     */
    var soSearchTips: Boolean = getBoolean("so提示搜索剪辑版内容", true)

    /**
     * 地址栏自定义提示操作
     */
    var openSearchTips: Boolean = getBoolean("openSearchTips", true)

    /**
     * msoList的显示位置
     */
    var msoListPosition: Int = getInt(0, "msoListPosition")


    /**
     * This setter stores the value before setting the field and has no equality check, so every
     * assignment writes. Tabs are refreshed only when the value is false.
     */
    var hideNavBar: Boolean = getBoolean("hdyinchangdaohanglan", false)
        set(value) {
            putBoolean("hdyinchangdaohanglan", value)
            field = value
            if (!value) App.withWebPage { refreshTabs() }
        }

    val navBarTransparent: Boolean = getBoolean("navbarTransparent", false)

    var navbarAutoColor = getBoolean("navbarAutoColor", false)

    var webTextSize: Int = getInt(100, "webTextSize")
    val enableHardwareAccelerated = getBoolean("enableHardwareAccelerated", false)

    var videoLandscapeMode = getBoolean("video识别横竖屏", true)

    var videoDecoder = getInt(0, "视频解码方式")
    var videoScaleMode = getInt(0, "视频画面")

    /**
     * This setter has no equality check, so each assignment writes the key even when the value is
     * unchanged.
     */
    var videoPlayMode: Int = getInt(0, "VideoPlayMode")
        set(value) {
            field = value
            putInt(value, "VideoPlayMode")
        }
    var videoSpeed: String = getString("videoSpeed", "1.0")
    var videoLongSpeed: String = getString("videoLongSpeed", "3.0")

    var enableThirdUrl: Boolean = getBoolean("enableThirdUrl", true)

    /**
     * The early return skips the write when the value is unchanged. noPicMode and noRecordMode
     * follow the same pattern.
     */
    var enablePcMode: Boolean = getBoolean("enablePcMode", false)
        set(mode) {
            if (field == mode) return
            field = mode
            putBoolean("enablePcMode", mode)
        }

    var noPicMode: Boolean = getBoolean("noPicMode", false)
        set(value) {
            if (field == value) return
            field = value
            putBoolean("noPicMode", value)
        }

    var noRecordMode: Boolean = getBoolean("noRecordMode", false)
        set(mode) {
            if (field == mode) return
            field = mode
            putBoolean("noRecordMode", mode)
        }

    var enableJavascript: Boolean = getBoolean("enableJavascript", true)

    var enableThirdCookie: Boolean = getBoolean("enableThirdCookie", true)
    var enableSSLSafeCheup = getBoolean("enableSSLSafeCheup", false)
    var enablePopupUI: Boolean = getBoolean("功能界面窗口化", false)
    var enableDownRefresh: Boolean = getBoolean("enableDownRefresh", false)
    var enablePluginExtend: Boolean = getBoolean("enable_plugin_extend", true)


    /**
     * This reads the same "navbarTransparent" key once, just as navBarTransparent does, so both
     * hold the same value for the life of the process.
     */
    val navBarTransparentDefault: Boolean = getBoolean("navbarTransparent", false)

    var enableFullMode: Boolean = getBoolean("enableFullMode", false)
        set(value) {
            if (field == value) return
            field = value
            putBoolean("enableFullMode", value)
            // If webPage is null, only the stored value changes and nothing is reloaded.
            val pageFragment = App.instance.webPage
            pageFragment?.tabManager?.onReload()
        }

    var HideHomePageTag: Boolean = getBoolean("hideHomePageTag", false)

    var pageAnim: Int = getInt(0, "pageAnim")
        set(value) {
            if (field == value) return
            field = value
            putInt(value, "pageAnim")
            App.withWebPage { refreshTabs() }
        }

    var pageTouchMode: Int = getInt(0, "pageTouchMode")
        set(value) {
            if (field == value) return
            field = value
            putInt(value, "pageTouchMode")
            App.withWebPage { refreshTabs() }
        }

    /**
     * Read once with a default of 5, so a later change to the stored value is not seen by this
     * process.
     */
    val cachePageSize = getInt(5, "cachePageSize")

    var enLanJieTiShi = getBoolean("enLanJieTiShi", true)
    var enableUserAd = getBoolean("enuserad", true)

    /**
     * Not loaded from the store, so it starts false on each launch. Each assignment sets enable on
     * the KuoZhanSql row of type 4 whose author and sign match, and saves it. With no such row,
     * only the field changes.
     */
    var adBlockEnabled = false
        set(x) {
            val sql = LitePal.where("type=4 and author=? and sign=?", "admin", "ADBLOCKZZIIOOADBLOCK")
                .findFirst(KuoZhanSql::class.java)
            if (sql != null) {
                sql.enable = x
                sql.save()
            }
            field = x
        }
    var tcjsjtj = false

    var webviewCore = getInt(0, "webviewCore")
        set(x) {
            if (field == x) return
            field = x;
            putInt(x, "webviewCore")
            // Only a switch to 1 does more than store the value. If x5CoreReady is false,
            // enableX5WebView is started with the current activity and an empty callback.
            if (x == 1) {
                if (!cn.obsavan.apps.data.AppData.x5CoreReady) {
                    App.withActivity {
                        cn.obsavan.apps.data.AppData.enableX5WebView(this){

                        }
                    }
                }
            }
        }

    var floatVideoEnabled = getBoolean("enShipPingXuanFu", false)
        set(x) {
            if (field == x) return
            field = x;
            putBoolean("enShipPingXuanFu", x)
            if (!x) {
                FloatPlayerManager.dismissFloatWindow()
            }
        }
    var longSearchJumpWindow = getBoolean("longSearchJumpWindow", true)
    var stateBarAutoColor = getBoolean("statebarAutoColor", true)
    /**
     * navbarAutoColor and navBarAutoColor both load the "navbarAutoColor" key but are separate
     * fields, so assigning one leaves the other unchanged.
     */
    var navBarAutoColor = getBoolean("navbarAutoColor", false)
    /**
     * The default "m:home" is the URL that the Reload objects compare against before reloading the
     * current page.
     */
    var homeUrl = getString("homeUrl", "m:home")
        set(x) {
            if (field == x) return
            field = x
            putString("homeUrl", x);
        }

    /**
     * These read the store on every access, so a value written by setTheme, setNightMode or the
     * action setters shows up on the next read.
     */
    val theme: Int
        get() = getInt(-1, "theme")
    val downloaderType: Int
        get() = getInt(0, "downloaderType")
    val homeUpAction: String
        get() = getString("主页上滑功能", "")
    val homeDownAction: String
        get() = getString("主页下滑功能", "M.搜索()")
    val nightMode: Int
        get() = getInt(0, "yejianmoshi")


    val enableXFAd = getBoolean("enXFAD", false)
    val enableLiuMangLanJie = getBoolean("enLiuMangLanJie", false)

    fun setTheme(x: Int){
        putInt(x, "theme")
        App.withActivity {
            if (this is MainActivity) {
                recreateFragment()
            }
        }
    }

    /**
     * Below Android Q this returns the app's own package name. From Q on, the stored value
     * "default" maps to the own package name. An empty value picks a random list entry on each
     * read, because nothing is cached, so two reads can differ.
     */
    val spoofPackageName: String
        get() {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                App.getContext().packageName
            } else {
                var pack = getString("伪装包名", "")
                if (pack.isEmpty()) {
                    val packArr = arrayListOf(
                        "com.UCMobile",
                        "mark.via",
                        "com.android.chrome",
                        "com.mmbox.xbrowser",
                        "com.qihoo.contents",
                        "com.lenovo.browser",
                        "com.uop.app"
                    )
                    packArr[CommonUtils.randomInt(0, packArr.size - 1)]
                } else {
                    if (pack == "default") pack = App.getContext().packageName
                    pack
                }
            }
        }

    fun setHomeUpAction(x: String) = putString("主页上滑功能", x)
    fun setHomeDownAction(x: String) = putString("主页下滑功能", x)
    /**
     * Like setTheme, this stores first and then applies the change only when the current activity
     * is a MainActivity.
     */
    fun setNightMode(x: Int) {
        putInt(x, "yejianmoshi")
        App.withActivity {
            if (this is MainActivity) {
                MainActivity.applyNightMode()
            }
        }
    }
    fun setSpoofPackageName(x: String) = putString("伪装包名", x)
}

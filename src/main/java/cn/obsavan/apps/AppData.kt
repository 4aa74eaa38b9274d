/*
 * AppData is a process-wide singleton that holds user-agent strings, directory paths, screen
 * values and search-engine URLs for the rest of the app. initApp must run first, with the main
 * activity: it builds every directory field from the activity's files and cache folders and
 * creates most of them. It then starts an IO coroutine that writes default engine templates into
 * the "engee" preferences, reads script settings and checks the database for the ad-block rule
 * row. newTempFilePath relies on tmpDir being set by initApp. createUserCode combines a stored
 * six-character id, a date-shifted character and base62 counts of two LitePal tables, which
 * toBase62 encodes.
 */
package cn.obsavan.apps

import app.compat.CompatFns
import app.text.ErrorLogger
import app.files.CommonUtils
import app.files.FileUtils2
import app.settings.AppSettings
import app.settings.ScriptSettings
import app.settings.SetupPrefs
import app.task.ActionDispatcher
import ad.rule.cache.AdRuleCache
import android.content.Context
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.apps.utils.WebScriptLoader
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.factory.VersionFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ComposeWidgets
import android.os.Build
import android.os.Environment
import android.view.WindowInsets
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.litepal.LitePal
import com.blankj.utilcode.util.ScreenUtils

/**
 * Kotlin object initializers run on first access, so the preference-backed fields below are read
 * once at that moment and later preference changes are only seen through the setters in this
 * object.
 */
object AppData {
    @JvmField
    var statusBarHeight = 0
    @JvmField
    var navigationBarHeight = 0
    /**
     * Stays 0 until initApp fills it from ComposeWidgets.computeScreenMode.
     */
    var screenMode = 0
    var forceReload: Boolean = false
    var isFirstRun: Boolean = false

    // UA配置
    @JvmField
    var webViewCoreUa: String = SetupPrefs.getSetupString("webviewcoreua", "")
    @JvmField // Java reads it as a field; setWebViewUa/setSearchEngineUrl below are the setters
    var webViewUa: String = SetupPrefs.getSetupString("webviewUa", "")
    /**
     * The desktop user-agent string is used only when the "pcModeUa" key is absent; no code here
     * writes that key back.
     */
    var pcModeUa: String = SetupPrefs.getSetupString("pcModeUa", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")

    // 目录配置
    @JvmField
    var filesDir = ""
    var extendsDir = ""
    @JvmField
    var adblockDir = ""
    var webScriptDir = ""
    @JvmField
    var appDownloadDir = ""
    @JvmField
    var cacheDir = ""
    var imageDir = ""
    @JvmField
    var tmpDir = ""
    @JvmField
    var confTmpDir = ""
    @JvmField
    var bookmarksFilePath = ""
    @JvmField
    var bookmarkSyncRulePath = ""
    var imagesDir = ""

    // 搜索引擎配置
    val searchEnginePrefsName = "engee"
    @JvmField
    var searchEngineUrl = ""
    var baiduSearchUrl = ""

    // 安全提示开关
    var enableSecureTips: Boolean = SetupPrefs.getSetupBoolean("enableSecureTips", true)

    /**
     * 生成新的临时文件路径
     */
    fun newTempFilePath(suffix: String?): String {
        // Only returns a free path and never creates the file. With no suffix it is a random hex
        // name directly in tmpDir; with a suffix it is tmpDir plus the suffix, or, if that exists,
        // the suffix inside a new random subfolder, e.g. taken "a.png" gives tmpDir/<md5>/a.png.
        val tempFilePath: String
        if (suffix.isNullOrEmpty()) {
            // The seed mixes the nanosecond clock with CommonUtils.randomInt(5, 20), and the loop
            // below redraws until no file with that name exists.
            var rStr = CommonUtils.md5("" + System.nanoTime() + CommonUtils.randomInt(5, 20))
            val dir = File(tmpDir)
            if (!dir.exists()) {
                dir.mkdirs()
            } else {
                dir.isDirectory
            }
            while (File(tmpDir + rStr).exists()) {
                rStr = CommonUtils.md5("" + System.nanoTime() + CommonUtils.randomInt(5, 20))
            }
            tempFilePath = tmpDir + rStr
        } else {
            var path = CompatFns.concat(tmpDir, suffix)
            val dir = File(tmpDir)
            if (!dir.exists()) {
                dir.mkdirs()
            } else {
                dir.isDirectory
            }
            // 文件已存在时放入新的随机子目录
            while (File(path).exists()) {
                val subDir = ErrorLogger.concat(tmpDir, CommonUtils.md5("" + System.nanoTime() + CommonUtils.randomInt(5, 20)), "/")
                // Only a subfolder that did not exist yet is created and used; if the random
                // folder already exists, path is unchanged and the loop draws again.
                if (!File(subDir).exists()) {
                    val subDirFile = File(subDir)
                    if (!subDirFile.exists()) {
                        subDirFile.mkdirs()
                    } else {
                        subDirFile.isDirectory
                    }
                    path = subDir + suffix
                }
            }
            tempFilePath = path
        }
        return tempFilePath
    }

    /**
     * 转换为Base62
     */
    fun toBase62(number: Long): String {
        // The number must be non-negative, since a negative remainder would index outside the
        // alphabet. The do-while emits at least one digit, so 0 gives "0". Digits come out least
        // significant first and are reversed at the end, e.g. 125 gives '1' then '2', reversed to
        // "21" (2×62+1).
        var num = number
        val sb = StringBuilder()
        do {
            val index = (num % 62).toInt()
            // Index 0–9 are digits, 10–35 lowercase and 36–61 uppercase letters.
            val digit = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"[index]
            sb.append(digit)
            num /= 62
        } while (num > 0)
        return sb.reverse().toString()
    }

    /**
     * 生成用户代码
     */
    fun createUserCode(): String {
        // The result is the six-character id, one date-shifted character, a literal 'z', then two
        // characters each for the two table counts: twelve characters in total.
        var str2: String
        var unid: String
        val prefs = App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        try {
            // If the stored value is not a string, the read throws; the key is then removed and
            // the default id is used.
            str2 = prefs.getString("userunid", "oooooo") ?: ""
        } catch (e: Exception) {
            prefs.edit().remove("userunid").apply()
            str2 = "oooooo"
        }

        // Any stored id whose length is not exactly six is replaced by "oooooo".
        if (str2.length == 6) {
            unid = str2
        } else {
            unid = "oooooo"
        }

        val tz = SearchEngineHelper.shanghaiZone
        val lastDigit = SearchEngineHelper.currentEngineCode()
        val dateStr = LocalDate.now(SearchEngineHelper.shanghaiZone).toString()
        val addend = SearchEngineHelper.hashMod62(dateStr)
        val BASE62 = SearchEngineHelper.base62Chars
        val lastIdx = BASE62.indexOf(lastDigit)
        // If the current engine code is not in the alphabet, the position of 'o' is used as the
        // starting index instead.
        val z = if (lastIdx >= 0) lastIdx else BASE62.indexOf('o')
        // The day's hash shifts the index with wrap-around, e.g. index 24 plus 50 gives 74 % 62 =
        // 12, so the character changes from day to day.
        val nextChar = BASE62[(z + addend) % 62]
        val s = "$unid${nextChar}z"
        val countedScripts = LitePal.count(KuoZhanSql::class.java)
        val encodedScripts = toBase62(countedScripts.toLong())
        // The count is fixed to two characters: one digit is left-padded with '0' (5 becomes
        // "05"), two digits stay ("18" for 70), and three or more clamp to "ZZ" (4000 is "12W").
        val str3 = when {
            encodedScripts.length > 2 -> "${s}ZZ"
            encodedScripts.length == 1 -> "${s}0$encodedScripts"
            encodedScripts.length == 2 -> "${s}$encodedScripts"
            else -> "${s}00"
        }
        // The web-script table count is encoded with the same two-character rule and appended
        // last.
        val countedWebApps = LitePal.count(WebScriptSql::class.java)
        val encodedWebApps = toBase62(countedWebApps.toLong())
        return when {
            encodedWebApps.length > 2 -> "${str3}ZZ"
            encodedWebApps.length == 1 -> "${str3}0$encodedWebApps"
            encodedWebApps.length == 2 -> "${str3}$encodedWebApps"
            else -> "${str3}00"
        }
    }

    /**
     * 获取扩展脚本目录
     */
    @JvmStatic
    fun extendsDirOf(i: Long): String = extendsDir + i + "/"

    /**
     * 初始化应用
     */
    fun initApp(activity: MainActivity) {
        // filesDir must be set first because adblock, webscript, extends, images, conf_tmp and the
        // sync-rule path are all built from it.
        AppData.filesDir = CompatFns.concat(activity.filesDir.toString(), "/")
        AppData.adblockDir = AppData.filesDir + "adblock/"
        FileUtils2.ensureDirectory(AppData.adblockDir)

        AppData.webScriptDir = CompatFns.concat(AppData.filesDir, "webscript/")
        FileUtils2.ensureDirectory(AppData.webScriptDir)

        AppData.extendsDir = CompatFns.concat(AppData.filesDir, "extends/")
        FileUtils2.ensureDirectory(AppData.extendsDir)
        FileUtils2.ensureDirectory(AppData.extendsDir)
        AppData.imagesDir = CompatFns.concat(AppData.filesDir, "images/")
        FileUtils2.ensureDirectory(AppData.imagesDir)

        Environment.getExternalStorageDirectory().absolutePath

        val externalStorageState = Environment.getExternalStorageState()
        // When external storage is not mounted, downloadDir is empty and appDownloadDir becomes
        // "/<app name>/"; that folder is not created here, unlike the others.
        val downloadDir = if (Environment.MEDIA_MOUNTED == externalStorageState) {
            val dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            dirs?.absolutePath ?: ""
        } else {
            ""
        }

        val appName = App.getString2(R.string.app_model)
        AppData.appDownloadDir = downloadDir + "/" + appName + "/"
        AppData.cacheDir = CompatFns.concat(activity.cacheDir.absolutePath, "/")
        // Depends on cacheDir from the line above, and newTempFilePath depends on this value.
        AppData.tmpDir = AppData.cacheDir + "tmp/"
        FileUtils2.ensureDirectory(AppData.tmpDir)
        AppData.confTmpDir = CompatFns.concat(AppData.filesDir, "conf_tmp/")
        FileUtils2.ensureDirectory(AppData.confTmpDir)
        AppData.bookmarksFilePath = CompatFns.concat(App.getContext().dataDir.absolutePath, "/shared_prefs/webbookmarks.json")
        AppData.bookmarkSyncRulePath = CompatFns.concat(AppData.filesDir, "webdav_rules.json")
        // This cache-side image folder is separate from imagesDir under filesDir.
        AppData.imageDir = CompatFns.concat(AppData.cacheDir, "image/")
        FileUtils2.ensureDirectory(AppData.imageDir)

        AppData.statusBarHeight = ScreenUtils.getScreenWidth()
        AppData.navigationBarHeight = ScreenUtils.getScreenHeight()

        ScreenUtils.getAppScreenHeight()
        AppData.screenMode = ComposeWidgets.computeScreenMode(activity)

        // 兼容 Android 11+ 的导航栏高度获取方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.navigationBars())
        } else {
            val resources = activity.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            }
        }

        // 启动后台初始化任务
        GlobalScope.launch(Dispatchers.IO) {
            // 初始化版本工厂
            VersionFactory().initialize()

            // 设置默认搜索引擎
            AppData.setSearchEngineUrl(App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).getString("engdf", null) ?: "https://m.baidu.com/s?word=#KEY#")

            // 设置搜狗搜索
            try {
                // These four engine templates are rewritten on every launch, so any edited value
                // under these keys is replaced at each start; only "engdf" keeps its stored value
                // through the fallback read above.
                val editor = App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit()
                editor.putString("engsg", "https://wap.sogou.com/web/searchList.jsp?keyword=#KEY#")
                editor.apply()
            } catch (e: Exception) {
                App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit().remove("engsg")
            }
            AppData.baiduSearchUrl = "https://m.baidu.com/s?word=#KEY#"

            // 设置百度搜索
            try {
                val editor = App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit()
                editor.putString("engbd", "https://m.baidu.com/s?word=#KEY#")
                editor.apply()
            } catch (e: Exception) {
                App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit().remove("engbd")
            }

            // 设置头条搜索
            try {
                val editor = App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit()
                editor.putString("engtt", "https://m.toutiao.com/search/?keyword=#KEY#")
                editor.apply()
            } catch (e: Exception) {
                App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit().remove("engtt")
            }

            // 设置360搜索
            try {
                val editor = App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit()
                editor.putString("eng360", "https://m.so.com/s?q=#KEY#")
                editor.apply()
            } catch (e: Exception) {
                App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE).edit().remove("eng360")
            }

            val notifier = App.getSettings().notifier
            Breadcrumbs.addBreadcrumb("app.start", "")
            notifier.reload()
            App.globalScope { ActionDispatcher(0)() }

            // 设置书签同步检查时间
            SetupPrefs.putSetupString("checkBookmarkSync", System.currentTimeMillis().toString())

            // The same flag is stored in WebScriptCache.loaded before WebScriptLoader is started
            // with it.
            val enabled = ScriptSettings.scriptStore().getBoolean("启用")
            // 检测更新
            ScriptSettings.scriptStore().getBoolean("检测更新")
            ScriptSettings.scriptStore().getBoolean("install")
            // Stores -1 under this key on every start.
            ScriptSettings.scriptStore().putInt(-1, "上次页签")
            WebScriptCache.loaded = enabled

            // 启动后台脚本加载
            App.globalScope { WebScriptLoader(enabled)() }

            // Ad-block state comes from whether a type-4 KuoZhanSql row with this author and sign
            // exists: its presence sets noAdMode, and its enable flag sets adBlockEnabled.
            val adblockRule = LitePal.where("type=4 and author=? and sign=?", "admin", "ADBLOCKZZIIOOADBLOCK").findFirst<KuoZhanSql>(KuoZhanSql::class.java)
            AppSettings.noAdMode = adblockRule != null
            AppSettings.adBlockEnabled = adblockRule != null && adblockRule.enable
            // The rule cache is cleared first, so when ad blocking is off the cache stays empty.
            AdRuleCache.clearRules()
            if (AppSettings.adBlockEnabled) App.runOnSecondaryThread { ActionDispatcher(8)() } // the rules load as when ad blocking is turned on
            // The cleaner runs only when "firstOpen" was stored as false; a missing key defaults
            // to true and skips it.
            if (!SetupPrefs.getSetupBoolean("firstOpen", true)) {
                val cleaner = CacheCleaner(activity, 0)
                App.runOnSecondaryThread { cleaner() }
            }
        }
    }

    /**
     * 设置搜索引擎URL
     */
    fun setSearchEngineUrl(url: String) {
        // Called by initApp's coroutine on the IO dispatcher as well as by other callers; the
        // field is updated even if the preference write throws.
        val sharedPreferences = App.getContext().getSharedPreferences(searchEnginePrefsName, Context.MODE_PRIVATE)
        try {
            val editor = sharedPreferences.edit()
            editor.putString("engdf", url)
            editor.apply()
        } catch (e: Exception) {
            sharedPreferences.edit().remove("engdf")
        }
        searchEngineUrl = url
    }

    /**
     * 设置 UA
     */
    @JvmStatic
    fun setWebViewUa(ua: String) {
        // The field changes first and is then stored under "webviewUa", the same key its
        // initializer reads.
        AppData.webViewUa = ua
        SetupPrefs.putSetupString("webviewUa", ua)
    }
}

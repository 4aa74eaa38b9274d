/*
 * Holds process-wide app state as a singleton: screen metrics, user-agent and search-engine
 * settings, and directory paths under internal, cache and external storage. initAppData must be
 * called with the main activity first. It fills the paths and screen sizes on the calling thread.
 * It then loads engine choices and plugin and ad-block flags in an IO coroutine. When firstOpen
 * reads false, it also clears cached files. Path fields are empty strings until that call, so
 * uniqueTmpPath and getIdPath depend on it. The engine setters persist each value to the prefsName
 * preferences and keep a copy in memory, and makeUserCode builds a short identifier from
 * preferences and database counts.
 */
package cn.obsavan.apps.data

import android.app.Activity
import android.content.Context
import android.os.Environment


import insets.ScreenInsets

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.factory.VersionFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import cn.obsavan.utils.pw.Pw
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.smtt.sdk.QbSdk

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import org.litepal.LitePal

import app.settings.ScriptSettings
import app.settings.AppSettings

import storage.StoragePath
import app.files.FileUtils2

object AppData {

    var autoPrivacyMode: Boolean = false

    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var statusBarHeight: Int = 0

    var initialized: Boolean = false

    ///x5内核是否已准备完成
    var x5CoreReady = false

    /**
     * Read once from ConfStore when the object is first touched, empty when nothing is stored, and
     * exposed only through getWebviewCoreUa.
     */
    private var _webviewCoreUa = ConfStore.getString("webviewcoreua", "")

    /**
     * Changed only by setWebviewUa, which writes ConfStore in the same call so memory and storage
     * hold the same value.
     */
    private var _webviewUa = ConfStore.getString("webviewUa", "")

    /**
     * Falls back to a desktop browser string when no pcModeUa is stored.
     */
    var pcModeUa = ConfStore.getString("pcModeUa", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")

    /**
     * Every path below is assigned by initAppData and, except sdcardPath and bookmarksPath, ends
     * with a slash so names can be appended directly.
     */
    var dataPath = ""
    var extendsPath = ""
    var adblockPath = ""
    var webscriptPath = ""

    var sdcardPath = ""

    var downloadPath = ""

    var cachePath = ""
    var imageCachePath = ""

    var tmpPath = ""
    var confTmpPath = ""

    var bookmarksPath = ""

    var imagesPath = ""

    /**
     * SharedPreferences file that holds the engdf, engsg, engbd, engtt and eng360 keys.
     */
    val prefsName = "engee"

    /**
     * Each holds the last value passed to the matching set*Engine method.
     */
    private var _dfEngine = ""
    private var _sgEngine = ""
    private var _bdEngine = ""
    private var _ttEngine = ""

    var secureTipsEnabled: Boolean = ConfStore.getBoolean("enableSecureTips", true)

    /**
     * Paths and screen metrics are ready when this returns; everything inside the GlobalScope
     * block finishes later with no completion signal to the caller.
     */
    fun initAppData(activity: MainActivity) {
        // filesDir has no trailing slash, so one is added before the subfolders are appended.
        dataPath = activity.filesDir.toString() + "/"

        adblockPath = dataPath + "adblock/"
        FileUtils2.ensureDirectory(adblockPath)

        webscriptPath = dataPath + "webscript/"
        FileUtils2.ensureDirectory(webscriptPath)

        extendsPath = dataPath+"extends/"
        FileUtils2.ensureDirectory(extendsPath)

        FileUtils2.ensureDirectory(extendsPath)
        imagesPath = dataPath + "images/"
        FileUtils2.ensureDirectory(imagesPath)

        // Falls back to the relative name sdcard when the external storage root comes back empty.
        sdcardPath = Environment.getExternalStorageDirectory().absolutePath
        if(StringUtils.isEmpty(sdcardPath)) sdcardPath = "sdcard"

        // If storage is not mounted or the Downloads directory is null, the prefix is empty and
        // the result becomes /<app_model>/ at the filesystem root.
        downloadPath = (if ("mounted" == Environment.getExternalStorageState()) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath ?: "" else "") + "/" + App.getString(R.string.app_model) + "/"

        cachePath = activity.cacheDir.absolutePath + "/"
        tmpPath = cachePath + "tmp/"
        FileUtils2.ensureDirectory(tmpPath)

        confTmpPath = dataPath + "conf_tmp/"
        FileUtils2.ensureDirectory(tmpPath)

        // Resolved from the application context, pointing at a JSON file inside the shared_prefs
        // folder.
        bookmarksPath = App.getContext().dataDir.absolutePath + "/shared_prefs/webbookmarks.json"

        imageCachePath = cachePath + "image/"
        FileUtils2.ensureDirectory(imageCachePath)
        StoragePath.dataPath = dataPath

        screenWidth = ScreenUtils.getScreenWidth()
        screenHeight = ScreenUtils.getScreenHeight()
        ScreenUtils.getAppScreenHeight()
        // Status bar height is taken from the top inset reported for this activity.
        statusBarHeight = ScreenInsets(activity).top
        ScreenInsets(activity)

        GlobalScope.launch(Dispatchers.IO) {
            val factory = VersionFactory()
            factory.initialize()

            // 读取已保存的搜索引擎，未保存时使用默认值
            val conf = ConfStore(prefsName)
            // A stored value wins over the VersionFactory default, and each setter writes the
            // chosen value back, so defaults get persisted on first run.
            setDfEngine(conf.getString("engdf", VersionFactory.defaultEngine(null, "df")))
            setSgEngine(conf.getString("engsg", VersionFactory.defaultEngine(null, "sg")))
            setBdEngine(conf.getString("engbd", VersionFactory.defaultEngine(null, "bd")))
            setTtEngine(conf.getString("engtt", VersionFactory.defaultEngine(null, "tt")))
            // The eng360 key has no setter or field here; its value is only written back to the
            // same preferences.
            val _360Engine = conf.getString("eng360", VersionFactory.defaultEngine(null, "360"))
            try {
                val editor = App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                editor.putString("eng360", _360Engine)
                editor.apply()
            } catch (e: Exception) {
                App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("eng360")
            }
            // Runs after all engine keys have been written.
            App.getSettings().notifier.reload()

            val pluginEnable = ScriptSettings.scriptStore().getBoolean("启用")
            ScriptSettings.scriptStore().getBoolean("检测更新")
            ScriptSettings.scriptStore().getBoolean("install")
            // PluginUtils.enabled follows the script store flag read above.
            PluginUtils.enabled = pluginEnable

            // The ad-block extension is a type 4 KuoZhanSql row with a fixed author and sign;
            // findFirst yields null when none exists.
            val db = LitePal.where("type=4 and author=? and sign=?", "admin", "ADBLOCKZZIIOOADBLOCK").findFirst(KuoZhanSql::class.java)

            // noAdMode means such a row exists; adBlockEnabled additionally needs that row's
            // enable flag, so a missing row makes both false.
            AppSettings.noAdMode = db != null
            AppSettings.adBlockEnabled = AppSettings.noAdMode && db?.enable ?: false

            // Reloads only after both ad flags are assigned.
            AdManager.reload()

            // A missing firstOpen key counts as true, so the cleanup below runs only when the flag
            // was explicitly stored as false.
            if (!ConfStore.getBoolean("firstOpen", true)) {
                App.runOnNormalThread {
                    try {
                        val uri = activity.filesDir.path
                        // Parent of filesDir, the app data directory holding shared_prefs; an
                        // empty path gives a non-directory and the two deletions are skipped.
                        val file = File(StringUtils.substringBeforeLast(uri ?: "", "/") ?: "")

                        if (file.isDirectory) {
                            FileUtils2.deletePath(file.getPath() + "/shared_prefs/tbs_common_switch.xml")
                            FileUtils2.deletePath(file.getPath() + "/shared_prefs/tbs_public_settings.xml")
                        }

                        // Clears the VideoCache folder in external files and any external cache
                        // entry whose name contains video-cache.
                        FileUtils2.deleteAll(activity.getExternalFilesDir("VideoCache"))
                        val files = activity.externalCacheDir?.listFiles()
                        files?.forEach {
                            if (it?.name?.let { fileName -> fileName.contains("video-cache") } == true) {
                                FileUtils2.deleteAll(it)
                            }
                        }

                        // Deleting then recreating leaves tmpPath present but empty.
                        FileUtils2.deletePath(tmpPath)
                        FileUtils2.ensureDirectory(tmpPath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun getWebviewCoreUa(): String {
        return _webviewCoreUa;
    }

    //生成唯一的tmp路径
    fun uniqueTmpPath(fp:String?):String{
        // Returns a not-yet-existing path under tmpPath without creating the file. With a null or
        // empty name, a random md5 name is drawn until free. With a name, tmpPath+name is used if
        // free; otherwise a fresh random subdirectory is made and the name placed inside, e.g.
        // taken a.txt becomes tmpPath/<md5>/a.txt.
        var path: String
        if (fp == null || fp.length == 0) {
            // The hash input mixes nanoTime with a random int; the loop below redraws on any
            // collision.
            path = CommonUtils.md5("" + System.nanoTime() + CommonUtils.randomInt(5, 20))
            val f = File(tmpPath)
            // tmpPath is created first since it may not exist yet.
            if (!f.exists()) f.mkdirs()
            else if (!f.isDirectory) {
            }
            while (File(tmpPath + path).exists()) {
                path = CommonUtils.md5("" + System.nanoTime() + CommonUtils.randomInt(5, 20))
            }
            return tmpPath + path
        }

        //获取文件名
        var name = fp

        path = tmpPath + name
        val f = File(tmpPath)
        if (!f.exists()) f.mkdirs()
        else if (!f.isDirectory) {
        }

        // On a name clash the file keeps its own name but moves into a new unused random folder.
        if (File(path).exists()) {
            while (true) {
                val stan = tmpPath +
                    CommonUtils.md5("" + System.nanoTime() + CommonUtils.randomInt(5, 20)) + "/"
                if (!File(stan).exists()) {

                    // The subdirectory is created here, so the returned path's parent exists.
                    val f = File(stan)
                    if (!f.exists()) f.mkdirs()
                    else if (!f.isDirectory) {
                    }


                    path = stan + name
                    break
                }
            }
        }
        return path
    }

    /**
     * Sets the SDK settings map before starting initialization; X5PreInitCallback stores readiness
     * in x5CoreReady and forwards it to listener.
     */
    fun enableX5WebView(ctx: Activity, listener:(supported:Boolean)->Unit) {
        // Runs inside App.runOnNormalThread, and the listener is invoked later from X5PreInitCallback, not
        // here.
        App.runOnNormalThread {
            val map: MutableMap<String, Any?> = HashMap()
            map.put("use_speedy_classloader", true)
            QbSdk.initTbsSettings(map)
            val callback = X5PreInitCallback(listener)
            QbSdk.initX5Environment(ctx, callback)
        }
    }

    /**
     * 用户码
     * 1.扩展app数量
     * 2.web脚本数量
     */
    fun makeUserCode(): String {
        // Reads a six-character id from config prefs; a read error removes the key, and any other
        // length is replaced by oooooo.
        var ui = try {
            App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("userunid", "oooooo") ?: ""
        } catch (e: Exception) {
            App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("userunid").apply()
            "oooooo"
        }
        ui = if(ui.length == 6 ) ui else "oooooo"

        // Uses the type 5 extension with the lowest position; the first 搜索引擎 entry of its main.eon
        // sets one letter, a for url:so, else B, b, s, S or g by the substring checks in order,
        // and o when nothing matches or reading fails.
        val wb = LitePal.where("type=5").order("position asc").findFirst(KuoZhanSql::class.java)
        var engT = "o"
        if (wb != null) {
            try {
                val cfg = FileIOUtils.readFile2String("${getIdPath(wb.id)}main.eon")
                val jh = EON(cfg)
                (jh["搜索引擎"] as? ARR)?.let {
                    if (it.size > 0) {
                        (it[0] as? EON)?.let { eon ->
                            when (eon.getStr("地址")) {
                                "url:so" -> engT = "a"
                                null -> engT = "o"
                                else -> {
                                    if (eon.getStr("地址")?.contains("baidu") == true) {
                                        engT = "B"
                                    } else if (eon.getStr("地址")?.contains("bing") == true) {
                                        engT = "b"
                                    } else if (eon.getStr("地址")?.contains("sogou") == true) {
                                        engT = "s"
                                    } else if (eon.getStr("地址")?.contains("so.com") == true) {
                                        engT = "S"
                                    } else if (eon.getStr("地址")?.contains("google") == true) {
                                        engT = "g"
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }

        // Final layout is six id chars, the engine letter, z, then two chars each for extension
        // and script counts, twelve characters in total.
        val uid = ui + engT;

        ui = uid + "z"
        // Counts are base62 and padded to two chars, e.g. 5 gives 05, 62 gives 10, and 3844 or
        // more gives ZZ.
        val count: Long = LitePal.count(KuoZhanSql::class.java).toLong()
        val s = toBase62(count)
        ui = if(s.length > 2) "${ui}ZZ"
        else if(s.length == 1) "${ui}0$s"
        else if(s.length == 2) "${ui}${s}"
        else "${ui}00"

        val count2: Long = LitePal.count(WebScriptSql::class.java).toLong()
        val s2 = toBase62(count2)
        ui = if(s2.length > 2) "${ui}ZZ"
        else if(s2.length == 1) "${ui}0$s2"
        else if(s2.length == 2) "${ui}${s2}"
        else "${ui}00"

        return ui
    }

    /**
     * Repeated division by 62 with digits 0-9, a-z, A-Z, collected lowest first then reversed;
     * e.g. 125 gives remainder 1 and quotient 2, so 21. Zero gives 0 because the loop body runs
     * once.
     */
    fun toBase62(value: Long):String{
        var value = value
        val chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val result = StringBuilder()
        do {
            val mod = (value % 62).toInt()
            result.append(chars[mod])
            value /= 62
        } while (value > 0)
        return result.reverse().toString()
    }
    
    fun getIdPath(id: Long): String {
        // e.g. id 7 gives extendsPath + 7/, which is just 7/ before initAppData.
        return extendsPath + id + "/"
    }

    fun setWebviewUa(UA:String){
        _webviewUa = UA;
        ConfStore.putString("webviewUa", UA);
    }

    /**
     * apply writes asynchronously; if building the edit throws, the in-memory field is still
     * updated.
     */
    fun setDfEngine(item:String){
        try {
            val editor = App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            editor.putString("engdf", item)
            editor.apply()
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("engdf")
        }
        _dfEngine = item;
    }

    fun setSgEngine(item:String){
        try {
            val editor = App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            editor.putString("engsg", item)
            editor.apply()
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("engsg")
        }
        _sgEngine = item;
    }

    fun setBdEngine(item:String){
        // Same as the other engine setters except the field is assigned before the write.
        _bdEngine = item;
        try {
            val editor = App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            editor.putString("engbd", item)
            editor.apply()
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("engbd")
        }
    }

    fun setTtEngine(item:String){
        try {
            val editor = App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            editor.putString("engtt", item)
            editor.apply()
        } catch (e: Exception) {
            App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("engtt")
        }
        _ttEngine = item;
    }
}

/*
 * Seeds and migrates the app's local data on install or version change, and checks a remote server
 * for app and extension updates. initialize runs on the IO dispatcher. It compares the stored
 * version code with the current one and either seeds a first-install data set or runs upgrade
 * steps by old version. It may then start checkUpdate on a secondary thread. checkUpdate calls the
 * server's checkin endpoint and hands the JSON reply to the companion helpers, which store engine
 * settings, import search engines and build the extension update list before any dialogs are
 * shown. Every outcome ends with an "updateTime" stamp, except an empty reply.
 */
package cn.obsavan.factory

import android.content.Context
import android.os.Build
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.SearchConfigSync
import cn.obsavan.apps.SearchEngineHelper
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.IPSql
import cn.obsavan.apps.sql.IPV6Sql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.DialogUtils
import cn.obsavan.apps.luyou.PageMg
import app.action2.ActionLambda
import app.ui.MultiActionLambda
import cn.obsavan.apps.utils.ExtendUtils
import app.renroto.JianEval
import cn.obsavan.gecko.与本包兼容
import cn.obsavan.gecko.内核配置
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import app.settings.AppSettings
import app.settings.ScriptSettings
import app.settings.SetupPrefs
import app.files.CommonUtils
import app.files.FileUtils2

/**
 * The only instance state is the object itself, which is passed to the dialog lambdas and to the
 * extension updaters.
 */
class VersionFactory {
    /**
     * isHuoqu true marks a user-started check: it skips the start delay, ignores a skipped version
     * and shows toasts for "up to date" and failure.
     */
    fun checkUpdate(isHuoqu: Boolean){
        // Blocking network calls must not run on the main thread. A main-thread call is moved into
        // a coroutine, and any other caller runs the same steps inline below.
        if (CommonUtils.isMainThread()){
            GlobalScope.launch {
                // The request runs on the IO dispatcher. The JSON handling after it runs on the
                // default dispatcher of GlobalScope.
                val str = withContext(Dispatchers.IO){
                    if (!isHuoqu){
                        Thread.sleep(3000)
                    }
                    return@withContext try {
                        // Each text value is URL-encoded as UTF-8. The version code is an integer
                        // and is inserted as is.
                        var gs = String.format(
                            "%s/v1/checkin?app=%s&sign=%s&version=%s&model=%s&x=%s",
                            getRemoteBase(),
                            URLEncoder.encode(App.getString(R.string.app_model), "UTF-8"),
                            URLEncoder.encode(AppData.createUserCode(), "UTF-8"),
                            AppUtils.getAppVersionCode().toString(),
                            URLEncoder.encode(Build.MODEL, "UTF-8"),
                            URLEncoder.encode(SearchEngineHelper.generateSign(), "UTF-8")
                        )
                        NetRequestUtils.fetchHtml(0, gs)
                    }catch (e: Exception){
                        ""
                    }
                }
                // An empty or null reply, including the "" from a failed request, ends the check
                // before "updateTime" is written.
                if (str.isNullOrEmpty()) return@launch
                try {
                    val json = JSONObject(str)
                    if (json.has("unid")) {
                        val unid = json.getString("unid")
                        try {
                            // The server-assigned unid is kept in the private "config" preferences
                            // under "userunid".
                            App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().apply {
                                putString("userunid", unid)
                                apply()
                            }
                        } catch (e: Exception) {
                            App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().apply {
                                remove("userunid")
                            }
                        }
                    }
                // Engine config and search engines are applied before the version compare. A reply
                // with no newer app version still updates them.
                applyGeckoConfig(json)
                SearchConfigSync.importSearchEngine(json)
                // parseExtUpdates is called with a fresh getRemoteBase, so a base changed in the
                // meantime affects the extension check URLs.
                val extUpdates = parseExtUpdates(json, getRemoteBase())
                val localVersion = AppUtils.getAppVersionCode()
                // A reply without "version" gives 0 and a non-integer one gives -1. Neither can
                // exceed a positive local version code, so no app update is offered.
                val remoteVersion = if (json.has("version")) {
                    try { json.getInt("version") } catch (_: JSONException) { -1 }
                } else 0
                val appUpdateAvailable = remoteVersion > localVersion
                // Only automatic checks honour the version stored under "跳过更新". With local 40,
                // remote 42 and stored 42, an automatic check shows nothing for the app, but a
                // manual check still offers 42.
                val appUpdateSkipped = !isHuoqu && appUpdateAvailable && remoteVersion == SetupPrefs.getSetupInt(0, "跳过更新")
                val appUpdateItem = if (appUpdateAvailable && !appUpdateSkipped) {
                    // The release notes come from "text", with "</br>" turned into line breaks and
                    // the ends trimmed.
                    DialogUtils.AppItem(
                        App.getString(R.string.app_name),
                        localVersion.toString(),
                        remoteVersion.toString(),
                        cn.obsavan.apps.utils.AppUtils.getStringOr(json, "text", "")!!.replace("</br>", "\n").trim(),
                        remoteVersion
                    )
                } else null
                // When neither an app update nor an extension update exists, the user sees
                // feedback only on a manual check.
                if (appUpdateItem != null || extUpdates.isNotEmpty()){
                    if (appUpdateItem != null){
                        // Once the app's update sheet closes, the extension updates are offered.
                        val deferred: () -> Unit = {
                            MultiActionLambda(extUpdates, this@VersionFactory, 25).invoke(null)
                        }
                        App.withActivity(ActionLambda(appUpdateItem, this@VersionFactory, json, deferred, 2))
                    }else{
                        // With no app update, the extension list is offered at once through the
                        // same lambda used in the deferred path.
                        MultiActionLambda(extUpdates, this@VersionFactory, 25).invoke(null)
                    }
                }else{
                    if (isHuoqu) App.toastRes(R.string.已是最新版本)
                }
                }catch (e: Exception){
                    // Any failure parsing or handling the reply is silent on automatic checks.
                    if (isHuoqu) App.toastRes(R.string.检测更新失败)
                }
                // The stamp is written after success and after a caught failure, but not after the
                // early return for an empty reply.
                SetupPrefs.putSetupString("updateTime", System.currentTimeMillis().toString())
            }
            // Returning here keeps the main-thread call from also running the blocking path below.
            return
        }
        //启动延迟3秒
        if (!isHuoqu){
            Thread.sleep(3000)
        }
        try {
            // The base is read once and used both for the checkin URL and for the extension check
            // URLs.
            val base = getRemoteBase()
            val str = NetRequestUtils.fetchHtml(0, String.format(
                "%s/v1/checkin?app=%s&sign=%s&version=%s&model=%s&x=%s",
                base,
                URLEncoder.encode(App.getString(R.string.app_model), "UTF-8"),
                URLEncoder.encode(AppData.createUserCode(), "UTF-8"),
                AppUtils.getAppVersionCode().toString(),
                URLEncoder.encode(Build.MODEL, "UTF-8"),
                URLEncoder.encode(SearchEngineHelper.generateSign(), "UTF-8")
            ))

            // From here on the inline path repeats the coroutine path step by step. A change to
            // one path should be made in the other too.
            if (str.isNullOrEmpty()) return

            val json = JSONObject(str)
            if (json.has("unid")) {
                val unid = json.getString("unid")
                try {
                    App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().apply {
                        putString("userunid", unid)
                        apply()
                    }
                } catch (e: Exception) {
                    App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().apply {
                        remove("userunid")
                    }
                }
            }

            applyGeckoConfig(json)
            SearchConfigSync.importSearchEngine(json)
            val extUpdates = parseExtUpdates(json, base)
            val localVersion = AppUtils.getAppVersionCode()
            val remoteVersion = if (json.has("version")) {
                try { json.getInt("version") } catch (_: JSONException) { -1 }
            } else 0
            val appUpdateAvailable = remoteVersion > localVersion
            val appUpdateSkipped = !isHuoqu && appUpdateAvailable && remoteVersion == SetupPrefs.getSetupInt(0, "跳过更新")
            val appUpdateItem = if (appUpdateAvailable && !appUpdateSkipped) {
                DialogUtils.AppItem(
                    App.getString(R.string.app_name),
                    localVersion.toString(),
                    remoteVersion.toString(),
                    cn.obsavan.apps.utils.AppUtils.getStringOr(json, "text", "")!!.replace("</br>", "\n").trim(),
                    remoteVersion
                )
            } else null
            // The order of these branches matters. An app update takes priority and chains the
            // extension updates after it, so both are never shown at once.
            when {
                appUpdateItem != null -> {
                    // Once the app's update sheet closes, the extension updates are offered.
                    val deferred: () -> Unit = {
                        MultiActionLambda(extUpdates, this@VersionFactory, 25).invoke(null)
                    }
                    App.withActivity(ActionLambda(appUpdateItem, this@VersionFactory, json, deferred, 2))
                }
                extUpdates.isNotEmpty() -> MultiActionLambda(extUpdates, this@VersionFactory, 25).invoke(null)
                else -> { if (isHuoqu) App.toastRes(R.string.已是最新版本)}
            }

        }catch (e: Exception){
            // Network errors are caught here too, because the request sits inside this try.
            if (isHuoqu) App.toastRes(R.string.检测更新失败)
        }
        SetupPrefs.putSetupString("updateTime", System.currentTimeMillis().toString())
    }

    /**
     * Everything runs on the IO dispatcher because it does database, asset and file work.
     * runUpdateStep switches to Main itself for its dialog.
     */
    suspend fun initialize() {
        withContext(Dispatchers.IO) {
            // This is a one-time migration. Once the second flag is set, the block is skipped. It
            // makes the first type=2 KuoZhanSql record the theme.
            if (SetupPrefs.getSetupBoolean("fix_mfp_nav_20260909", false) && !SetupPrefs.getSetupBoolean("restore_ext_theme_20260910", false)) {
                LitePal.where("type=2").findFirst(KuoZhanSql::class.java)?.let {
                    AppSettings.theme = it.id.toInt()
                }
                SetupPrefs.putSetupBoolean("restore_ext_theme_20260910", true)
            }
            // This runs on every start, before any version check.
            SearchConfigSync.updateSystemEngine()
            // "banben" holds the last version code seen. A value of 0 means nothing was stored, so
            // 0 is treated as a first install.
            val oldVersion = SetupPrefs.getSetupInt(0, "banben")
            val version = AppUtils.getAppVersionCode()
            if (oldVersion != version) {
                // The new version is stored before seeding. A failure partway through seeding is
                // not retried on the next start.
                SetupPrefs.putSetupInt(version, "banben")
                // 第一次 打开
                if (oldVersion == 0) {
                    // This sets the first-install start page to the internal "m:home" address.
                    AppSettings.homeUrl = "m:home"
                    // 老版本设置 完成
                    LitePal.deleteAll(HomeItemSql::class.java)
                    // Home items are wiped and three entries are seeded. The third argument is
                    // passed through unchanged.
                    HomeItemSql("扩展","m:extend-list", "t:扩#00A4FF").save()
                    HomeItemSql("书签","m:bookmark","t:书#7e0aa6").save()
                    HomeItemSql("历史","m:history","t:历#fb9881c7").save()
                    // importFuns clears and refills the E3FunSql table from the "text/funs.eon"
                    // asset.
                    importFuns()

                    // 初始化UA 表

                    UaSql("PC(win)", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36").save()

                    // An existing record with this type, author and sign is reused, so it is
                    // enabled and saved again rather than duplicated.
                    var jso = LitePal.where("type=4 and author=? and sign=?", "admin", "WEBJAVASCRIPTSCRIPT").findFirst(KuoZhanSql::class.java)
                    if (jso == null) {
                        jso = KuoZhanSql().apply {
                            name = App.getString(R.string.网页脚本)
                            sign = "WEBJAVASCRIPTSCRIPT";
                            author = "admin"
                            azTime = System.currentTimeMillis()
                            type = 4
                            img = "img:jiaoben"
                        }
                    }
                    jso.enable = true
                    // save inserts the new record or updates the reused one.
                    jso.save()

                    // 清楚 key
                    ScriptSettings.scriptStore().remove("启用")
                    ScriptSettings.scriptStore().remove("检测更新")
                    ScriptSettings.scriptStore().remove("install")
                    ScriptSettings.scriptStore().putInt(-1, "上次页签")

                    // 设置key
                    ScriptSettings.setEnabled(true)
                    ScriptSettings.scriptStore().remove("启用")
                    ScriptSettings.scriptStore().remove("检测更新")
                    ScriptSettings.scriptStore().remove("install")
                    ScriptSettings.scriptStore().putInt(-1, "上次页签")
                    // The script store ends with "install" set to true and "上次页签" set to -1.
                    ScriptSettings.scriptStore().putBoolean("install", true)

                    // This is embedded base64 text. It is decoded as UTF-8 and installed as an
                    // extension with updater number 1.
                    val moren = "W3thOiJtYWluLmVvbiIsdjp757G75Z6LOiLmkJzntKLlvJXmk44iLOWQjeensDoi57u85ZCIIizmoIfor4Y6IjkzYjhjNWViZGNlOGNkOTRmYzQ3ZjJiOWI4NGM1NjIwIizlm77moIc6InQ657u8IzFBQkQ4NCIs54mI5pysOjMs5pCc57Si5byV5pOOOlt757G75Z6LOiLnvZHpobUiLOWQjeensDoi55m+5bqmIizlnLDlnYA6Imh0dHBzOi8vbS5iYWlkdS5jb20vcz93b3JkPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6IuaQnOeLlyIs5Zyw5Z2AOiJodHRwczovL3dhcC5zb2dvdS5jb20vd2ViL3NsP2JpZD1zb2dvdS1tb2JiLTg2ZCZhbXA7a2V5d29yZD0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlv4XlupQiLOWcsOWdgDoiaHR0cHM6Ly9jbi5iaW5nLmNvbS9zZWFyY2g/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlpLTmnaEiLOWcsOWdgDoiaHR0cHM6Ly9tLnRvdXRpYW8uY29tL3NlYXJjaC8/a2V5d29yZD0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLkuK3mkJwiLOWcsOWdgDoiaHR0cDovL20uY2hpbmFzby5jb20vbmV3c3NlYXJjaC9uZXdzL3Jlc3VsdHM/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlpLjlhYsiLOWcsOWdgDoiaHR0cHM6Ly9xdWFyay5zbS5jbi9zP3E9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoiMzYwIizlnLDlnYA6Imh0dHBzOi8vbS5zby5jb20vcz9xPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6Iuiwt+atjCIs5Zyw5Z2AOiJodHRwczovL3d3dy5nb29nbGUuY29tL3NlYXJjaD9xPSNLRVkjIn1dLOWGheaguDo3fX0scmVzOltdLHZpZXc6W11d"

                    val code = String(EncodeUtils.base64Decode(moren), Charsets.UTF_8)

                    try{
                        // A failed install is printed and skipped, so seeding goes on with the
                        // remaining extensions.
                        ExtendUtils.installByType(0, code,false, ExtSqlUpdater(1, this@VersionFactory))
                    }catch (e: Exception){
                        e.printStackTrace()

                    }

                    // Asset packages are installed through installExtFromAssets, which logs and
                    // swallows its own errors.
                    installExtFromAssets("ext/xt.mkz")
                    // "text/dengs" holds one base64 text per line. Blank lines are ignored.
                    val dengs = FileUtils2.readAsset(App.getContext(), "text/dengs")?.split("\n")
                    // 安装顺序从 2 开始，只对成功解码的行递增
                    var index = 2
                    dengs?.forEach { s ->
                        if (s.trim().isNotEmpty()){
                            try {
                                val base64 = String(EncodeUtils.base64Decode(s.trim()), Charsets.UTF_8)
                                try{
                                    ExtendUtils.installByType(0, base64,false, ExtSqlUpdater(index, this@VersionFactory))
                                }catch (e: Exception){
                                    e.printStackTrace()

                                }
                                // The counter moves past a line that decoded even if its install
                                // then failed. A failed install still uses up its number.
                                index++
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }
                    }
                    // These three asset packages are installed after the text-based ones.
                    listOf("t1.mkz", "t2.mkz", "t3.mkz").forEach {
                        installExtFromAssets("ext/$it")
                    }

                    // 设置默认的主题
                    LitePal.where("type=2").findFirst(KuoZhanSql::class.java)?.let {
                        // The theme is the first type=2 record found after all installs, if any
                        // exists.
                        AppSettings.theme = it.id.toInt()
                    }
                    // IP data is imported here, and again at the end of the version-change block.
                    importIpData()
                } else {
                    // 程序更新
                    if (oldVersion < 5) {
                        // 多扩展文件夹状态
                        runUpdateStep()
                    }
                    // Each threshold is checked on its own. A jump from version 3 runs both
                    // runUpdateStep and importFuns.
                    if (oldVersion < 8) {
                        importFuns()
                    }
                }

                // This runs for every version change, so the IP tables are rebuilt on each
                // upgrade.
                importIpData()
            }

            //启动检查更新

            if (!SetupPrefs.getSetupBoolean("firstOpen",true)) {
                // An automatic check is skipped while "firstOpen" is unset or true. When it runs,
                // it runs off the main thread, so it takes the inline path of checkUpdate.
                App.runOnSecondaryThread{
                    checkUpdate(false)
                }
            }
        }
    }

    /**
     * Extension folders move from the old layout to per-id folders under AppData.extendsDir, with
     * a loading dialog shown meanwhile.
     */
    private suspend fun runUpdateStep() {
        withContext(Dispatchers.Main) {
            val tips = arrayOf("更新中")
            // App.withActivity is used because there may be no current activity to host the
            // dialog.
            App.withActivity {
                PageMg.showLoadingDialog(*tips)
            }
            withContext(Dispatchers.IO) {
                val packageName1 = AppUtils.getAppPackageName()
                packageName1.let {
                    // The old root depends on whether the package name contains "mbrowser".
                    val oldExtendsDir =
                        if (it.contains("mbrowser")) AppData.filesDir + "extend/" else AppData.filesDir + "qm/kuozhan/"
                    val oldExtendsDrive = File(oldExtendsDir)
                    val extendsDir = AppData.extendsDir


                    // With no old folder, nothing is moved, but the dialog is still closed below.
                    if (oldExtendsDrive.exists() && oldExtendsDrive.isDirectory) {
                        // Only the id column is loaded, since ids are the only thing needed to
                        // build both paths.
                        val oldList =
                            LitePal.select("id").find(KuoZhanSql::class.java)
                        for (j in oldList) {
                            val extId = j.id
                            // The old folder is named by the md5 of "Q" followed by the id. For id
                            // 7 it moves from the md5 of "Q7" to "extendsDir/7/".
                            val oldDir = oldExtendsDir + CommonUtils.md5("Q$extId") + "/"
                            val newDir = extendsDir + "$extId/"
                            // The replace callback returns true, so a file that already exists at
                            // the target is replaced.
                            FileUtils.moveDir(File(oldDir), File(newDir)) { _, _ -> true }
                        }
                        // The old root is deleted only when it lists exactly zero entries. A null
                        // listing leaves it in place.
                        if (oldExtendsDrive.listFiles()?.size == 0){
                            FileUtils.delete(oldExtendsDir)
                        }

                    }

                    App.withActivity {
                        PageMg.closeLoadingDialog()
                    }

                }
            }
        }
    }

    /**
     * The asset at url is copied to a temp file, because installFromMkz takes a File. An
     * UpUrlUpdater bound to that file is passed along. Any error is logged and swallowed.
     */
    fun installExtFromAssets(url: String){
        try {
            val context = App.getContext()
            val filePath = AppData.newTempFilePath(url)
            val outFile = File(filePath)
            FileIOUtils.writeFileFromIS(outFile, context.assets.open(url), null)
            ExtendUtils.installFromMkz(outFile, false, UpUrlUpdater(this, outFile))
        }catch (e: Exception){
            App.log("cuowu", e)
            e.printStackTrace()
        }
    }

    /**
     * The helpers here take their state from assets, the database and settings only, so
     * checkUpdate and initialize can call them without an instance.
     */
    companion object {
        /**
         * All E3FunSql rows are deleted first. If parsing fails partway, rows saved before the
         * failure remain and the rest are missing.
         */
        fun importFuns() {
            LitePal.deleteAll(E3FunSql::class.java)
            try {
                val eon = EON(FileUtils2.readAsset(App.getContext(),"text/funs.eon") ?: "")
                eon.entries.forEach { (name, any) ->

                    val e3Types = E3FunSql(0, name, 0)
                    // save gives the group row its id, which then serves as pid for each function
                    // row saved under it.
                    e3Types.save()

                    // Only EON items inside an ARR value are used. Other values leave the group
                    // row without children.
                    if (any is ARR) {
                        any.iterator().forEach { o ->
                            if (o is EON) {
                                if (o["名称"] is String) {
                                    // 一个动作
                                    saveFun(e3Types.id, o["名称"].toString(), o)
                                } else if (o["名称"] is ARR) {
                                    // 多个动作

                                    (o["名称"] as ARR).forEach { n ->
                                        saveFun(e3Types.id, n.toString(), o)
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (e: Exception) {
                App.log("cuowu", e)
                e.printStackTrace()

            }
        }
        /**
         * Both IP tables are wiped, then rebuilt from the "text/cnips" and "text/cnipv6s" assets.
         */
        fun importIpData() {
            LitePal.deleteAll(IPSql::class.java)
            LitePal.deleteAll(IPV6Sql::class.java)

            val iptxt = FileUtils2.readAsset(App.getContext(), "text/cnips")
            if (iptxt != null) {
                val ips = iptxt.split("\n");

                ips.forEach { d ->
                    if (d.length > 0) {
                        // 只有前缀长度大于 8 的网段才保存
                        var support: LitePalSupport? = null
                        try {
                            // find matches the first address and slash part anywhere in the line.
                            // The first group must start with 1-9, so a leading 0 fails to match.
                            val find = Regex("([1-9][0-9]{0,2})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})/(\\d+)").find(d)

                            if (find != null) {
                                val dataSql = IPSql()
                                if (find.groupValues.size == 6) {
                                    dataSql.def = d
                                    dataSql.a = find.groupValues[1].toInt()
                                    dataSql.b = find.groupValues[2].toInt()
                                    dataSql.c = find.groupValues[3].toInt()
                                    dataSql.d = find.groupValues[4].toInt()
                                    // The number after the slash goes into zd and selects the
                                    // branch below.
                                    dataSql.zd = find.groupValues[5].toInt()

                                    if (dataSql.zd > 24) {
                                        dataSql.d2 = JianEval.maskValue(dataSql.d, dataSql.zd - 24)
                                        support = dataSql
                                    } else if (dataSql.zd > 16) {
                                        dataSql.c2 = JianEval.maskValue(dataSql.c, dataSql.zd - 16)
                                        dataSql.d2 = 255
                                        support = dataSql

                                    } else if (dataSql.zd > 8) {
                                        dataSql.b2 = JianEval.maskValue(dataSql.b, dataSql.zd - 8)
                                        dataSql.c2 = 255
                                        dataSql.d2 = 255
                                        support = dataSql
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // support stays null when there is no match, when zd is 8 or less, or when
                        // parsing throws. Only filled rows are saved.
                        support?.save()
                    }

                }
            }


            // One try wraps the whole loop. A line that throws, such as one with no number after
            // ":/", ends the import of every line after it.
            try {
                val str = FileUtils2.readAsset(App.getContext(), "text/cnipv6s")
                (str ?: "").split("\n").forEach {
                    var def = it.substringBefore("::/")
                    if (def != null) {
                        val dataSql = IPV6Sql()
                        dataSql.def = def
                        // The first four groups go into v1 to v4. Any later groups are ignored.
                        def.split(":").forEachIndexed { index, s ->
                            when (index) {
                                0 -> dataSql.v1 = s
                                1 -> dataSql.v2 = s
                                2 -> dataSql.v3 = s
                                3 -> dataSql.v4 = s
                                4 -> {}
                            }
                        }

                        // The number after the last ":/" is split by 16. For "2001:db8::/36", zd1
                        // is 2 and zd2 is 4.
                        val zd = it.substringAfterLast(":/")!!.toInt()
                        dataSql.zd1 = zd / 16
                        dataSql.zd2 = zd % 16

                        dataSql.save()

                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        /**
         * Each call writes one E3FunSql row with type flag 1 under pid. The EON may be shared by
         * several names that point at the same description.
         */
        fun saveFun(pid: Long, fname: String, eon: EON) {
            var dataSql = E3FunSql(pid, fname, 1)
            dataSql.info = eon.getStr("简介") ?: ""

            // Only "参数" entries that are arrays of two or more items count, and only their first
            // two items are used. [["a","text"],["b"]] keeps only a/text.
            eon.getArr("参数")?.let { arr ->
                var list = mutableListOf<OItem>()
                arr.forEach { n ->
                    if (n is ARR){
                        if (n.size > 1){
                            list.add(OItem(n[0].toString(), n[1].toString()))
                        }
                    }
                }
                // A "参数" array with no usable pairs still stores the JSON of an empty list.
                dataSql.pars = GsonUtils.toJson(list)
            }


            // "返回" is stored only when it has exactly two items.
            eon.getArr("返回")?.let { it ->
                if (it.size == 2) {
                    dataSql.rt = GsonUtils.toJson(OItem(it[0].toString(), it[1].toString()))
                }
            }
            dataSql.save()

        }

        /**
         * Fields come from the reply's "gecko" object. A missing or null object changes nothing,
         * and any parse error is ignored.
         */
        fun applyGeckoConfig(json: JSONObject) {
            if (!json.has("gecko") || json.isNull("gecko")) return
            try {
                val geckoObj = json.getJSONObject("gecko")
                val geckoVersion = cn.obsavan.apps.utils.AppUtils.getStringOr(geckoObj, "version", "")!!.trim()
                val geckoUrl = cn.obsavan.apps.utils.AppUtils.getStringOr(geckoObj, "url", "")!!.trim()
                val geckoSha256 = cn.obsavan.apps.utils.AppUtils.getStringOr(geckoObj, "sha256", "")!!.trim()
                // 版本兼容性检查：版本未传或与当前编译版本兼容时才写入，不兼容则跳过不保存
                if (geckoVersion.isNotEmpty() && !与本包兼容(geckoVersion)) {
                    return
                }
                // Each non-empty field overwrites its setting on its own. A reply with only a url
                // keeps the stored version and checksum.
                if (geckoUrl.isNotEmpty()) {
                    内核配置.火狐下载地址 = geckoUrl
                }
                if (geckoVersion.isNotEmpty()) {
                    内核配置.火狐版本 = geckoVersion
                }
                if (geckoSha256.isNotEmpty()) {
                    内核配置.火狐校验值 = geckoSha256
                }
            } catch (_: Exception) {}
        }

        /**
         * This builds update dialog items only for extensions already installed locally. Entries
         * of the listed Firefox types are skipped.
         */
        fun parseExtUpdates(json: JSONObject, base: String): List<DialogUtils.ExtItem> {
            if (!json.has("exts") || json.isNull("exts")) return emptyList()
            val arr = json.optJSONArray("exts") ?: return emptyList()
            val result = mutableListOf<DialogUtils.ExtItem>()
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped without error.
                val e = arr.optJSONObject(i) ?: continue
                val rawType = cn.obsavan.apps.utils.AppUtils.getStringOr(e, "type", "")!!.trim()
                if (rawType.isNotEmpty() && (
                    rawType == "100" ||
                        rawType == "火狐扩展" ||
                        rawType.equals("firefox", true) ||
                        rawType == App.getString(R.string.火狐扩展)
                    ))
                    continue
                // A missing or non-integer version gives -1, which no installed version can be
                // lower than, so no item is added.
                val version = try { e.getInt("version") } catch (_: JSONException) { -1 }
                val ext2Url = cn.obsavan.apps.utils.AppUtils.getStringOr(e, "url", "")!!.trim()
                val sign = cn.obsavan.apps.utils.AppUtils.getStringOr(e, "sign", "")!!.trim()
                if (sign.isEmpty()) continue
                // The condition excludes any sign equal to either of the two listed values, so
                // those entries never reach the lookup below.
                if (!(
                    sign.isBlank() ||
                        sign != "93b8c5ebdce8cd94fc47f2b9b84c5620" &&
                        sign != "93b8c5ebce8cd94fc47f2b9b84c5620"
                    ))
                    continue
                // fullUrl is built from the server base and the sign, not from the entry's "url".
                // "url" is only the download address.
                val fullUrl = base + "/v1/ext/" + sign
                val name = cn.obsavan.apps.utils.AppUtils.getStringOr(e, "name", "")!!.ifBlank { "扩展" }
                val info = cn.obsavan.apps.utils.AppUtils.getStringOr(e, "info", "")!!.trim()
                var local = LitePal.where("sign=?", sign).findFirst(KuoZhanSql::class.java)
                if (local == null) {
                    if (sign == "93b8c5ebce8cd94fc47f2b9b84c5620") {
                        local = LitePal.where("sign=?", "93b8c5ebdce8cd94fc47f2b9b84c5620").findFirst(KuoZhanSql::class.java)
                    } else if (sign == "93b8c5ebdce8cd94fc47f2b9b84c5620") {
                        local = LitePal.where("sign=?", "93b8c5ebce8cd94fc47f2b9b84c5620").findFirst(KuoZhanSql::class.java)
                    }
                }
                // An installed extension with no upUrl gets fullUrl saved, whether or not an
                // update is offered.
                local?.let { local->
                    if (local.upUrl.isBlank()) {
                        local.upUrl = fullUrl
                        local.save()
                    }
                    // An item needs a download url and a newer version. Local 3 and remote 5 give
                    // fromVer "3" and toVer "5". Equal versions give nothing.
                    if (ext2Url.isNotEmpty() && version > local.version)
                        result += DialogUtils.ExtItem(
                            name = name,
                            fromVer = local.version.toString(),
                            toVer = version.toString(),
                            notes = info,
                            icon = local.img,
                            download = ext2Url,
                            checkUrl = fullUrl,
                        )
                }

            }
            return result
        }
        /**
         * The stored "remoteBase" is read with a built-in default. Trailing slashes are trimmed so
         * that appending "/v1/..." never gives a double slash.
         */
        @JvmStatic
        fun getRemoteBase(): String = SetupPrefs.getSetupString("remoteBase", "http://remote.example").trimEnd('/')

        /** The search address stored under "eng<type>" when none is saved yet; json may carry "a<type>". */
        fun defaultEngine(json: JSONObject?, type: String): String = json?.optString("a$type")?.takeIf { it.isNotBlank() } ?: when (type) {
            "sg" -> "https://wap.sogou.com/web/searchList.jsp?keyword=#KEY#"
            "tt" -> "https://m.toutiao.com/search/?keyword=#KEY#"
            "360" -> "https://m.so.com/s?q=#KEY#"
            else -> "https://m.baidu.com/s?word=#KEY#"
        }
    }
}

/*
 * Builds and restores backup archives of the browser's data. On export, createBackup fills a
 * temporary bak2 folder with extension packages, bookmark, user-agent, home, website, ad-rule,
 * script, group, RSS and shop data, plus selected preference files, then zips that folder into a
 * .mzip file that exportBackupToDownload publishes. On import, importBackup unzips the archive
 * into a timestamped temp folder and picks a restore path from the file extension and the
 * top-level folder found. A bak folder gets HTML bookmarks plus restoreDataFiles, bak2 goes to
 * restoreBackup, and an .mzip is read by importLegacyData. writeBookmarks and readBookmarks are a
 * matching recursive pair that stream the bookmark tree, starting from catalog 0.
 */
package cn.obsavan.factory

import cn.obsavan.apps.luyou.PageMg
import ad.rule.cache.AdRuleCache

import android.util.JsonReader
import android.util.JsonWriter

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.ReflectionUtils2
import cn.obsavan.apps.utils.AppUtils
import cn.obsavan.gecko.火狐扩展备份
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.toIntValue
import cn.nr19.browser.core.download.DownloadFiles
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson

import app.action4.EditorNodeUtils

import app.action2.ScriptLoader

import app.files.CommonUtils
import app.files.FileUtils2
import app.files.UrlUtils

import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.litepal.LitePal

class BackupManager {

    /**
     * backupPath is both the file name under Download/<app_model>/ and the name shown in the
     * success message.
     */
    fun exportBackupToDownload(backupPath: String) {
        // When called on the main thread, the method re-runs itself on a normal thread and returns
        // at once, so packing and file I/O never block the UI.
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread {
                exportBackupToDownload(backupPath)
            }
            return
        }
        val loadingText = App.getString2(R.string.打包中)
        PageMg.showLoadingDialog(loadingText)
        // createBackup returns null after showing its own error, so in that case nothing is
        // published and only the loading dialog is closed.
        createBackup()?.let { tmp ->
            val uri = DownloadFiles.publishFile(File(tmp), backupPath)
            if (uri != null) {
                DialogUtils2.showMessage("已保存到 Download/${App.getString2(R.string.app_model)}/$backupPath")
            } else {
                // The failure message includes the temp path and its size, both formatted and in
                // raw bytes, so an empty or truncated archive can be told apart from a publishing
                // failure.
                DialogUtils2.showMessage("生成备份文件失败\n$tmp\n${
                    FileUtils2.formatSize(File(tmp).length())
                }\n\nsize:${File(tmp).length()}")
            }
            // The temporary archive is deleted whether or not publishing returned a uri.
            Thread.sleep(500)
            FileUtils.delete(tmp)
        }
        PageMg.closeLoadingDialog()
    }

    /**
     * Same thread hop as the export. The whole import runs inside one try, so any uncaught failure
     * closes the loading dialog and reports the exception text.
     */
    fun importBackup(path: String) {
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread {
                importBackup(path)
            }
            return
        }
        try {
            PageMg.showLoadingDialog()
            // Each import gets its own folder under tmpDir, named by the current time in
            // milliseconds, so leftovers from an earlier run are never mixed in.
            val dirTmp = AppData.tmpDir + System.currentTimeMillis() + "/"
            File(dirTmp).let { if (!it.exists()) it.mkdirs() else it.isDirectory }
            ZipUtils.unzipFile(FileUtils.getFileByPath(path), FileUtils.getFileByPath(dirTmp))
            // The branch is chosen only from the source path's extension, never from the contents.
            // A file that ends in neither mbak nor mzip is unzipped and then just cleaned up and
            // reported as done.
            val ext = UrlUtils.getExtension(path)
            if (ext == "mbak") {
                // Inside an .mbak, a bak folder takes priority. The bak2 layout is only tried when
                // no bak folder exists.
                val bakDirFile = FileUtils.getFileByPath(dirTmp + "bak")
                if (bakDirFile != null && bakDirFile.exists() && bakDirFile.isDirectory) {
                    val bakDir = dirTmp + "bak/"
                    // A broken or missing bookmark.html is only logged, so the remaining data
                    // files below are still restored. Parent 0 is the same top-level catalog that
                    // the bookmark writer starts from.
                    try {
                        val fileBk = FileIOUtils.readFile2String(bakDir + "bookmark.html")
                        val fileBkBody = Jsoup.parse(fileBk).body()
                        BookmarkUtils.importBookmarksHtml(fileBkBody, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // bakDir keeps its trailing slash because restoreDataFiles appends file names
                    // directly to it.
                    restoreDataFiles(bakDir)
                } else {
                    val bak2DirFile = FileUtils.getFileByPath(dirTmp + "bak2")
                    if (bak2DirFile != null && bak2DirFile.exists() && bak2DirFile.isDirectory) {
                        // restoreBackup appends "bak2/" itself, so it receives the temp root and
                        // not the bak2 path.
                        restoreBackup(dirTmp)
                        // Queried after the restore has finished. When it returns true, the OK
                        // callback sets AppSettings.webviewCore to 1.
                        val 因未装内核 = 火狐扩展备份.因未装内核而暂缓()
                        cn.obsavan.apps.utils.DiaUtils.showOkTextDialog("替换数据完毕，配置项需要重启后生效！ 建议退出重新打开。") {
                            if (因未装内核) {
                                app.settings.AppSettings.webviewCore = 1
                            }
                        }
                    } else {
                        // After this message the method still falls through to cleanup and the
                        // completion toast.
                        DialogUtils2.showMessage("无法解析该备份包，或需要你安装最新的版本进行尝试。")
                    }
                }
            } else if (ext == "mzip") {
                importLegacyData(dirTmp)
            }
            // After a one-second pause, the whole temp tree is removed before the dialog closes
            // and the done toast appears.
            Thread.sleep(1000)
            FileUtils2.deletePath(dirTmp)
            PageMg.closeLoadingDialog()
            App.toast(App.getString2(R.string.完成))
        } catch (e: Exception) {
            e.printStackTrace()
            PageMg.closeLoadingDialog()
            DialogUtils2.showMessage(App.getString2(R.string.加载备份数据失败) + "\n" + e)
        }
    }

    companion object {

        @JvmStatic
        fun createBackup(): String? {
            // An md5 of "1" plus the current time gives a per-call parent folder. The inner folder
            // name bak2 is the one importBackup checks for after unzipping.
            val bakDir = AppData.tmpDir + CommonUtils.md5("1" + System.currentTimeMillis()) + "/bak2/"
            File(bakDir).let { if (!it.exists()) it.mkdirs() else it.isDirectory }
            try {
                val dirMkz = bakDir + "mkz/"
                File(dirMkz).let { if (!it.exists()) it.mkdirs() else it.isDirectory }
                // Every extension except type 100 is packed into mkz/. Type 100 rows are saved
                // separately as JSON in firefox-shop.json. One failing package is logged and left
                // out without stopping the backup.
                LitePal.findAll(KuoZhanSql::class.java).forEach {
                    if (it.type != 100) {
                        try {
                            ExtendUtils.packExtension(it, null, dirMkz, true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                val fileBookmarks = bakDir + "bookmark.json"
                // Bookmarks are streamed with JsonWriter from catalog 0, so the nested tree is
                // written without holding it in memory. use() closes the file even if writing
                // throws.
                val bkWriter = FileWriter(fileBookmarks)
                bkWriter.use {
                    var outBk = JsonWriter(bkWriter)
                    writeBookmarks(outBk, 0)
                    outBk.flush()
                    outBk.close()
                    bkWriter.close()
                }

                // User agents are stored in position order as OItem pairs. restoreDataFiles
                // rebuilds one UaSql per item in the same order.
                val ual = ArrayList<OItem>()
                LitePal.order("position asc").find(UaSql::class.java).forEach {
                    val dt = OItem(it.name, it.value)
                    ual.add(dt)
                }
                FileIOUtils.writeFileFromString(bakDir + "ua.json", GsonUtils.toJson(ual))

                // Home items are exported in position order. restoreDataFiles parses this file
                // back into HomeItemSql with Gson and saves the rows in list order.
                val hoa = JSONArray()
                LitePal.order("position asc").find(HomeItemSql::class.java).forEach {
                    val json = JSONObject(ReflectionUtils2.toJson(it))
                    hoa.put(json)
                }
                FileIOUtils.writeFileFromString(bakDir + "home.json", hoa.toString())

                // All website rows are exported unordered. restoreDataFiles merges them back by
                // host.
                val hos = JSONArray()
                LitePal.findAll(WebsiteSql::class.java).forEach {
                    val json = JSONObject(ReflectionUtils2.toJson(it))
                    hos.put(json)
                }
                FileIOUtils.writeFileFromString(bakDir + "website.json", hos.toString())
                // The adblock folder holds custom.txt, each listed rule file and qls.json.
                // restoreBackup moves every file except qls.json into adblockDir.
                val dirQz = "${bakDir}adblock/"
                FileUtils.createOrExistsDir(dirQz)
                val fQz = File("${AppData.adblockDir}custom.txt")
                if (fQz.exists()){
                    val xQz = File(dirQz + "custom.txt")
                    if (fQz.isDirectory){
                        FileUtils.copy(fQz, xQz)
                    }else{
                        FileUtils.copy(fQz, xQz)
                    }
                }

                val qls = JSONArray()
                // Rule rows whose file is missing under adblockDir are left out of qls.json
                // completely. The source file uses the raw name and the copy uses the trimmed one.
                // For example, a name of " a.txt" is read from adblockDir+" a.txt" and written as
                // "a.txt", and "a.txt" is also what qls.json records.
                LitePal.findAll(AdSql::class.java).forEach {
                    val mf = File("${AppData.adblockDir}${it.name}")
                    if (mf.exists()){
                        val xf = File(dirQz + it.name.trim())
                        if (mf.isDirectory){
                            FileUtils.copy(mf, xf)
                        }else{
                            FileUtils.copy(mf, xf)
                        }

                        val jo = JSONObject()
                        jo.put("name", it.name.trim())
                        jo.put("sign", it.sign.trim())
                        jo.put("stop", it.stop)
                        jo.put("upurl", it.upurl.trim())
                        qls.put(jo)
                    }
                }
                FileIOUtils.writeFileFromString(dirQz + "qls.json", qls.toString())
                val dirFile = bakDir + "script/"
                LitePal.findAll(WebScriptSql::class.java).forEach {
                    var path = "${dirFile}${it.name}.user.js"
                    // Keeps scripts that share a name from overwriting each other. The first
                    // script named foo becomes foo.user.js, and the next one retries with md5(name
                    // plus nanoTime) until the path is free.
                    while (File(path).exists()){
                        path = "${dirFile}${CommonUtils.md5("${it.name}${System.nanoTime()}")}.user.js"
                    }
                    FileIOUtils.writeFileFromString(path, ExtendUtils.buildUserScript(it))
                }

                val gss = JSONArray()
                // Each group stores its name, its position and its members (name, sign, author).
                // On restore, members are linked again by sign only.
                LitePal.findAll(ExtendGroupSql::class.java).forEach {
                    val jo = JSONObject()
                    jo.put("name", it.name)
                    jo.put("position", it.position)
                    jo.putOpt("datas", buildExtendGroupArray(it.id))
                    gss.put(jo)
                }
                FileIOUtils.writeFileFromString(bakDir + "extend-group.json", gss.toString())

                JSONArray()
                val rss = JSONArray()
                LitePal.order("position asc").find(ExtendRss::class.java).forEach {
                    val json = JSONObject(ReflectionUtils2.toJson(it))
                    rss.put(json)
                }
                FileIOUtils.writeFileFromString(bakDir + "extend-rss.json", rss.toString())

                val geckoExt = JSONArray()
                // runCatching swallows any failure here, so the backup continues without a
                // gecko-ext folder.
                runCatching {
                    火狐扩展备份.打包到(File(bakDir + "gecko-ext/"))
                }

                val shop = JSONArray()
                // Type 100 rows are stored whole. The file is only written when there is at least
                // one row.
                LitePal.where("type=?", "100").find(KuoZhanSql::class.java).forEach {
                    shop.put(JSONObject(ReflectionUtils2.toJson(it)))
                }
                if (shop.length() > 0) {
                    FileIOUtils.writeFileFromString(bakDir + "firefox-shop.json", shop.toString())
                }

                val dirSp = "${bakDir}config/"
                FileUtils.createOrExistsDir(dirSp)
                val spsh = App.getContext().dataDir.absolutePath + "/shared_prefs/"
                // Only these five preference files are copied, and any that do not exist are
                // skipped. restoreBackup later copies every file in config/ back into
                // shared_prefs.
                listOf<String>("setup", "webscript", "config", "con_reader", "config_extend").forEach {
                    val xfPath = spsh + "$it.xml"
                    if (File(xfPath).exists()){
                        val file = dirSp + "$it.xml"
                        val mf = FileUtils.getFileByPath(spsh + "$it.xml")
                        val xf = FileUtils.getFileByPath(file)
                        if (mf == null) return@forEach
                        if (mf.isDirectory){
                            FileUtils.copy(mf, xf)
                        }else{
                            FileUtils.copy(mf, xf)
                        }
                    }
                }
                // The bookmarks file at AppData.bookmarksFilePath is stored inside config/ as
                // webbookmarks.json when it exists.
                val gb = AppData.bookmarksFilePath
                if (File(gb).exists()) {
                    val dirGb = "${dirSp}webbookmarks.json"
                    val mf = FileUtils.getFileByPath(gb)
                    val xf = FileUtils.getFileByPath(dirGb)
                    if (mf != null) {
                        if (mf.isDirectory) {
                            FileUtils.copy(mf, xf)
                        } else {
                            FileUtils.copy(mf, xf)
                        }
                    }
                }
                Thread.sleep(1000)
                // The zip is placed directly in tmpDir, named by an md5 of bakDir plus a fixed
                // suffix. That keeps it outside the staging tree that is deleted next.
                val fileName = AppData.tmpDir + CommonUtils.md5(bakDir + "slfdjl") + ".mzip"
                ZipUtils.zipFile(bakDir, fileName)
                Thread.sleep(500)
                // Deleting the parent of bakDir removes the whole md5 folder, including bak2.
                FileUtils.delete(File(bakDir).parent)
                return fileName
            } catch (e: Exception) {
                e.printStackTrace()
                DialogUtils2.showMessage(App.getString2(R.string.创建备份失败))
                FileUtils2.deletePath(bakDir)
                return null
            }
        }

        @JvmStatic
        fun importLegacyData(dirTmp: String) {
            val bakDir = dirTmp + "m/"
            if (FileUtils2.fileExists(bakDir+"bookmark.html")) {
                val bk = FileUtils2.readFileText(bakDir+"bookmark.html") ?: ""
                Jsoup.parse(bk).let {
                    BookmarkUtils.importBookmarksHtml(it.body(), 0)
                }
            }

            val qmDir = File(bakDir + "qm/")
            if (qmDir.listFiles() != null) {
                // Only a child of qm/ named qms is processed. Each suitable subfolder inside it is
                // treated as one extension with its own main.json.
                qmDir.listFiles().forEach { dir ->
                    if (dir.name != "qms") return@forEach

                    if (dir.listFiles() != null) {
                        dir.listFiles().forEach fi@{
                            // Entries reporting a length of 5 bytes or less, and plain files, are
                            // skipped.
                            if (it.length() <= 5) return@fi
                            if (!it.isDirectory) return@fi
                            val onInstalled: (EON, String, KuoZhanSql) -> Unit = { _, _, _ -> }
                            // A trailing slash is ensured so that "main.json" can be appended
                            // directly.
                            val dirs = if (it.absolutePath!!.endsWith("/")) it.absolutePath!! else it.absolutePath!!+"/"
                            try {
                                // The version defaults to -1 when main.json has none. The icon is
                                // "t:" plus the first character of the name plus a random color,
                                // so the name "News" yields "t:N" followed by the color. It is
                                // only set when the name is non-empty.
                                val dts = JSONObject(FileIOUtils.readFile2String(dirs + "main.json"))
                                val sql = EON()
                                sql.put("类型", "轻站")
                                sql.put("名称", AppUtils.getStringOr(dts,"name",""))
                                sql.put("标识", AppUtils.getStringOr(dts,"sign",""))
                                sql.put("版本", AppUtils.getIntOr(dts,"version",-1))
                                AppUtils.getStringOr(dts,"name","")!!.apply {
                                    if (length > 0)sql.put("图标", "t:${substring(0,1)}${CommonUtils.randomColor()}")
                                }
                                val sqlLightSite = EON()
                                // Page names become paths under view/, so a home value of "index"
                                // becomes "view/index.mk". Blank values are omitted.
                                AppUtils.getStringOr(dts,"home","")!!.apply {
                                    if (trim().isNotEmpty())  sqlLightSite.put("主页", "view/$this.mk")
                                }
                                AppUtils.getStringOr(dts,"search","")!!.apply {
                                    if (trim().isNotEmpty()) sqlLightSite.put("搜索页", "view/$this.mk")
                                }
                                sqlLightSite.put("地址补全", (AppUtils.getJsonValue(dts,"baseUrl",false, 0) as Boolean))
                                sql.put("轻站", sqlLightSite)

                                val sqlConst = EON()
                                // Every key of the "val" object is copied as a string constant.
                                // The 常量 entry is only added when at least one key exists.
                                val valArr = AppUtils.getJsonValue(dts,"val",JSONObject(), 5) as JSONObject
                                valArr.keys().forEach jsonv@{ json->
                                    sqlConst.put(json, AppUtils.getStringOr(valArr, json, ""))
                                }
                                if (sqlConst.size > 0) sql.put("常量", sqlConst)

                                // Only the name, sign, version and icon from the EON are copied
                                // onto the row, which is saved as type 1 with the current time as
                                // its install time.
                                val extendSql = KuoZhanSql()
                                extendSql.type = 1
                                extendSql.azTime = System.currentTimeMillis()
                                extendSql.name = sql.getStr("名称")!!
                                extendSql.sign = sql.getStr("标识")!!
                                extendSql.version = toIntValue(sql["版本"]!!)
                                extendSql.img = sql.getStr("图标") ?: ""
                                extendSql.type = 1
                                ExtendUtils.saveExtension(extendSql, false) { _, _ -> onInstalled(sql, dirs, extendSql) }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            if (FileUtils2.fileExists(bakDir+"engs.json")) {
                // The try wraps the whole loop, so the first engine that throws in
                // importSearchEngine stops all later ones.
                try {
                    val engs = JSONArray(FileUtils2.readFileText(bakDir+"engs.json") ?: "")
                    for (i in 0 until engs.length()) {
                        importSearchEngine(engs[i].toString()) { }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (FileUtils2.fileExists(bakDir+"homes.json")) {
                try {
                    val homes = JSONArray(FileUtils2.readFileText(bakDir+"homes.json") ?: "")
                    for (i in 0 until homes.length()) {
                        try {
                            val json = Gson().fromJson(homes[i].toString(), HomeItemSql::class.java) as HomeItemSql
                            // A home item is saved only when no row with the same name and url
                            // already exists, so re-importing does not duplicate entries. A
                            // malformed item is skipped on its own.
                            if (LitePal.where("name=? and url=?", json.name, json.url).count(HomeItemSql::class.java) == 0) {
                                json.save()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                if (File(bakDir+"script").exists()) {
                    // Each script file goes first to ScriptLoader. If that throws, the file is
                    // skipped. Otherwise it is also passed to parseUserScript, and errors there
                    // are ignored.
                    File(bakDir + "script").listFiles()?.forEach {
                        try {
                            val text = FileIOUtils.readFile2String(it, null)
                            ScriptLoader.loadScript(text)
                        } catch (e: Exception) {
                            return@forEach
                        }
                        try {
                            val text = FileIOUtils.readFile2String(it, null)
                            ExtendUtils.parseUserScript(text) { script, _ ->

                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }


        @JvmStatic
        fun restoreBackup(dirTmp: String) {
            val bakDir = dirTmp + "bak2/"
            try {
                val spsh = App.getContext().dataDir.absolutePath + "/shared_prefs/"
                // Every preference file in config/ overwrites the file with the same name in
                // shared_prefs. A failure here is logged and the restore continues.
                File(bakDir + "config/").listFiles()?.forEach {
                    FileUtils.copy(it, File("${spsh}${it.name}"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Run before the group step so that extensions installed from mkz/ can be found by
            // sign when groups are linked.
            restoreDataFiles(bakDir)

            // All bookmarks are cleared even when bookmark.json is absent.
            LitePal.deleteAll(Bookmark::class.java)
            if (File(bakDir + "bookmark.json").exists()) {
                try {
                    val bkReader = FileReader(bakDir + "bookmark.json")
                    bkReader.use {
                        val inBk = JsonReader(bkReader)
                        readBookmarks(inBk, 0)
                        inBk.close()
                        bkReader.close()
                    }
                } catch (e: Exception) {
                    DialogUtils2.showMessage("解析书签失败")
                }
            }

            // The scripts table and its directory are wiped and recreated even when the backup has
            // no script folder.
            LitePal.deleteAll(WebScriptSql::class.java)
            FileUtils2.deletePath(AppData.webScriptDir)
            FileUtils.createOrExistsDir(AppData.webScriptDir)
            if (File("${bakDir}script").isDirectory){
                try {
                    // The try is outside the loop, so one unparsable script stops the remaining
                    // files and shows a single message.
                    File(bakDir + "script").listFiles()?.forEach {
                        val text = FileIOUtils.readFile2String(it, null)
                        ExtendUtils.parseUserScript(text) { script, _ -> }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    DialogUtils2.showMessage("解析文件失败")
                }
            }

            LitePal.deleteAll(ExtendGroupSql::class.java)
            File(bakDir + "extend-group.json").let { it1 ->
                if (it1.exists()) {
                    try {
                        val gssa = JSONArray(FileIOUtils.readFile2String(it1, null))
                        // Each group is saved before its members so that group.id is assigned.
                        // Signs with no installed extension are silently ignored.
                        for (i in 0 until gssa.length()) {
                            val json = gssa.getJSONObject(i)!!
                            val group = ExtendGroupSql()
                            group.name = json.getString("name")
                            group.position = json.getInt("position")
                            group.save()
                            val groupExtendArr = json.getJSONArray("datas")
                            for (j in 0 until groupExtendArr.length()) {
                                val obj = groupExtendArr.getJSONObject(j)
                                // The value is discarded, but a missing "name" still throws and
                                // ends the group import.
                                obj.getString("name")
                                LitePal.where("sign=?", obj.getString("sign"))
                                    .findFirst(KuoZhanSql::class.java)?.let {
                                        it.groupId = group.id
                                        it.save()
                                    }
                            }
                        }
                    } catch (e: Exception) {
                        DialogUtils2.showMessage("读取分组失败")
                        e.printStackTrace()
                    }
                }
            }
            LitePal.deleteAll(ExtendRss::class.java)
            if (File(bakDir + "extend-rss.json").exists()) {
                try {
                    val rss = GsonUtils.fromJson<List<ExtendRss>>(FileIOUtils.readFile2String(bakDir + "extend-rss.json"), GsonUtils.getListType(ExtendRss::class.java))
                    rss.forEach {
                        it.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Type 100 rows are removed unconditionally. Restored rows are forced back to type 100
            // whatever the file says.
            LitePal.deleteAll(KuoZhanSql::class.java, "type=?", "100")
            if (File(bakDir + "firefox-shop.json").exists()) {
                try {
                    val ls = GsonUtils.fromJson<List<KuoZhanSql>>(
                        FileIOUtils.readFile2String("${bakDir}firefox-shop.json"),
                        GsonUtils.getListType(KuoZhanSql::class.java)
                    )
                    ls.forEach {
                        it.type = 100
                        it.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            File("${bakDir}gecko-ext").let { ext ->
                if (ext.isDirectory) {
                    runCatching {
                        火狐扩展备份.从备份恢复(ext)
                    }.onFailure { it.printStackTrace() }
                }
            }
            // Ad rules are rebuilt from scratch: rows deleted, the directory wiped and recreated,
            // then filled from the backup.
            LitePal.deleteAll(AdSql::class.java)
            FileUtils2.deletePath(AppData.adblockDir)
            FileUtils.createOrExistsDir(AppData.adblockDir)
            File("${bakDir}adblock/").listFiles()?.forEach {
                // Rule files are moved out of the temp tree, not copied. Only qls.json is parsed
                // into rows, each stamped with the current time as uptime.
                if (it.name != "qls.json") {
                    val mf = it
                    val xf = File("${AppData.adblockDir}${it.name}")
                    FileUtils.move(mf, xf)
                    return@forEach
                }
                try {
                    val bks = JSONArray(FileIOUtils.readFile2String(it, null))
                    for (i in 0 until bks.length()) {
                        val json: JSONObject = bks.getJSONObject(i)
                        val sql = AdSql()
                        sql.name = json.getString("name")
                        sql.sign = json.getString("sign")
                        sql.stop = json.getBoolean("stop")
                        sql.upurl = json.getString("upurl")
                        sql.uptime = System.currentTimeMillis()
                        sql.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.toast("导入广告规则失败")
                }
            }
            // Runs only after the rule files and rows have all been replaced.
            AdRuleCache.clearRules()
        }

        @JvmStatic
        fun restoreDataFiles(bakDir: String) {
            if (File(bakDir + "mkz").isDirectory) {
                // Each .mkz is installed separately. A failure shows a toast naming that file and
                // moves on.
                File(bakDir + "mkz").listFiles()?.forEach {
                    try {
                        ExtendUtils.installFromMkz(it, false) { }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.toast("安装扩展失败 ${it.name}")
                    }
                }

            }
            if (File(bakDir+"ua.json").exists()) {
                LitePal.deleteAll(UaSql::class.java)
                try {
                    val json = GsonUtils.fromJson<List<OItem>>(FileIOUtils.readFile2String(bakDir + "ua.json"), GsonUtils.getListType(OItem::class.java))
                    json.forEach {
                        val sql = UaSql(it.a, it.v)
                        sql.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The table is cleared first, so the host lookup only finds rows saved earlier in this
            // loop. With two entries for host a.com, the second takes the first one's id and
            // overwrites it, leaving one row with the last entry's data.
            if (File(bakDir+"website.json").exists()) {
                try {
                    LitePal.deleteAll(WebsiteSql::class.java)
                    val json = GsonUtils.fromJson<List<WebsiteSql>>(FileIOUtils.readFile2String(bakDir + "website.json"), GsonUtils.getListType(WebsiteSql::class.java))
                    json.forEach {
                        LitePal.where("host=?", it.host).findFirst(WebsiteSql::class.java)?.let { db->
                            it.assignBaseObjId(db.id)
                        }
                        it.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (File(bakDir+"home.json").exists()) {
                LitePal.deleteAll(HomeItemSql::class.java)
                try {
                    val json = GsonUtils.fromJson<List<HomeItemSql>>(FileIOUtils.readFile2String(bakDir + "home.json"), GsonUtils.getListType(HomeItemSql::class.java))
                    json.forEach {
                        it.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun buildExtendGroupArray(id: Long): JSONArray {
            val ls = JSONArray()
            LitePal.select("name","id","sign","author").where("groupId=$id")
                .find(KuoZhanSql::class.java)
                .forEach {
                    val json = JSONObject()
                    json.put("name", it.name)
                    json.put("sign", it.sign)
                    json.put("author", it.author)
                    ls.put(json)
                }
            return ls
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeBookmarks(out: JsonWriter, lid: Long) {
            out.beginArray()
            LitePal.where("catalog=$lid").order("position asc")
                .find(Bookmark::class.java).forEach {
                out.beginObject()
                out.name("name").value(it.name)
                out.name("type").value(it.type)
                out.name("img").value(it.img)
                out.name("position").value(it.position)
                out.name("hidden").value(it.hidden)
                // 15 marks a folder; its children are nested under "datas"
                if (it.type == 15) {
                    out.name("datas")
                    writeBookmarks(out, it.id)
                } else {
                    out.name("url").value(it.url)
                    out.name("value").value(it.value)
                }
                out.endObject()
            }
            out.endArray()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readBookmarks(`in`: JsonReader, lid: Long) {
            `in`.beginArray()
            while (`in`.hasNext()) {
                `in`.beginObject()
                val bookmark = Bookmark()
                while (`in`.hasNext()) {
                    bookmark.catalog = lid.toInt()
                    when (`in`.nextName()) {
                        "name" -> bookmark.name = `in`.nextString()
                        "type" -> bookmark.type = `in`.nextInt()
                        "img" -> bookmark.img = `in`.nextString()
                        "hidden" -> bookmark.hidden = `in`.nextBoolean()
                        "position" -> bookmark.position = `in`.nextInt()
                        "url" -> bookmark.url = `in`.nextString()
                        "value" -> bookmark.value = `in`.nextString()
                        "datas" -> {
                            // The folder is saved before its children are read so that it has an
                            // id for them to reference. Since the writer puts "datas" last, the
                            // folder's own fields are already set at this point.
                            bookmark.save()
                            readBookmarks(`in`, bookmark.id)
                        }
                        else -> `in`.skipValue()
                    }
                }
                // For folders this second save updates the row created above. For plain entries it
                // is the only save.
                bookmark.save()
                `in`.endObject()
            }
            `in`.endArray()
        }


        //导入
        @JvmStatic
        @Throws(Exception::class)
        fun importSearchEngine(content: String, action: (EON) -> Unit) {
            val rj = JSONObject(content)
            if (rj.isNull("name")) {
                throw Exception("引擎无效")
            }
            val sql = KuoZhanSql()
            sql.type = 5
            // The new engine goes to the end: with three type-5 rows already present, it gets
            // position 3.
            sql.position = LitePal.where("type=5").count(KuoZhanSql::class.java)
            val eon = EON()
            sql.name = rj.getString("name")
            val cs = ARR()
            val ss = JSONArray(
                AppUtils.getStringOr(
                    rj,
                    "value",
                    ""
                )
            )
            for (zi in 0 until ss.length()) {
                val js2 = ss.getJSONObject(zi)
                val typ = AppUtils.getStringOr(js2, "type", "")!!
                // Only sub-entries whose type is empty or "u" become 网页 entries. Any other type is
                // dropped.
                if (typ.isEmpty() || typ == "u") {
                    val sqla = EON()
                    sqla.put("名称", js2.getString("name"))
                    sqla.put("地址", js2.getString("data"))
                    sqla.put("类型", "网页")
                    cs.add(sqla)
                }
            }
            eon.put("搜索引擎", cs)
            eon.put("类型", "搜索引擎")
            eon.put("名称", sql.name)
            if (sql.img.isEmpty()) {
                sql.createColorIcon()
            }
            // The key is computed after name and icon are set, so both are available to
            // computeExtensionKey.
            sql.sign = EditorNodeUtils.computeExtensionKey(sql)

            // The EON built above is not stored on the row. It only reaches the caller through
            // action, once saveExtension reports completion.
            ExtendUtils.saveExtension(sql, false) { _, _ -> action(eon) }
        }
    }
}

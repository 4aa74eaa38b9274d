/*
 * Creates and restores backup packages for the app's data. A name dialog leads to exportBackup,
 * which on a worker thread calls buildBackupArchive to write extensions, bookmarks, UaSql,
 * HomeItemSql, WebsiteSql, ad-block, script, extension-group, ExtendRss and shared-preference data
 * into a temporary bak2 folder, zip it, and copy the zip into Download. importBackup unzips a
 * chosen file into a fresh temporary folder and, by file extension and by which top-level folder
 * appears, hands it to importBakFolder, importBak2Folder or importMzipFolder. The first two share
 * restoreCommonData. Bookmarks travel as a nested JSON tree: writeBookmarks and readBookmarks
 * recurse on the parent catalog id and must agree on field names.
 */
package cn.obsavan.factory

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import android.util.JsonReader
import android.util.JsonWriter
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.AppUtils
import cn.obsavan.extend.studio.utils.StudioUtils
import cn.obsavan.mbrowser.R
import app.files.UrlUtils
import cn.obsavan.utils.pw.Pw
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils as BlankjFileUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.ZipUtils
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.litepal.LitePal
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import app.files.CommonUtils
import app.files.FileUtils2

/**
 * Instance methods handle the dialog and the hand-off to a worker thread. The archive-format work
 * sits in the companion object, so the import and export helpers can be called without an
 * instance.
 */
class BackupsFactory {


    /**
     * Suggests a default name of liulanqi followed by the current time. It rejects blank input,
     * asks for storage permission, and only then exports, adding the .mbak extension when it is
     * missing.
     */
    fun showCreateBackupDialog() {

        // The yyyy-MM-dd_HHmmss pattern has no colons or spaces, so the default name is usable as
        // a file name as it stands.
        val timeMS = CommonUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss")

        val value ="liulanqi${timeMS}"
        DiaUtils.showTextInputDialog(
            App.getString(R.string.创建备份),
            App.getString(R.string.名称),
            value
        ){ value ->
            var a = value
            // A name made only of whitespace, such as three spaces, becomes empty once whitespace
            // is stripped, so it is rejected the same way as an empty name.
            if(value.isEmpty() || value.replace(Regex("\\s"), "").replace(" ", "").isEmpty()){
                App.toast(App.getString(R.string.名称不可为空))
            } else {
                Pw.requestStorage {
                    // The suffix is added once: "abc" becomes "abc.mbak", and "abc.mbak" is kept
                    // unchanged. The mutable copy a is needed because the lambda parameter itself
                    // cannot be reassigned.
                    if(!a.endsWith(".mbak")) a += ".mbak"
                    exportBackup(a)
                }
            }
        }
    }

    /**
     * When called on the main thread, it re-posts itself to a worker thread and returns. Archive
     * building, stream copying and Thread.sleep therefore never run on the UI thread.
     */
    fun exportBackup(name: String) {
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread{
                exportBackup(name)
            }
        } else {
            // The loading dialog is closed at the end of this branch on both the saved path and
            // the null-archive path. A null path means buildBackupArchive has already shown its
            // own failure toast.
            PageMg.showLoadingDialog(App.getString(R.string.打包中))
            val backupFilePath: String? = buildBackupArchive()
            if (backupFilePath != null) {
                // able becomes true only after IOUtils.copy has finished writing into the
                // MediaStore stream. It alone decides which of the two toasts is shown.
                var able = false
                // On Android R and later, the zip is copied through MediaStore into
                // Download/<app_model>/ under the chosen name. On older versions it is moved
                // straight into appDownloadDir.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val context = App.getContext()
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    values.put(MediaStore.MediaColumns.TITLE, name)
                    values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        "Download/" + App.getString(R.string.app_model)
                    )
                    val external = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                    val resolver = context.contentResolver
                    // insert can return null. In that case os stays null, the copy is skipped,
                    // able stays false, and the failure toast reports the local zip path and size.
                    val insertUri = resolver.insert(external, values)
                    var `is`: InputStream? = null
                    var os: OutputStream? = null
                    try {
                        `is` = FileInputStream(File(backupFilePath))
                        if (insertUri != null) {
                            os = resolver.openOutputStream(insertUri)
                        }
                        if (os != null) {
                            IOUtils.copy(`is`, os)
                            able = true
                        }
                    } catch (e: Exception) {
                        // Copy errors are only logged. The finally block still closes both
                        // streams, and the failure toast follows because able is still false.
                        e.printStackTrace()
                    } finally {
                        try {
                            `is`?.close()
                            os?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    if (able) {
                        DiaUtils.showToast("已保存到 Download/" + App.getString(R.string.app_model) + "/" + name)
                    } else {
                        // The failure toast shows the temporary zip's path and its size, both
                        // formatted and in raw bytes.
                        DiaUtils.showToast("生成备份文件失败\n" + backupFilePath + "\n" + FileUtils2.formatSize(File(backupFilePath).length()) + "\n\nsize:" + File(backupFilePath).length())
                    }
                    // Whatever the outcome, after a 500 ms pause the temporary zip is deleted. Any
                    // MediaStore copy that succeeded has already been written by then.
                    Thread.sleep(500)
                    BlankjFileUtils.delete(backupFilePath)
                } else {
                    // appDownloadDir is joined directly to the name, so it must end with a path
                    // separator for the file to land inside the folder.
                    val newFilePath = AppData.appDownloadDir + name
                    BlankjFileUtils.move(BlankjFileUtils.getFileByPath(backupFilePath), BlankjFileUtils.getFileByPath(newFilePath), null)
                    DiaUtils.showToast("已保存到 Download/" + App.getString(R.string.app_model) + "/" + name)
                }
            }
            PageMg.closeLoadingDialog()
        }
    }

    /**
     * Uses the same worker-thread hand-off as exportBackup. The return stops the main-thread call
     * from also running the import.
     */
    fun importBackup(filePath: String) {
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread {
                importBackup(filePath)
            }
            return
        }
        try {
            PageMg.showLoadingDialog()
            // Each import unzips into tmpDir/<current millis>/, so leftovers from earlier imports
            // never mix into this one.
            val path = AppData.tmpDir + System.currentTimeMillis() + "/"
            FileUtils2.ensureDirectory(path)
            ZipUtils.unzipFile(BlankjFileUtils.getFileByPath(filePath),BlankjFileUtils.getFileByPath(path))

            val kz = UrlUtils.getExtension(filePath)
            // A .mbak package is checked for a bak folder first and then a bak2 folder;
            // buildBackupArchive zips a folder named bak2. .mzip goes to importMzipFolder, and any
            // other extension only gets unzipped and cleaned up.
            if (kz == "mbak") {

                var filex = BlankjFileUtils.getFileByPath(path + "bak")
                if (filex != null && filex.exists() && filex.isDirectory) {
                    importBakFolder(path)
                } else {
                    filex = BlankjFileUtils.getFileByPath(path + "bak2")
                    if (filex != null && filex.exists() && filex.isDirectory) {
                        importBak2Folder(path)
                        DiaUtils.showToast("替换数据完毕，配置项需要重启后生效！ 建议退出重新打开。")
                    } else {
                        DiaUtils.showToast("无法解析该备份包，或需要你安装最新的版本进行尝试。")
                    }
                }
            }else if (kz == "mzip") {
                importMzipFolder(path)
            }
            // After a one-second pause the unpacked folder is deleted. This only happens on the
            // success path; the catch block below leaves the folder in place.
            Thread.sleep(1000)
            FileUtils2.deletePath(path)
            PageMg.closeLoadingDialog()
            App.toast(App.getString(R.string.完成))
        } catch (e: Exception) {
            e.printStackTrace()
            PageMg.closeLoadingDialog()
            DiaUtils.showToast(
                (App.getString(R.string.加载备份数据失败)
                        + "\n" + e)
            )
        }
    }

    companion object {

        /**
         * Stages every data set under tmpDir/<md5>/bak2/ and zips that folder to a .mzip file in
         * tmpDir, then returns the zip path. On an uncaught exception it shows a toast, deletes
         * the staging folder and returns null.
         */
        fun buildBackupArchive(): String? {
            // The md5 of "1" plus the current millis gives each backup its own staging folder. The
            // folder is named bak2 so that unpacking yields the layout importBackup tests for.
            val backupFolder = AppData.tmpDir +
                CommonUtils.md5("1" + System.currentTimeMillis().toString()) +
                "/bak2/"
            val backupFolderFile = File(backupFolder)
            if (!backupFolderFile.exists()) {
                backupFolderFile.mkdirs()
            } else if (!backupFolderFile.isDirectory) {
            }
            try {

                //自定义扩展
                val savePath = "${backupFolder}mkz/"
                val dir = File(savePath)
                if (!dir.exists()) {
                    dir.mkdirs()
                } else if (!dir.isDirectory) {
                }
                // Each KuoZhanSql row is packed into mkz/ separately. A failing extension is
                // logged and skipped so the others are still backed up; restoreCommonData installs
                // each file found here.
                for (ex in LitePal.findAll(KuoZhanSql::class.java)){
                    try {
                        ExtendUtils.packExtension(ex, null, savePath, true)
                    }catch (e: java.lang.Exception){
                        e.printStackTrace()
                    }
                }

                //书签
                val writer: FileWriter = FileWriter(backupFolder + "bookmark.json")
                // bookmark.json is streamed from catalog 0, the root level. The FileWriter is
                // closed in finally even when writeBookmarks throws.
                try {
                    val jsonWriter = JsonWriter(writer)
                    writeBookmarks(jsonWriter, 0)
                    jsonWriter.flush()
                    jsonWriter.close()
                } finally {
                    writer.close()
                }

                //UA
                val oItems: MutableList<OItem> = mutableListOf<OItem>()
                // UaSql rows are written in position order as OItem pairs. restoreCommonData
                // recreates them in file order, so insertion order follows the saved positions.
                for (item in LitePal.order("position asc").find(UaSql::class.java)) {
                    oItems.add(OItem(item.name, item.value))
                }
                FileIOUtils.writeFileFromString(backupFolder + "ua.json", GsonUtils.toJson(oItems))

                //主页
                val homeItems = JSONArray()
                for (item in LitePal.order("position asc").find(HomeItemSql::class.java)) {
                    // Each HomeItemSql is serialized with Gson and wrapped as a JSONObject.
                    // restoreCommonData parses the array back into HomeItemSql with GsonUtils, so
                    // both sides use the same field names.
                    homeItems.put(JSONObject(GsonUtils.toJson(item)))
                }
                FileIOUtils.writeFileFromString(backupFolder + "home.json", homeItems.toString())

                //网站规则
                var jArr = JSONArray()
                // All WebsiteSql rows are written in query order with no sorting. On restore,
                // duplicate hosts collapse into a single row.
                val webSites = LitePal.findAll(WebsiteSql::class.java)
                for (item in webSites) {
                    val js = JSONObject(GsonUtils.toJson(item))
                    jArr.put(js)
                }
                FileIOUtils.writeFileFromString(backupFolder + "website.json", jArr.toString())

                //广告
                val adFolderPath = backupFolder + "adblock/"
                BlankjFileUtils.createOrExistsDir(adFolderPath)
                // custom.txt has no AdSql row. On bak2 restore it comes back because every file
                // other than qls.json is moved into adblockDir.
                val adcustomFile = File(AppData.adblockDir + "custom.txt")
                if (adcustomFile.exists()) {
                    BlankjFileUtils.copy(adcustomFile, File(adFolderPath + "custom.txt"))
                }
                jArr = JSONArray()
                // A rule is exported only when its file exists, and then both the file and its
                // metadata entry are written. The copied file name and the JSON name are both
                // trimmed, so they match on restore, while the source lookup uses the untrimmed
                // name.
                for (item in LitePal.findAll(AdSql::class.java)) {
                    val adblockFile = File(AppData.adblockDir + item.name)
                    if (adblockFile.exists()) {
                        BlankjFileUtils.copy(adblockFile, File(adFolderPath + item.name.trim()))
                        val itemjson = JSONObject()
                        itemjson.put("name", item.name.trim())
                        itemjson.put("sign", item.sign.trim())
                        itemjson.put("stop", item.stop)
                        itemjson.put("upurl", item.upurl.trim())
                        jArr.put(itemjson)
                    }
                }
                FileIOUtils.writeFileFromString(adFolderPath + "qls.json", jArr.toString())

                //脚本文件夹
                val scriptDir = "${backupFolder}script/"
                val webScriptSqls = LitePal.findAll(
                    WebScriptSql::class.java
                )
                for (webScriptSql in webScriptSqls) {

                    // If two scripts share a name, "x.user.js" already exists. The loop then tries
                    // md5(name plus nanoTime) names until one is free, so no script overwrites
                    // another.
                    var savePath = scriptDir+ webScriptSql.name + ".user.js"
                    while (File(savePath).exists()){
                        savePath = scriptDir+ CommonUtils.md5(webScriptSql.name+System.nanoTime()) + ".user.js"
                    }

                    FileIOUtils.writeFileFromString(
                        savePath,
                        ExtendUtils.buildUserScript(webScriptSql)
                    )
                }

                //扩展分组
                jArr = JSONArray()
                // Each group stores its name, its position and a list of its extensions. On
                // restore, the extensions are linked back to the group only through their sign.
                for (item in LitePal.findAll(ExtendGroupSql::class.java)) {
                    val groupJson = JSONObject()
                    groupJson.put("name", item.name)
                    groupJson.put("position", item.position)
                    groupJson.putOpt("datas", buildGroupDatasJson(item.id))
                    jArr.put(groupJson)
                }
                FileIOUtils.writeFileFromString(backupFolder + "extend-group.json", jArr.toString())

                //订阅源
                jArr = JSONArray()
                val jArr2 = JSONArray()
                // ExtendRss rows are written in position order through Gson. importBak2Folder
                // reads them back with GsonUtils and saves them as they are.
                for (item in LitePal.order("position asc").find(ExtendRss::class.java)) {
                    val js = JSONObject(GsonUtils.toJson(item))
                    jArr2.put(js)
                }
                FileIOUtils.writeFileFromString(backupFolder + "extend-rss.json", jArr2.toString())
                val jArrSearchEngine = JSONArray()

                //备份配置文件
                val configDir = "${backupFolder}config/"
                BlankjFileUtils.createOrExistsDir(configDir)
                // Shared-preference files are read from dataDir/shared_prefs. Only the five listed
                // names are copied, and each only when it exists.
                val configSrcPath: String = App.getContext().dataDir.absolutePath + "/shared_prefs/"
                val configList = listOf("setup", "webscript", "config", "con_reader", "config_extend")
                for (item in configList) {
                    if (File("$configSrcPath$item.xml").exists())
                        BlankjFileUtils.copy("$configSrcPath$item.xml", "$configDir$item.xml")
                }
                // The web bookmarks file is stored inside config/. importBak2Folder moves every
                // file from config/ into shared_prefs.
                if (File(AppData.bookmarksFilePath).exists()) {
                    BlankjFileUtils.copy(
                        AppData.bookmarksFilePath,
                        configDir + "webbookmarks.json"
                    )
                }

                Thread.sleep(1000)
                // The zip name is the md5 of the staging path, so it is unique per backup.
                // exportBackup stores the file under the user's chosen name, so this .mzip
                // extension never reaches the user.
                val backupRarFilePath = AppData.tmpDir +
                        CommonUtils.md5(backupFolder + "slfdjl") + ".mzip"
                ZipUtils.zipFile(backupFolder, backupRarFilePath)

                Thread.sleep(500)
                return backupRarFilePath
            } catch (e: Exception) {
                e.printStackTrace()
                DiaUtils.showToast(App.getString(R.string.创建备份失败))
                FileUtils2.deletePath(backupFolder)
                return null
            }
        }

        /**
         * Restores the bak layout. bookmark.html is parsed with Jsoup and imported under catalog
         * 0. A bookmark failure is only logged and does not stop restoreCommonData from running.
         */
        fun importBakFolder(path: String) {
            val bakPath = "${path}bak/"
            try {
                val bookmarkHtmlDoc = Jsoup.parse(FileIOUtils.readFile2String("${bakPath}bookmark.html"))
                val rootDiv = bookmarkHtmlDoc.body()
                DataUtils.importBookmarks(rootDiv, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            restoreCommonData(bakPath)

        }

        /**
         * Restores the bak2 layout. Config files go into shared_prefs first, then the common data;
         * KuoZhanSql rows from mkz must exist before the group restore looks them up by sign.
         * Bookmark, WebScriptSql, ExtendGroupSql, ExtendRss and AdSql tables are cleared even when
         * their backup file is missing.
         */
        fun importBak2Folder(path: String) {
            val bakPath = "${path}bak2/"

            try {
                val dest = App.getContext().dataDir.absolutePath + "/shared_prefs/"
                val configZipFolder = File("${bakPath}config/")
                val configFiles = configZipFolder.listFiles()
                if (configFiles != null) {
                    for (cf in configFiles) {
                        // With a null listener, a prefs file with the same name is replaced.
                        BlankjFileUtils.move(cf, File(dest + cf.name), null)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            restoreCommonData(bakPath)

            //书签
            LitePal.deleteAll(
                Bookmark::class.java
            )
            val bookmarkjsonFile = File(
                "${bakPath}bookmark.json"
            )
            // If parsing fails partway, the bookmark rows already saved stay in the table, and a
            // toast is shown.
            if (bookmarkjsonFile.exists()) {
                try {
                    val reader: FileReader = FileReader("${bakPath}bookmark.json")
                    try {
                        val jsonReader = JsonReader(reader)
                        // Starting at catalog 0 matches writeBookmarks, so top-level entries
                        // return to the root.
                        readBookmarks(jsonReader, 0)
                        jsonReader.close()
                    } finally {
                        reader.close()
                    }
                } catch (e: Exception) {
                    DiaUtils.showToast("解析书签失败")
                }
            }

            //脚本
            LitePal.deleteAll(
                WebScriptSql::class.java
            )
            // The script folder is wiped and recreated. Each backed-up script file is then
            // installed through installScript with a no-op callback.
            FileUtils2.deletePath(AppData.webScriptDir)
            BlankjFileUtils.createOrExistsDir(AppData.webScriptDir)
            val scriptFolder = File(
                "${bakPath}script"
            )
            if (scriptFolder.isDirectory) {
                try {
                    val scriptFiles = File("${bakPath}script").listFiles()
                    if (scriptFiles != null) {
                        for (cf in scriptFiles) {
                            val scr = FileIOUtils.readFile2String(cf, null)
                            ExtendUtils.installScript({
                            }, scr)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    DiaUtils.showToast("解析文件失败")
                }
            }

            //扩展分组
            LitePal.deleteAll(
                ExtendGroupSql::class.java
            )
            val extendGroupFile: File = File("${bakPath}extend-group.json")
            if (extendGroupFile.exists()) {
                try {
                    // Each group is saved before its extensions are processed, so egSql.id is
                    // available to assign. Extensions whose sign matches no KuoZhanSql row are
                    // skipped. A malformed entry aborts the remaining groups with a toast.
                    val egArr = JSONArray(FileIOUtils.readFile2String(extendGroupFile, null))
                    for (index in 0 until egArr.length()) {
                        val egJs = egArr.getJSONObject(index)
                        val egSql = ExtendGroupSql()
                        egSql.name = egJs.getString("name")
                        egSql.position = egJs.getInt("position")
                        egSql.save()
                        val datArr = egJs.getJSONArray("datas")
                        for (index in 0 until datArr.length()) {
                            val datJs = datArr.getJSONObject(index)
                            datJs.getString("name")
                            val extendSql = LitePal.where("sign=?", datJs.getString("sign")).findFirst(
                                KuoZhanSql::class.java
                            )
                            if (extendSql != null) {
                                extendSql.groupId = egSql.id
                                extendSql.save()
                            }
                        }
                    }
                } catch (e: Exception) {
                    DiaUtils.showToast("读取分组失败")
                    e.printStackTrace()
                }
            }

            //订阅源
            LitePal.deleteAll(
                ExtendRss::class.java
            )
            if (File("${bakPath}extend-rss.json").exists()) {
                try {
                    val json = FileIOUtils.readFile2String("${bakPath}extend-rss.json")
                    // A null list from GsonUtils makes the !! throw. That exception is caught
                    // here, and no subscriptions are restored.
                    val extendRsss = GsonUtils.fromJson(
                        json,
                        GsonUtils.getListType(ExtendRss::class.java)
                    ) as List<ExtendRss>?
                    extendRsss!!.forEach {
                        it.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            //广告屏蔽
            LitePal.deleteAll(
                AdSql::class.java
            )
            // adblockDir is wiped. qls.json recreates the AdSql rows with uptime set to now, and
            // every other file is moved in as a rule file. Because qls.json is handled by name,
            // the listing order does not matter.
            FileUtils2.deletePath(AppData.adblockDir)
            BlankjFileUtils.createOrExistsDir(AppData.adblockDir)
            val adFolderFiles = File(
                "${bakPath}adblock/"
            ).listFiles()
            if (adFolderFiles != null) {
                for (adff2 in adFolderFiles) {
                    if (adff2.getName() == "qls.json") {
                        try {
                            val jArr = JSONArray(FileIOUtils.readFile2String(adff2, null))
                            for (index in 0 until jArr.length()) {
                                val js = jArr.getJSONObject(index)
                                val ad = AdSql()
                                ad.name = js.getString("name")
                                ad.sign = js.getString("sign")
                                ad.stop = js.getBoolean("stop")
                                ad.upurl = js.getString("upurl")
                                ad.uptime = System.currentTimeMillis()
                                ad.save()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            App.toast("导入广告规则失败")
                        }
                    } else {
                        BlankjFileUtils.moveFile(
                            adff2, File(
                            "${AppData.adblockDir}${adff2.getName()}"
                        ),
                            null
                        )
                    }
                }
            }
            // The reload runs after both the rows and the rule files are in place.
            AdManager.reload()
        }

        /**
         * Shared by the bak and bak2 imports. The UaSql and HomeItemSql tables are cleared only
         * when their backup file exists. WebsiteSql is cleared inside the try block, so a read
         * error after the delete leaves that table empty.
         */
        fun restoreCommonData(bakPath: String) {
            //自定义拓展
            val mkzFolder = File("${bakPath}mkz")
            if (mkzFolder.isDirectory) {
                val mkzFiles = mkzFolder.listFiles()
                if (mkzFiles != null) {
                    for (mkfi in mkzFiles) {
                        try {
                            // Each .mkz file is installed separately. A failure shows that file's
                            // name in a toast, and the remaining files are still installed.
                            ExtendUtils.installFromMkz(mkfi,false, {  })
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            DiaUtils.showToast("导入扩展失败\n" + mkfi.name)
                        }
                    }
                }
            }
            //UA
            if (File("${bakPath}ua.json").exists()) {
                LitePal.deleteAll(
                    UaSql::class.java
                )
                try {
                    val uacStr = FileIOUtils.readFile2String("${bakPath}ua.json")
                    val oItems = GsonUtils.fromJson(
                        uacStr,
                        GsonUtils.getListType(OItem::class.java)
                    ) as List<OItem>?
                    for (item in oItems!!) {
                        // Rows are recreated from the OItem pair fields a and v, in file order.
                        UaSql(item.a, item.v).save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //网站基础规则
            if (File("${bakPath}website.json").exists()) {
                try {
                    LitePal.deleteAll(
                        WebsiteSql::class.java
                    )
                    val jsonSites = FileIOUtils.readFile2String("${bakPath}website.json")
                    val webSites = GsonUtils.fromJson(
                        jsonSites,
                        GsonUtils.getListType(WebsiteSql::class.java)
                    ) as List<WebsiteSql>?
                    for (item in webSites!!) {
                        // The table was just emptied, so a match can only be an earlier entry from
                        // this same file. For example, two entries with host a.com: the first is
                        // inserted, and the second adopts its id and updates it, leaving one row
                        // with the second entry's fields.
                        val overtmp = LitePal.where(
                            "host=?",
                            item.host
                        ).findFirst(WebsiteSql::class.java)
                        if (overtmp != null) item.assignBaseObjId(overtmp.id.toInt())
                        item.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //主页
            if (File("${bakPath}home.json").exists()) {
                LitePal.deleteAll(
                    HomeItemSql::class.java
                )
                try {
                    val json = FileIOUtils.readFile2String("${bakPath}home.json")
                    val homeitems = GsonUtils.fromJson(
                        json,
                        GsonUtils.getListType(HomeItemSql::class.java)
                    ) as List<HomeItemSql>?
                    for (item in homeitems!!) {
                        item.save()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Imports the .mzip layout from folder m/. It merges into existing data instead of
         * clearing tables. Its parts are bookmark.html, extension folders under qm/qms, engs.json
         * search engines, homes.json home items, and scripts that update same-named existing ones.
         */
        fun importMzipFolder(path: String) {
            val bakPath = "${path}m/"
            if (FileUtils2.fileExists("${bakPath}bookmark.html")) {
                val bookmarkHtmlDoc = Jsoup.parse(FileUtils2.readFileText("${bakPath}bookmark.html") ?: "")
                val rootDiv = bookmarkHtmlDoc.body()
                DataUtils.importBookmarks(rootDiv, 0)
            }
            val qmFolder = File("${bakPath}qm/")
            if (qmFolder.listFiles() != null) {
                val qmFolderFiles = qmFolder.listFiles()!!
                for (cf in qmFolderFiles) {
                    if (cf.name == "qms") {
                        if (cf.listFiles() != null) {
                            val qmsFiles = cf.listFiles()!!
                            for (qmf in qmsFiles) {
                                // Only entries reporting a length above 5 bytes that are also
                                // directories are installed as extension folders.
                                if (qmf.length() > 5L) {
                                    if (qmf.isDirectory) {
                                        ExtendUtils.installFromFolder(
                                            {
                                            }
                                            , qmf.absolutePath
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (FileUtils2.fileExists("${bakPath}engs.json")) {
                try {
                    // The try block wraps the whole loop. An engine that makes addSearchEngine
                    // throw therefore stops every engine after it from being added.
                    val jArr = JSONArray(FileUtils2.readFileText("${bakPath}engs.json") ?: "")
                    val length = jArr.length()
                    for (index in 0 until length) {
                        val item = jArr[index].toString()
                        addSearchEngine({ k -> }, item)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (FileUtils2.fileExists("${bakPath}homes.json")) {
                try {
                    val json = FileUtils2.readFileText("${bakPath}homes.json") ?: ""
                    val sqls = JSONArray(json)
                    for (i in 0 until sqls.length()) {
                        try {
                            val sqlj = sqls.get(i).toString()
                            val sql = Gson().fromJson(sqlj, HomeItemSql::class.java)
                            // Duplicates are matched on the name and url pair. An item matching
                            // both is skipped, while one with the same name but a different url is
                            // added. The inner try means one bad item does not stop the rest.
                            if (LitePal.where("name=? and url=?", sql.name, sql.url)
                                    .count(HomeItemSql::class.java) == 0
                            ) {
                                sql.save()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val scPath = "${bakPath}script"
            try {
                if (File(scPath).exists()) {
                    val scriptFiles = File("${bakPath}script").listFiles()
                    if (scriptFiles != null) {
                        for (cf in scriptFiles) {
                            val scJs = FileIOUtils.readFile2String(cf, null)
                            // Each script file's text is passed to route.handle, and then parsed
                            // again as a user script below.
                            route.handle(scJs, null)
                            try {
                                val scr: String = FileIOUtils.readFile2String(cf, null)
                                // When a WebScriptSql with the same non-blank name exists, the
                                // parsed script takes over its sign and id and overwrites that
                                // script's file. Scripts with no match are not saved here, and
                                // errors for a file are silently dropped.
                                ExtendUtils.parseUserScript(scr) { qls, exs ->
                                    var absql: WebScriptSql? = null
                                    if (exs.name.trim().length > 0) {
                                        absql = LitePal.where("name=?", exs.name)
                                            .findFirst<WebScriptSql>(
                                                WebScriptSql::class.java
                                            )
                                    }
                                    if (absql != null) {
                                        exs.sign = absql.sign
                                        exs.assignBaseObjId(absql.id.toInt())
                                        exs.id = absql.id
                                        FileIOUtils.writeFileFromString(exs.filePath, qls)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Lists the extensions in one group for extend-group.json. Only name, sign and author are
         * written, and sign is the field importBak2Folder matches on. groupId is a Long, so the
         * interpolated where clause holds only digits.
         */
        fun buildGroupDatasJson(groupId: Long): JSONArray {

            val arr = JSONArray()

            val sqls = LitePal.select("name", "id", "sign", "author").where("groupId=$groupId").find(
                KuoZhanSql::class.java
            )

            for (item in sqls) {
                val sql = JSONObject()
                sql.put("name", item.name)
                sql.put("sign", item.sign)
                sql.put("author", item.author)
                arr.put(sql)
            }

            return arr

        }

        /**
         * Reads the tree written by writeBookmarks. Each object becomes a Bookmark whose catalog
         * is the parent id. On datas, the item is saved first so its new id can serve as the
         * children's catalog, and it is saved again once its remaining keys are read. For example,
         * A (type 15) is saved with id 7 and catalog 0, and its child b gets catalog 7.
         */
        @Throws(IOException::class)
        fun readBookmarks(reader: JsonReader, catalog: Long) {
            reader.beginArray()
            while (reader.hasNext()) {
                reader.beginObject()
                val item = Bookmark()
                while (reader.hasNext()) {
                    // The catalog is set before any save, so even the early save triggered by
                    // datas stores the parent id.
                    item.catalog = catalog.toInt()
                    when (reader.nextName()) {
                        "img" -> item.img = reader.nextString()
                        "url" -> item.url = reader.nextString()
                        "name" -> item.name = reader.nextString()
                        "type" -> item.type = reader.nextInt()
                        "value" -> item.value = reader.nextString()
                        "position" -> item.position = reader.nextInt()
                        "datas" -> {
                            item.save()
                            this.readBookmarks(reader, item.id)
                        }
                    }
                }
                item.save()
                reader.endObject()
            }
            reader.endArray()
        }

        /**
         * Turns one JSON engine group into a type-5 KuoZhanSql extension whose main.eon lists its
         * URL engines. Throws when name is missing or null.
         */
        @Throws(Exception::class)
        fun addSearchEngine(callback: (KuoZhanSql) -> Unit, str: String) {
            val js = JSONObject(str)
            if (js.isNull("name")) {
                throw (Exception("引擎无效"))
            }
            val ex = KuoZhanSql()
            ex.type = 5
            // The position is the current count of type-5 rows, so the new engine goes last. With
            // three existing rows, it gets position 3.
            ex.position = LitePal
                .where("type=5")
                .count(KuoZhanSql::class.java)
            ex.name = js.getString("name")


            //构建扩展的 EON 格式
            val mjEON: EON =
                EON()
            var ARR: ARR =
                ARR()
            // value holds a JSON array as a string. When it is missing, the empty string makes
            // JSONArray throw, and the caller's try catches it.
            val engs: JSONArray = JSONArray(AppUtils.getStringOr(js, "value", ""))
            for (i in 0 until engs.length()) {
                val item: JSONObject = engs.getJSONObject(i)
                var type: String = AppUtils.getStringOr(item, "type", "")!!
                // An entry with an empty type is treated as "u". Entries of any other type are
                // left out of the engine list.
                if (type.length == 0) type = "u"
                if (type == "u") {//如果是URL
                    val Meng: EON = EON()
                    Meng.put("名称", item.getString("name"))
                    Meng.put("地址", item.getString("data"))
                    Meng.put("类型", "网页")
                    ARR.add(Meng)
                }
            }
            mjEON.put("搜索引擎", ARR)
            mjEON.put("类型", "搜索引擎")
            mjEON.put("名称", ex.name)
            // A color icon is generated only when no image is set.
            if (ex.img.length == 0) ex.createColorIcon()

            // The sign must be set before saving, because the bak2 group restore finds extensions
            // by sign.
            ex.sign = StudioUtils.createSign(ex)
            //保存到数据库
            ExtendUtils.saveExtension(ex, false) { kuoZhanSql: KuoZhanSql?, b1: Boolean ->
                if (kuoZhanSql != null) {
                    kuoZhanSql.save()
                    // A zero id after save means the row was not stored, so the write of main.eon
                    // is stopped by throwing.
                    if (kuoZhanSql.id == 0L) throw (Exception("保存数据库时失效"))
                    val dirDef: String = AppData.extendsDir
                    val dirNew: String = AppData.extendsDirOf(kuoZhanSql.id)
                    if (kuoZhanSql.id != 0L) {
                        val dir = File(dirNew)
                        if (dir.exists() && dir.isDirectory()) {
                            val listFiles: Array<File?>? = dir.listFiles()
                            // Everything in the extension's folder is deleted except a
                            // subdirectory named data. This happens before the fresh main.eon is
                            // written.
                            for (file: File? in listFiles!!) {
                                if (!file!!.isDirectory() || file.name != "data") BlankjFileUtils.delete(
                                    file
                                )
                            }
                        }
                    }
                    FileIOUtils.writeFileFromString(
                        "${dirNew}main.eon",
                        mjEON.toString()
                    )
                    callback.invoke(kuoZhanSql)
                }
            }

        }

        /**
         * Depth-first: the rows with the given catalog are written in position order. A type 15
         * row gets a datas array holding the rows whose catalog is its id, in place of url and
         * value. readBookmarks relies on name, type, img and position coming before datas.
         */
        @Throws(IOException::class)
        fun writeBookmarks(writer: JsonWriter, catalog: Long) {
            writer.beginArray()
            for (item in LitePal
                .where("catalog=" + catalog)
                .order("position asc")
                .find(Bookmark::class.java)) {
                writer.beginObject()
                writer.name("name").value(item.name)
                writer.name("type").value(item.type)
                writer.name("img").value(item.img)
                writer.name("position").value(item.position)
                if (item.type == 15) {
                    writer.name("datas")
                    writeBookmarks(writer, item.id)
                } else {
                    writer.name("url").value(item.url)
                    writer.name("value").value(item.value)
                }
                writer.endObject()
            }
            writer.endArray()
        }
    }

}

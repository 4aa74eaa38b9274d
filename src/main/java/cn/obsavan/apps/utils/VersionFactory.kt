/*
 * Handles version-related startup and update work: checking a server for a newer build, migrating
 * local data when the installed version code changes, and seeding defaults on a first install.
 * checkUpdate fetches a JSON reply, stores the user id and search URL templates from it, and
 * passes newer versions to showNewVersionTips. upgradeIfVersionChanged compares the stored version
 * code with the running one, runs one-time migration blocks, then always rebuilds the function
 * table through installFuns and may start checkUpdate. All state lives in SetupPrefs, shared
 * preferences, LitePal tables and files under AppData paths, never in the object itself.
 */
package cn.obsavan.apps.utils

import android.os.Build
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigHelper
import cn.obsavan.apps.conf.AppConfigUtils
import app.settings.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.utils.ExtendSigner
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.item.OItem
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import app.files.FileUtils2
import cn.obsavan.page.web.WebUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.c0_2
import com.blankj.utilcode.util.h_2
import org.json.JSONException
import org.json.JSONObject
import org.litepal.LitePal
import java.io.File

/**
 * Has no fields, so separate instances behave the same; every method works only through App,
 * AppData, SetupPrefs, LitePal and the file system.
 */
class VersionFactory {

    /**
     * tips marks a user-started check: it skips the delay and the two-hour throttle, and it can
     * answer with an "already latest" toast.
     */
    fun checkUpdate(tips: Boolean) {
        // 主线程中调用时改到后台重新执行
        if (CommonUtils.isMainThread()) {
            // Network work must not block the UI, so a main-thread call re-runs itself on a worker
            // thread and returns at once.
            App.runOnNormalThread { checkUpdate(tips) }
            return
        }
        // Automatic checks wait three seconds before doing anything.
        if (!tips) Thread.sleep(3000)
        if (!tips) {
            val time = System.currentTimeMillis()
            val lastTime = SetupPrefs.getSetupString("updateTime", "0").toLong()
            // The throttle is 1000*60*60*2 = 7,200,000 ms; if the last stored stamp is one hour
            // old, the method returns without touching the network.
            if (time - lastTime < 1000 * 60 * 60 * 2) {
                return
            }
        }
        try {
            // The decoded template has four %s slots, filled in order with the model string
            // resource, client id, version code and device model.
            val urlTemplate = String(EncodeUtils.base64Decode("aHR0cDovL21icm93c2VyLm11amlhbmtlamkuY24vdXAvdXAucGhwP2FwcD0lcyZzaWduPSVzJnZlcnNpb249JXMmbW9kZWw9JXM"))
            val appModel = App.getString(R.string.app_model)
            val url = String.format(urlTemplate, appModel, AppData.getClientId(), AppUtils.getAppVersionCode().toString(), Build.MODEL)
            var json = NetRequestUtils.fetchHtml(0, url)

            if (json == null || json.isEmpty()) return
            val o = JSONObject(json)
            // The server-supplied unid is stored in the "config" preferences; if writing fails,
            // the key is removed.
            if (o.has("unid")) {
                val unid = o.getString("unid")
                val tag = "config"
                try {
                    val editor = App.getContext().getSharedPreferences(tag, 0).edit()
                    editor.putString("userunid", unid)
                    editor.apply()
                } catch (e: Exception) {
                    App.getContext().getSharedPreferences(tag, 0).edit().remove("userunid").apply()
                }
            }
            // 0xfffffffb.toInt() is -5; this check runs after the unid block, so for that code the
            // fixed value overwrites any unid just stored.
            if (o.has("code") && o.getInt("code") == 0xfffffffb.toInt()) {
                val tag = "config"
                try {
                    val editor = App.getContext().getSharedPreferences(tag, 0).edit()
                    editor.putString("userunid", "oooooo")
                    editor.apply()
                } catch (e: Exception) {
                    App.getContext().getSharedPreferences(tag, 0).edit().remove("userunid").apply()
                }
            }
            // Each engine template goes through getSearchUrlTemplate's fallbacks; the default
            // engine keeps its current value unless "df" holds non-blank text.
            AppData.setBdSearch(getSearchUrlTemplate(o, "bd"))
            AppData.setSgSearch(getSearchUrlTemplate(o, "sg"))
            AppData.setTtSearch(getSearchUrlTemplate(o, "tt"))
            AppData.setDefSearch(optNonBlank(o, "df") ?: AppData.defSearch)

            val code = AppUtils.getAppVersionCode()
            if (o.has("version")) {
                var versionNum = -1
                try {
                    // If "version" is not an int, versionNum stays -1, which is never above the
                    // installed code, so control goes to the else branch.
                    versionNum = o.getInt("version")
                } catch (e: JSONException) {
                }
                if (versionNum > code) {
                    // !tips is passed as isAutoCheck, so only automatic checks honour a version
                    // the user chose to skip.
                    showNewVersionTips(o, !tips)
                } else {
                    // In this branch only a user-started check reacts, either with the toast or
                    // with a dialog that ignores the skip setting.
                    val versionFloat = cn.obsavan.apps.utils.AppUtils.getIntOr(o, "version", 0)
                    if (tips) {
                        if (versionFloat <= AppUtils.getAppVersionCode()) {
                            App.toast("已经是最新版本啦")
                        } else {
                            showNewVersionTips(o, false)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Reached after success or after any caught exception, so a bad reply still delays the
        // next automatic check by two hours.
        SetupPrefs.putSetupString("updateTime", System.currentTimeMillis().toString())
    }

    /**
     * 安装函数库
     */
    fun installFuns() {
        LitePal.deleteAll(E3FunSql::class.java)
        try {
            val funs = FileUtils2.readAsset(App.getContext(), "text/funs.eon")
            val eon = EONObj(funs ?: "")
            for (item in eon.datas.entries) {
                // Each top-level key becomes a category row of type 0. It is saved before its
                // entries so that tsql.id is assigned and can serve as their parent id.
                val tsql = E3FunSql(0L, item.key, 0)
                tsql.save()
                if (item.value is EONArray) {
                    for (e in (item.value as EONArray).datas) {
                        if (e is EONObj) {
                            val _e = e
                            val name = _e["名称"]
                            // "名称" can be a single string or an array of names; an array saves one
                            // type-1 row per name, all taken from the same entry.
                            if (name is String) {
                                saveFunction(tsql.id, name, _e)
                            } else if (name is EONArray) {
                                for (s in name.datas) {
                                    saveFunction(tsql.id, s.toString(), _e)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            App.log("cuowu$e")
            e.printStackTrace()
        }
    }

    /**
     * 检查版本更新
     */
    fun upgradeIfVersionChanged() {
        // 检查版本更新
        val banben = SetupPrefs.getSetupInt(0, "banben")
        val bb = AppUtils.getAppVersionCode()
        if (banben != bb) {
            // The new code is stored before any migration runs, so a migration that throws
            // part-way is not retried on the next launch.
            SetupPrefs.putSetupInt(bb, "banben")

            if (banben == 0) {
                // 安装扩展插件
                AppConfigUtils.setHomeUrl("m:home")
                // Home items are cleared before the two defaults are saved, so only these two
                // remain.
                LitePal.deleteAll(HomeItemSql::class.java)
                val home1 = HomeItemSql("扩展", "m:extend-list", "t:扩#00A4FF")
                home1.save()
                val home2 = HomeItemSql("文档", "http://app.example/m/", "t:M#FE3366")
                home2.save()
                installFuns()
                UaSql("PC(win)", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36").save()

                ExtendUtils.setShowTips(false)

                // A built-in extension definition is decoded and installed; any install failure is
                // ignored.
                val ext = String(EncodeUtils.base64Decode("W3thOiJtYWluLmVvbiIsdjp757G75Z6LOiLmkJzntKLlvJXmk44iLOWQjeensDoi57u85ZCIIizmoIfor4Y6IjkzYjhjNWViZGNlOGNkOTRmYzQ3ZjJiOWI4NGM1NjIwIizlm77moIc6InQ657u8IzFBQkQ4NCIs54mI5pysOjMs5pCc57Si5byV5pOOOlt757G75Z6LOiLnvZHpobUiLOWQjeensDoi5pCc54uXIizlnLDlnYA6Imh0dHBzOi8vd2FwLnNvZ291LmNvbS93ZWIvc2w/YmlkPXNvZ291LW1vYmItODZkJmFtcDtrZXl3b3JkPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6IuW/heW6lCIs5Zyw5Z2AOiJodHRwczovL2NuLmJpbmcuY29tL3NlYXJjaD9xPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6IueZvuW6piIs5Zyw5Z2AOiJodHRwczovL20uYmFpZHUuY29tL3M/d29yZD0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlpLTmnaEiLOWcsOWdgDoiaHR0cHM6Ly9tLnRvdXRpYW8uY29tL3NlYXJjaC8/a2V5d29yZD0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLkuK3mkJwiLOWcsOWdgDoiaHR0cDovL20uY2hpbmFzby5jb20vbmV3c3NlYXJjaC9uZXdzL3Jlc3VsdHM/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlpLjlhYsiLOWcsOWdgDoiaHR0cHM6Ly9xdWFyay5zbS5jbi9zP3E9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoiMzYwIizlnLDlnYA6Imh0dHBzOi8vbS5zby5jb20vcz9xPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6Iuiwt+atjCIs5Zyw5Z2AOiJodHRwczovL3d3dy5nb29nbGUuY29tL3NlYXJjaD9xPSNLRVkjIn1dLOWGheaguDo3fX0scmVzOltdLHZpZXc6W11d"))
                try {
                    ExtendUtils.installFromString(0, ext, false) {}
                } catch (e: Exception) {
                }

                installAssetMkz("ext/xt.mkz")

                // Each non-empty line of the asset is a separate base64 extension; a bad line is
                // skipped without stopping the others.
                FileUtils2.readAsset(App.getContext(), "text/dengs")?.split("\n")?.forEach {
                    if (it.isNotEmpty()) {
                        try {
                            val jm = String(EncodeUtils.base64Decode(it))
                            ExtendUtils.installFromString(0, jm, false) {}
                        } catch (e: Exception) {
                        }
                    }
                }

                listOf("t1.mkz", "t2.mkz", "t3.mkz").forEach {
                    installAssetMkz("ext/$it")
                }

                // The first extension with type=2 becomes the default extension.
                val dbSql = LitePal.where("type=2").findFirst(KuoZhanSql::class.java)
                AppConfigUtils.setDefaultExtend(dbSql.id.toInt())
            } else if (AppUtils.getAppPackageName().startsWith("com.tugoubutu.liulanqi")) {
                if (banben < 53) installFuns()
                if (banben < 17) {
                    PageMg.showLoading("更新配置ing..")
                    val exts = LitePal.findAll(KuoZhanSql::class.java)
                    for (sql in exts) {
                        try {
                            // Each extension's main.eon is read. If "标识" is empty, a sign is
                            // generated and written back into the file; otherwise the file's value
                            // is copied into the row, so sql.sign always matches the file.
                            var es = FileIOUtils.readFile2String(AppData.getIdPath(sql.id) + "main.eon")
                            val eon = EONObj(es)
                            val biaoshi = eon.getStr("标识")
                            if (biaoshi == null || biaoshi.isEmpty()) {
                                val sign = ExtendSigner.createSign(sql)
                                sql.sign = sign
                                eon.put("标识", sign)
                                FileIOUtils.writeFileFromString(AppData.getIdPath(sql.id) + "main.eon", eon.toString())
                            } else {
                                sql.sign = biaoshi
                            }
                            sql.save()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    PageMg.hideLoading()
                }
                if (banben < 23) {
                    PageMg.showLoading()
                    // Conversion runs on a worker thread, so the blocks after this one continue
                    // without waiting, and the loading indicator is hidden only when conversion
                    // finishes.
                    App.runOnNormalThread {
                        convertLegacyMkFiles(AppData.mkDir)
                        PageMg.hideLoading()
                    }
                }
                if (banben < 27) installFuns()
                if (banben < 38) {
                    // Looks up the web-script extension row by its fixed author and sign, creates
                    // it if missing, then enables it either way.
                    var sl = LitePal.where("type=4 and author=? and sign=?", "admin", "WEBJAVASCRIPTSCRIPT").findFirst(KuoZhanSql::class.java)
                    if (sl == null) {
                        sl = KuoZhanSql().apply {
                            name = App.getString(R.string.网页脚本)
                            sign = "WEBJAVASCRIPTSCRIPT"
                            author = "admin"
                            azTime = System.currentTimeMillis()
                            type = 4
                            img = "img:jiaoben"
                        }
                    }
                    sl.enable = true
                    sl.save()
                    AppConfigHelper().setEnable(true)
                    AppConfigHelper().prefs().putBoolean("install", true)
                    PageMg.showLoading()
                    ExtendUtils.installWebScriptApp(true)
                    PageMg.showLoading("正在更新脚本控制端...")

                    // Each type=3 extension is converted into a WebScriptSql row built from its
                    // main.eon.
                    val wl = LitePal.where("type=3").find(KuoZhanSql::class.java)
                    for (sql in wl) {
                        try {
                            val path = AppData.getIdPath(sql.id)
                            val eon = FileIOUtils.readFile2String("${path}main.eon")
                            val json = EONObj(eon!!)
                            val kz = WebScriptSql().apply {
                                name = json.getStr("名称") ?: ""
                                author = json.getStr("作者") ?: ""
                                description = json.getStr("描述") ?: ""
                                version = json.getFloat("版本")?.toString() ?: "1"
                                val zt = json.getEONObj("脚本")
                                if (zt == null) {
                                    val ej = json.getEONObj("网页脚本")
                                    if (ej != null) {
                                        runat = ej.getStr("注入时机") ?: ""
                                        match = ej.getStr("作用地址") ?: ""
                                        val ejm = ej.getStr("注入脚本")
                                        var ejmx = ""
                                        if (ejm != null) {
                                            // In the injection script, each http(s) line is added
                                            // to require, and each other line is read as a script
                                            // file relative to the extension path. The files are
                                            // joined with a blank line between them.
                                            for (e in ejm.split("\n")) {
                                                val s = e.trim()
                                                if (s.trim().isNotEmpty()) {
                                                    if (s.startsWith("http://") || s.startsWith("https://")) {
                                                        require += s + "\n"
                                                    } else {
                                                        App.log("abc")
                                                        val js = ExtendSigner.getScriptPath(s, path)
                                                        if (ejmx.isNotEmpty()) ejmx += "\n\n"
                                                        ejmx += FileIOUtils.readFile2String(js)
                                                    }
                                                }
                                            }
                                        }

                                        // The new row is saved, and the old extension's files and
                                        // row are deleted, only when some local script text was
                                        // gathered and written to filePath; otherwise the old
                                        // extension is left in place.
                                        val saved = ejmx.isNotEmpty() && FileIOUtils.writeFileFromString(filePath, ejmx)
                                        if (saved) {
                                            save()
                                        }
                                        val sl = LitePal.find(KuoZhanSql::class.java, sql.id)
                                        if (saved && sl != null) {
                                            FileUtils2.deletePath(AppData.getIdPath(sql.id))
                                            sl.delete()
                                            if (sl.type == 4) {
                                                if (sl.sign == "ADBLOCKZZIIOOADBLOCK") {
                                                    // 关闭 adblock
                                                    AppConfigUtils.setAdblock(false)
                                                    AppConfigUtils.adblock = false
                                                } else {
                                                    sl.enable = false
                                                    PluginUtils.update(sl)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    PageMg.hideLoading()
                }
                if (banben < 60) {
                    val wl = LitePal.findAll(WebScriptSql::class.java)
                    for (sql in wl) {
                        // Null values in these three columns become empty strings.
                        sql.antifeature = sql.antifeature ?: ""
                        sql.connect = sql.connect ?: ""
                        sql.yyapi = sql.yyapi ?: ""
                        sql.save()
                    }
                }
                if (banben < 61) {
                    resetWebScriptPrefs()
                }
            } else if (AppUtils.getAppPackageName().equals("cn.obsavan.jusou", true)) {
                if (banben < 2) {
                    val wl = LitePal.findAll(WebScriptSql::class.java)
                    for (sql in wl) {
                        sql.antifeature = sql.antifeature ?: ""
                        sql.connect = sql.connect ?: ""
                        sql.yyapi = sql.yyapi ?: ""
                        sql.save()
                    }
                    resetWebScriptPrefs()
                }
            }
        }
        // Runs on every call, after any migration, so the function table always matches the
        // bundled asset.
        installFuns()
        // No update check is made while "firstOpen" is still true, its default.
        if (!SetupPrefs.getSetupBoolean("firstOpen", true)) {
            checkUpdate(false)
        }

        // 首次运行时解密 assets 中的 js/hz 并写入 tmp/w_yy.txt
        val r_yy = AppData.rootDir + "tmp/"
        // The tmp directory is created first because the file written below goes there.
        FileUtils.createOrExistsDir(r_yy)
        val f_yy = File(r_yy + "w_yy.txt")
        // Only when w_yy.txt is missing is the "js/hz" asset passed through c0_2.f and h_2.a and
        // the result written as text; later launches find the file and skip this. The !! throws if
        // the asset cannot be read.
        if (!f_yy.exists()) {
            val pass = FileUtils2.readAsset(App.getContext(), "js/hz")!!
            val key = "hellowoo".toByteArray(Charsets.UTF_8)
            val mod = "AES"
            val pad = "DES"
            val pf = "".toByteArray(Charsets.UTF_8)
            val KaDeKey = h_2.a(c0_2.f(pass), key, mod, pad, pf, false)
            FileIOUtils.writeFileFromString(f_yy, KaDeKey.decodeToString())
        }
    }

    /**
     * 从 assets 中释放 mkz 扩展插件并安装。
     */
    fun installAssetMkz(fileName: String) {
        try {
            val context = App.getContext()
            // The asset is first copied to a cache file because installFromMkz takes a File; the
            // completion callback deletes that copy. Any failure is ignored.
            val targetFile = File(AppData.getCachePath(fileName))
            FileIOUtils.writeFileFromIS(targetFile, context.assets.open(fileName))
            ExtendUtils.installFromMkz(targetFile, false) {
                targetFile.delete()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 获取服务器上面提供的搜索源。
     */
    fun getSearchUrlTemplate(json: JSONObject?, type: String): String {
        // Only "bd", "tt" and "360" have their own templates; "sg" and any other type use the last
        // one.
        val template = when (type) {
            "bd" -> "aHR0cDovL20uYmFpZHUuY29tL3M/ZnJvbT0lcyZ3b3JkPSNLRVkj"
            "tt" -> "aHR0cHM6Ly9zby50b3V0aWFvLmNvbS9zZWFyY2g/a2V5d29yZD0jS0VZIyZwZD1zeW50aGVzaXMmdHJhZmZpY19zb3VyY2U9JXMmb3JpZ2luYWxfc291cmNlPTEmc291cmNlPWNsaWVudA=="
            "360" -> "aHR0cHM6Ly9tLnNvLmNvbS9zP3E9I0tFWSM="
            else -> "aHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi0lcyZrZXl3b3JkPSNLRVkj"
        }
        // Precedence: a non-blank "a"+type value (for example "abd") is returned unchanged.
        // Otherwise the decoded template is formatted with the server's value for the type, or, if
        // that is blank, with a built-in value: a decoded constant for "sg" and "9565s" for the
        // others.
        return optNonBlank(json, "a$type") ?: String.format(
            String(EncodeUtils.base64Decode(template)),
            optNonBlank(json, type) ?: if (type == "sg") String(EncodeUtils.base64Decode("NWJlNDA0MzdiNjk1YjgzZQ==")) else "9565s"
        )
    }

    /**
     * 扫描并转换 .mk 格式扩展文件
     */
    fun convertLegacyMkFiles(dir: String) {
        // Collects .mk files directly inside dir, plus every .mk file found recursively in its
        // subdirectories. A listing error keeps whatever was gathered before it.
        val fl = ArrayList<File>()
        try {
            File(dir).listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    fl.addAll(com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(file.path, { it.path.endsWith(".mk") }, true))
                } else if (file.isFile) {
                    if (file.path.endsWith(".mk")) {
                        fl.add(file)
                    }
                }
            }
        } catch (e: Exception) {
        }
        for (file in fl) {
            try {
                var es = FileIOUtils.readFile2String(file)
                var eon = EONObj(es)
                var src = eon.get("源")
                // Files without a "源" entry are left unchanged.
                if (src == null) continue
                var salsa = eon.get("类型") == "列表"
                // For list-type files with "筛选", the text before "+" on each line is a filter
                // word. For example, the line "year+2020" gives "year".
                if (salsa && eon.getEONObj("属性")?.getStr("筛选") != null) {
                    var ss = eon.getEONObj("属性")?.getStr("筛选")
                    val wd = ArrayList<String>()
                    if (ss != null) {
                        for (s in ss.split("\n")) {
                            val b = StringUtils.substringBefore(s, "+") ?: ""
                            if (b.trim().isNotEmpty()) {
                                wd.add(b)
                            }
                        }
                    }
                    if (wd.size > 0 && src is EonE3) {
                        src.value = src.value.trim()
                        // substring(4, length-1) removes the four-character "读源码(" prefix and the
                        // closing parenthesis. Each filter word in the url and post body is then
                        // wrapped, so "?y=year" becomes "?y=#year#".
                        if (src.value.startsWith("读源码(") && src.value.endsWith(")")) {
                            var so = src.value.substring(4, src.value.length - 1)
                            val netItem = NetItem(so)
                            for (w in wd) {
                                netItem.url = netItem.url?.replace(w, "#$w#")
                                netItem.post = netItem.post?.replace(w, "#$w#")
                            }
                            src.value = netItem.toString(true)
                        }
                    }
                }
                val p = eon.getArrayObj("数据") ?: EONArray()
                // The source is inserted at the front of the "数据" array (which is created if
                // absent), then the top-level "源" is cleared and the file is rewritten.
                p.datas.add(0, EonK2V("源", src))
                eon.put("数据", p)
                eon.put("源", null)
                FileIOUtils.writeFileFromString(file, eon.toString())
            } catch (e: Exception) {
                App.log("解析失败$e")
            }
        }
    }

    /**
     * 重新设置网页脚本默认状态。
     */
    fun resetWebScriptPrefs() {
        val wl = AppConfigHelper()
        // The enable flag comes from "web_script" and the install flag from "isInstallWebScript",
        // both defaulting to true; "检测更新" is always set to false.
        wl.setEnable(wl.prefs().getBoolean("web_script", true))
        val isi = wl.prefs().getBoolean("isInstallWebScript", true)
        wl.prefs().putBoolean("install", isi)
        wl.prefs().putBoolean("检测更新", false)
    }

    /**
     * 返回 JSON 中非空白的字符串，否则返回 null。
     */
    fun optNonBlank(json: JSONObject?, name: String): String? {
        // Returns null for a null json, a missing or null key, a blank value, or any exception.
        // The value is returned untrimmed: "  " gives null, while " x " is returned as " x ".
        if (json != null) {
            try {
                if (!json.isNull(name)) {
                    val value = cn.obsavan.apps.utils.AppUtils.getStringOr(json, name, "")!!
                    if (value.trim().isNotEmpty()) return value
                }
            } catch (e: Exception) {
            }
        }
        return null
    }

    fun saveFunction(id: Long, s: String, eon: EONObj) {
        // Function rows are type 1 and use the category row's id as their parent id.
        var sql = E3FunSql(id, s, 1).apply {
            info = eon.getStr("简介") ?: ""
        }
        var gn = eon.getArrayObj("参数")
        if (gn != null) {
            var se = ArrayList<OItem>()
            for (eonItem in gn.datas) {
                if (eonItem is EONArray) {
                    // Only parameter entries with at least two elements are kept, and anything
                    // after the second element is dropped; the list is stored as Gson JSON. pars
                    // is not set when "参数" is absent.
                    if (eonItem.datas.size > 1) {
                        se.add(OItem(eonItem.datas[0].toString(), eonItem.datas[1].toString()))
                    }
                }
            }
            sql.pars = GsonUtils.toJson(se)
        }
        gn = eon.getArrayObj("返回")
        // rt is set only when "返回" has exactly two elements.
        if (gn != null && gn.size() == 2) {
            val o = OItem(gn.datas[0].toString(), gn.datas[1].toString())
            sql.rt = GsonUtils.toJson(o)
        }
        sql.save()
    }

    fun showNewVersionTips(json: JSONObject, isAutoCheck: Boolean) {
        val version = cn.obsavan.apps.utils.AppUtils.getIntOr(json, "version", 0)
        // Automatic checks stay quiet for the version stored under "跳过更新"; user-started checks
        // always show the dialog.
        if (isAutoCheck && version == SetupPrefs.getSetupInt(0, "跳过更新")) {
            return
        }
        val text = cn.obsavan.apps.utils.AppUtils.getStringOr(json, "text", "")!!
        DiaUtils.showThreeButtonDialog("有更新", text.replace("</br>", "\n"), "更新", "取消", "跳过提示") { i ->
            when (i) {
                // Button 0 downloads apkUrl under a name containing the version when that key
                // exists, and otherwise opens infoUrl, which defaults to the app_url string.
                0 -> {
                    if (json.has("apkUrl")) {
                        val url = cn.obsavan.apps.utils.AppUtils.getStringOr(json, "apkUrl", "")!!
                        val name = "mbrowser - ${json.getInt("version")}.apk"
                        WebUtils.download_def(App.getContext(), name, url, "")
                    } else {
                        val info = cn.obsavan.apps.utils.AppUtils.getStringOr(json, "infoUrl", App.getString(R.string.app_url))!!
                        UrlRouter.openLink(info, "", false, false, false, false, 0)
                    }
                }
                // Button 2 stores this version so later automatic checks skip it; button 1 does
                // nothing.
                2 -> {
                    SetupPrefs.putSetupInt(version, "跳过更新")
                }
            }
        }
    }
}

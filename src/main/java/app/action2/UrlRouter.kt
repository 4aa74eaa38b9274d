package app.action2

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.item.ExtendInfo
import cn.obsavan.gecko.是火狐扩展包
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.QmPage
import cn.obsavan.page.VideoPage
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.web.网页搜索通道
import cn.obsavan.page.web.网页搜索通道集
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.browser.core.download.DownloadFiles
import cn.obsavan.toolutils.utils.textAfter
import cn.obsavan.toolutils.utils.textAfterLast
import cn.obsavan.toolutils.utils.textBefore
import cn.obsavan.toolutils.utils.textBetween
import app.files.CommonUtils
import app.files.FileUtils2
import cn.obsavan.page.dia.FvDiaMg
import app.files.UrlUtils
import app.settings.AppSettings
import app.settings.SetupPrefs
import org.eclipse.jetty.util.UrlEncoded
import org.litepal.LitePal
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.Scanner
import java.util.zip.GZIPInputStream
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

/**
 * Routes raw URLs / shell-style actions into concrete Page fragments.
 */
object UrlRouter {
    /**
     * Registry of keys issued by cacheText, each mapped to true. resolveTempText checks it before
     * trusting the memory cache, and cacheText checks it so a new key never reuses an existing
     * one.
     */
    @JvmField
    val tempFiles = HashMap<String, Boolean>()

    /**
     * Same as dispatchUrl with async fixed to false.
     */
    @JvmStatic
    fun openUrl(originLink: String, referLink: String, isbgR: Boolean, rsp: (Any?) -> Unit) =
        dispatchUrl(originLink, referLink, isbgR, false) { rsp(it) }

    /**
     * Builds the page for [originLink] by its scheme (qr/qm/m/so/file/content/http(s)/moz-extension)
     * and hands it to [rsp]; null when the link can't be opened.
     */
    @JvmStatic
    fun dispatchUrl(
        originLink: String,
        referLink: String,
        isbgR: Boolean,
        async: Boolean,
        rsp: (Any?) -> Unit,
    ) {
        // qr: opens the extension editor. The text before '?' becomes the item id, and an empty or
        // non-numeric id becomes 0. Whatever follows "file=" becomes the file to edit; for example
        // "qr:42?file=a.js" gives id 42 and file "a.js".
        if (originLink.startsWith("qr:")) {
            val addr = originLink.textAfter(":") ?: ""
            var tmid = 0L
            var jsfile = ""
            if (addr.contains("?")) {
                tmid = addr.textBefore("?")?.takeIf { it.isNotEmpty() }?.toLongOrNull() ?: 0L
                addr.textAfter("file=")?.let {
                    jsfile = it
                }
            } else {
                if (addr.isNotEmpty()) {
                    tmid = addr.toLongOrNull() ?: 0L
                }
            }
            // itemId is always set, while editFile is added only when a file= part was present.
            val page = ExtendStudio()
            page.arguments = Bundle().apply {
                putLong("itemId", tmid)
            }
            if (jsfile.isNotEmpty()) {
                // arguments was assigned just above, so the non-null assertion holds here.
                page.arguments!!.putString("editFile", jsfile)
            }
            rsp(page)
            return
        }
        if (originLink.startsWith("qm:")) {
            val addr = originLink.textAfter(":") ?: ""
            // The search for '/' starts at index 3, just past "qm:". For "qm:abc/x.html?key=1" the
            // slash is at index 6, so defhost is "abc". A link with no slash gives null and skips
            // straight to the sign-only handling.
            val defhost = originLink.indexOf("/", 3).let {
                if (it > -1) {
                    originLink.substring(3, it)
                } else {
                    null
                }
            }

            // qm:<sign>/<path>?<params>
            if (defhost != null) {
                // If no extension row has this sign, the let block never runs and control falls
                // through to the 32-character and numeric-id handling below.
                LitePal.where("sign=?", defhost).findFirst(KuoZhanSql::class.java)?.let { ksql ->
                    val params = HashMap<String, String>()
                    // Splits the query on '&' and each pair on '='. Pairs with no name are
                    // dropped. Empty values are stored without decoding. A value that fails to
                    // decode keeps its raw form, and a repeated name overwrites the earlier value.
                    val query = originLink.textAfter("?")
                    if (query != null) {
                        for (pair in query.split("&")) {
                            val name = pair.textBefore("=")
                            var value = pair.textAfter("=") ?: ""
                            if (name != null && name.isNotEmpty()) {
                                if (value.isEmpty()) {
                                    params[name] = value
                                    continue
                                }
                                try {
                                    value = URLDecoder.decode(value, "utf-8")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                params[name] = value
                            }
                        }
                    }

                    var dt: EVPageDataItem? = null
                    // pre wins over gzpre. The assignment lambda returns Unit, which is non-null,
                    // so the elvis branch runs only when "pre" is absent.
                    params["pre"]?.let { raw ->
                        dt = EVPageDataItem(ksql.id.toInt(), raw)
                    } ?: params["gzpre"]?.let { enc ->
                        // gzpre: base64 encoded gzip data; kept as is when it can't be inflated
                        var text = enc
                        if (enc.isNotEmpty()) {
                            try {
                                // Inflates the base64-decoded bytes in 256-byte chunks until read
                                // returns -1, then decodes the result as UTF-8. Only IOException
                                // is caught; on that failure text keeps the encoded input.
                                ByteArrayOutputStream().use { output ->
                                    ByteArrayInputStream(com.blankj.utilcode.util.EncodeUtils.base64Decode(enc)).use { input ->
                                        GZIPInputStream(input).use { gzip ->
                                            val buffer = ByteArray(256)
                                            while (true) {
                                                val read = gzip.read(buffer)
                                                if (read < 0) {
                                                    break
                                                }
                                                output.write(buffer, 0, read)
                                            }
                                            text = output.toString(StandardCharsets.UTF_8.name())
                                        }
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        dt = EVPageDataItem(ksql.id.toInt(), text)
                    }
                    // When neither pre nor gzpre is given, dt stays null and no extension info is
                    // attached.
                    dt?.extent = ExtendInfo().also {
                        it.setQmInfo(ksql)
                    }

                    // The page path is the text between the first '/' and '?', or everything after
                    // '/' when there is no query. It is then prefixed with the extension's
                    // directory unless it already starts with it, so "qm:abc/x.html?key=1" becomes
                    // that directory plus "x.html".
                    var path = originLink.textBetween("/", "?") ?: (originLink.textAfter("/") ?: originLink)
                    val hdr = AppData.extendsDirOf(ksql.id)
                    if (!path.startsWith(hdr)) {
                        path = hdr + path
                    }

                    // A missing key parameter is passed on as an empty string.
                    val key = params["key"] ?: ""
                    rsp(QmPage.create(ksql.id, path, dt, key))
                    return
                }
            }

            // qm:<sign>
            if (addr.length == 32) {
                LitePal.where("sign=?", addr).findFirst(KuoZhanSql::class.java)?.let { ksql ->
                    QmPage.openExtend(ksql.id, null) { rsp(it) }
                    return
                }
            }

            // Numeric fallback, parsed the same way as qr:. Without a file= part the extension
            // opens through openExtend's callback; with one, a QmPage is created for that file at
            // once.
            var tmid = 0L
            var jsfile = ""
            if (addr.contains("?")) {
                tmid = addr.textBefore("?")?.takeIf { it.isNotEmpty() }?.toLongOrNull() ?: 0L
                addr.textAfter("file=")?.let {
                    jsfile = it
                }
            } else {
                if (addr.isNotEmpty()) {
                    tmid = addr.toLongOrNull() ?: 0L
                }
            }
            if (jsfile.isEmpty()) {
                QmPage.openExtend(tmid, null) { rsp(it) }
            } else {
                rsp(QmPage.create(tmid, jsfile, null, null))
            }
            return
        }

        // The specific m: prefixes must come before the generic m: branch below, because every one
        // of them also starts with "m:".
        if (originLink.startsWith("m:home")) {
            val p = HomePage()
            p.arguments = Bundle().apply {
                putString("url", originLink)
            }
            rsp(p)
            return
        }

        if (originLink.startsWith("m:video")) {
            // Each parsed entry carries a name in a and a value in v. Zero entries means the link
            // is unusable, so the user gets a toast and the callback gets null.
            val dt = PageFactory.parseParams(originLink)
            if (dt.size == 0) {
                App.toast(App.getString2(R.string.无效地址) + " $originLink")
                rsp(null)
                return
            }

            // A single entry is used as both the title and the video address.
            if (dt.size == 1) {
                rsp(VideoPage.create(dt[0].v, dt[0].v))
                return
            }

            // The address is the "url" entry, or the first entry when there is none. The title is
            // the "name" entry, falling back to the address.
            val vUrl = dt.firstOrNull { it.a == "url" }?.v
                ?: dt[0].v
            val mP = dt.firstOrNull { it.a == "name" }?.v ?: vUrl
            rsp(VideoPage.create(mP, vUrl))
            return
        }

        if (originLink.startsWith("m:webvideo")) {
            val dt = PageFactory.parseParams(originLink)
            if (dt.size == 0) {
                App.toast(App.getString2(R.string.无效地址) + " $originLink")
                rsp(null)
                return
            }

            val vp = if (dt.size == 1) {
                // Same selection as m:video, with the extra false argument passed to
                // VideoPage.create in both cases.
                VideoPage.create(dt[0].v, dt[0].v, false)
            } else {
                val vUrl = dt.firstOrNull { it.a == "url" }?.v
                    ?: dt[0].v
                val mP = dt.firstOrNull { it.a == "name" }?.v ?: vUrl
                VideoPage.create(mP, vUrl, false)
            }
            rsp(vp)
            return
        }

        // Every other m: link opens a LocalPage that receives the whole link under "url".
        if (originLink.startsWith("m:")) {
            val p = LocalPage()
            val bundle = Bundle()
            bundle.putString("url", originLink)
            p.arguments = bundle
            rsp(p)
            return
        }

        // For example "so:3/cats" gives sid 3 and keyword "cats". A non-numeric or missing sid
        // yields null.
        if (originLink.startsWith("so:")) {
            // so:<sid>/<keyword>
            val addr = originLink.textAfter(":")
            val sidStr = addr?.textBefore("/")
            val sid = sidStr?.toLongOrNull()
            if (addr != null && sid != null) {
                val keyword = addr.textAfter("/")
                rsp(MsoPage.newInstance(sid, keyword ?: ""))
            } else {
                rsp(null)
            }
            return
        }

        // The "file" check is case-sensitive, while the http and https checks ignore case. Of the
        // remaining schemes, only moz-extension: produces a page.
        if (!originLink.startsWith("file") && !originLink.startsWith("content://") && !originLink.startsWith(
                "https://",
                true
            ) && !originLink.startsWith("http://", true)
        ) {
            if (originLink.startsWith("moz-extension:", true)) {
                WebPage.create(originLink, referLink, 0, isbgR, async).also {
                    // Reuses the page's arguments bundle when it has one, otherwise attaches a new
                    // one, then marks the page with core 1.
                    val args = it.arguments ?: Bundle().also { bundle -> it.arguments = bundle }
                    args.putInt("core", 1)
                    rsp(it)
                }
                return
            }
            rsp(null)
            return
        }

        rsp(WebPage.create(originLink, referLink, 0, isbgR, async))
    }

    /**
     * Turns a tmp_ key back into its text and returns any other input unchanged. The 36-character
     * test matches "tmp_" plus a 32-character md5. The memory cache is tried first; if it returns
     * null, the file in the temp directory is read, and a failed read returns the key itself.
     */
    @JvmStatic
    fun resolveTempText(cat: String): String {
        // temp keys are "tmp_" followed by a 32-char hash
        if (cat.length == 36) {
            if (tempFiles[cat] != null && tempFiles[cat] == true) {
                com.blankj.utilcode.util.CacheMemoryStaticUtils.get<String>(cat)?.let { return it }
            }
            if (cat.startsWith("tmp_") && File(AppData.tmpDir + cat).isFile) {
                return FileIOUtils.readFile2String(AppData.tmpDir + cat) ?: cat
            }
        }
        return cat
    }
    /**
     * Delegates to openPage on the receiver that App.withWebPage supplies.
     */
    @JvmStatic
    fun openPage(page: Page, show: Boolean, inherit: Boolean) {
        App.withWebPage { openPage(page, show, inherit) }
    }
    @JvmStatic
    fun openInApp(page:String){
        // 0b111100 sets bits 0x4, 0x8, 0x10 and 0x20, so openLink forces nomatch, keepCurrentTab,
        // isbg and clearHistory all to false.
        App.runOnUi { openLink(page, "", false, false, false, false, 0b111100) }
    }
    @JvmStatic
    fun openPageWithFlags(page: Page, show: Boolean, flag: Int) {
        // Bit 2 forces show to false. openDefaultSearch passes 6, which has bit 2 set, so its page
        // does not get show; openSearchEngine passes 4, which leaves runbackgroud as given.
        val it = if ((flag and 2) != 0) false else show
        openPage(page, it, false)
    }
    @JvmStatic
    fun openLink(
        url: String,
        referer: String,
        nomatch: Boolean,
        keepCurrentTab: Boolean,
        isbg:Boolean=false,
        clearHistory: Boolean,
        flags: Int,
    ) {
        // flags: bits 0x4..0x20 reset the matching boolean argument to false
        var nomatch = if ((flags and 0x4) != 0) false else nomatch
        var keepCurrentTab = if ((flags and 0x8) != 0) false else keepCurrentTab
        var isbg = if ((flags and 0x10) != 0) false else isbg
        var clearHistory = if ((flags and 0x20) != 0) false else clearHistory


        val orgLink = url
        // User scripts are checked before any other prefix. When the script handler takes the
        // link, nothing else runs.
        if (ScriptLoader.handleUserScript(orgLink)) {
            return
        }

        // A ':' shortcut is rewritten and re-entered. For example ":set" becomes "dia:set" when
        // the windowed-UI setting is on (the default), or "m:set" otherwise. 0b110000 also clears
        // isbg and clearHistory, while 0b100000 clears only clearHistory.
        if (url.startsWith(":")) {
            if(SetupPrefs.getSetupBoolean("功能界面窗口化",true)){
                openLink("dia$orgLink",referer, nomatch, keepCurrentTab, isbg = false, clearHistory = clearHistory, flags = 0b110000)
            }else{
                openLink("m$orgLink",referer, nomatch, keepCurrentTab, isbg = isbg, clearHistory = clearHistory, flags = 0b100000)
            }

            return
        }

        // Opens the floating player instead of a page, picking entries the same way as m:video:
        // the "url" entry or the first entry, and the "name" entry or the address.
        if (url.startsWith("m:fvideo")) {
            val dt = PageFactory.parseParams(orgLink)
            if (dt.size == 0) {
                App.toast(App.getString2(R.string.无效地址) + " $orgLink")
                return
            }

            if (dt.size == 1) {
                FloatPlayerManager.`openFloatPage$default`(dt[0].v, dt[0].v, null, 4)
                return
            }

            val vUrl = dt.firstOrNull { it.a == "url" }?.v
                ?: dt[0].v
            val mP = dt.firstOrNull { it.a == "name" }?.v ?: vUrl
            FloatPlayerManager.`openFloatPage$default`(vUrl, mP, null, 4)
            return
        }


        // m:so opens nothing. It only calls onPageChanged with the current page of the web page
        // receiver.
        if (url.startsWith("m:so")) {
            App.withWebPage { onPageChanged(currentPage) }
            return
        }

        // When ad-free mode is off, the page opens only inside checkAdFilterPlugin's callback.
        // Either way the link reaches dispatchUrl and lands in its generic m: branch.
        if (url.startsWith("m:set-ad")) {
            if (!AppSettings.noAdMode) {
                ExtendUtils.checkAdFilterPlugin {
                    openUrl(url, referer, isbg) { page ->
                        if (page is Page) openPage(page, nomatch, keepCurrentTab)
                    }
                }
            } else {
                openUrl(url, referer, isbg) { page ->
                    if (page is Page) openPage(page, nomatch, keepCurrentTab)
                }
            }
            return
        }
        if (url.startsWith("dia:")) {
            // PageFactory.openDialog gets the first chance. Otherwise the text after "dia:"
            // becomes the dialog key, and the full link is the fragment tag.
            if (PageFactory.openDialog(url)) return
            val i18nKey = url.substring(4)
            App.withActivity { FvDiaMg.create(i18nKey, "").show(supportFragmentManager, url) }
            return
        }
        if (url.startsWith("mapi:")) {
            try {
                // runInstallCommand catches errors itself; this outer catch also turns any failure
                // into a toast.
                runInstallCommand(orgLink)
            } catch (e: Exception) {
                App.toast(App.getString2(R.string.安装失败) + "\n $e")
            }
            return
        }
        // clearHistory is passed into dispatchUrl's async parameter. Callback results that are not
        // a Page, such as null, open nothing.
        dispatchUrl(url, referer, isbg, clearHistory) { page ->
            if (page is Page) openPage(page, nomatch, keepCurrentTab)
        }
    }
    @JvmStatic
    fun runInstallCommand(orgLink: String){
        // For example "mapi:so/xyz" gives the key "so/xyz", the command "so" and the argument
        // "xyz". A key with no '/' is used whole as the command with an empty argument. Unknown
        // commands and "del-qm" do nothing.
        val key = orgLink.textAfter(":") ?: return
        try {
            when (key.textBefore("/")?:key) {
                "so" -> {
                    ExtendUtils.installSearchEngine(key.textAfter("/") ?: "") { }
                }

                "ad" -> ExtendUtils.installAdRule(key.textAfter("/") ?: "")

                "del-qm" -> {}
                "qm" -> ExtendUtils.installSafely(key.textAfter("/") ?: "", null)

                "js" -> ScriptLoader.loadScript(key.textAfter("/") ?: "")
            }
        } catch (e: Exception) {
            App.toast(App.getString2(R.string.安装失败) + "\n" + e)
        }
    }

    @JvmStatic
    fun openLocalFile(path: String, originTitle: String) {
        // For content URIs the title comes from the caller or from the URI's file name. The
        // lowercased extension decides whether the file is a package (.apk.1, mqz, mkz, mkzs or a
        // Firefox extension).
        if (path.startsWith("content:")) {
            val context = App.instance
            val uri = Uri.parse(path)
            val title = if (originTitle.isBlank()) UrlUtils.getFileNameFromUri(context, uri) ?: "" else originTitle
            val type = UrlUtils.getExtension(title)?.lowercase() ?: ""
            // 按文件名后缀判断是否扩展包
            val is扩展包 = title.endsWith(".apk.1", ignoreCase = true) || type == "mqz"|| type == "mkz"||type=="mkzs" || 是火狐扩展包(title)

            // A package is first copied to a temp file with the right extension. Re-entering
            // openLocalFile with that path then takes the local-file branch. The inner path
            // shadows the parameter.
            if (is扩展包) {
                var inputStream: InputStream? = null
                try {
                    inputStream = context.contentResolver.openInputStream(uri)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (inputStream == null) {
                    App.toast(App.getString2(R.string.找不到文件))
                } else {
                    // "apk.1" is kept as a double extension so the re-entered call still matches
                    // endsWith(".apk.1"). A blank extension is saved as "xpi".
                    val ext =
                        if (title.endsWith(".apk.1", ignoreCase = true)) "apk.1" else if (type.isBlank()) "xpi" else type
                    val path = saveStreamToFile(ext, inputStream)
                    if (path == null) {
                        App.toast(App.getString2(R.string.找不到文件))
                    } else {
                        openLocalFile(path, "")
                    }
                    return
                }
            } else {
                // Content URIs that are not packages go to the download handler instead.
                DownloadFiles.openDownloadedFile(path)
            }
            return
        }
        if (!FileUtils2.fileExists(path)) {
            App.toast(App.getString2(R.string.找不到文件))
            return
        }
        val ext = UrlUtils.getExtension(path)
        App.log("ex", ext, path)

        // Local files are tried in this order: .apk.1, Firefox extension, small mqz, mkz, and
        // finally the system opener.
        if (path.endsWith(".apk.1", ignoreCase = true)) {
            installApkStream(FileInputStream(File(path)))
            return
        }

        if (是火狐扩展包(path, 文件 = File(path))) {
            火狐扩展管理.从文件安装并提示(File(path))
            return
        }

        // 2 * 1024 * 1024 is 2,097,152 bytes. An mqz file of that size or larger skips the text
        // install and falls through to FileUtils2.openFile.
        if (ext == "mqz" && File(path).length() < 2 * 1024 * 1024L) {
            val inputt = FileUtils2.readFileText(path)
            ExtendUtils.installSafely(inputt ?: "", null)
        } else if (ext == "mkz" && File(path).exists()) {
            ExtendUtils.installFromMkz(File(path), true) { }
        } else {
            App.withActivity {
                FileUtils2.openFile(this, path)
            }
        }
    }


    @JvmStatic
    fun cacheUriText(uri: Uri): String? = try {
        val parcelFileDescriptor: ParcelFileDescriptor = App.getContext().contentResolver.openFileDescriptor(uri, "r")!!
        val loadTextFromUri = parcelFileDescriptor.use {
            val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
            val fileReader = FileReader(fileDescriptor)
            val bufferedReader = BufferedReader(fileReader)
            // The "\\A" delimiter matches only at the start of input, so a single next() returns
            // the entire stream.
            Scanner(bufferedReader).useDelimiter("\\A").use { scanner -> scanner.next() }
        }
        cacheText(loadTextFromUri)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun cacheText(text: String): String {
        // The key is an md5 of the text length and nanoTime, re-salted with a random number while
        // tempFiles already holds it. Prefixing "tmp_" gives the 36-character form that
        // resolveTempText expects.
        var to = CommonUtils.md5("v"+text.length + System.nanoTime())
        while (tempFiles.containsKey("tmp_" + to)) {
            to = CommonUtils.md5("66"+text.length + System.nanoTime() + CommonUtils.randomInt(0, 555))
        }
        to = "tmp_" + to
        com.blankj.utilcode.util.CacheMemoryStaticUtils.put(to, text)
        tempFiles[to] = true
        App.runOnNormalThread { File(AppData.tmpDir + to).writeText(text) }
        return to
    }


    @JvmStatic
    fun openSearchEngine(sid: Long, keyword: String, runbackgroud: Boolean) {
        // Keywords longer than five characters that start with an app prefix open as links. For
        // example "m:home" (6 characters) opens, but "m:so" (4) is searched.
        if(keyword.length > 5 && (keyword.startsWith("m:") || keyword.startsWith("dia:") || keyword.startsWith("mapi:")||keyword.startsWith("file:"))){
            openInApp(keyword)
            return
        }
        // sid 0 means the first type-5 extension by position; if there is none, the default engine
        // is used.
        if (sid == 0L) {
            val firstSql = LitePal.where("type=5").order("position asc")
                .findFirst(KuoZhanSql::class.java)
            if (firstSql != null) {
                openSearchEngine(firstSql.id, keyword, runbackgroud)
                return
            }
            openDefaultSearch(keyword)
            return
        }
        var squery: ARR? = null
        try {
            // A missing main.eon makes text null, so the assertion throws and the catch falls back
            // to default search. A file without a "搜索引擎" array returns without opening anything.
            val text = FileIOUtils.readFile2String(AppData.extendsDirOf(sid) + "main.eon")
            val newEon = EON(text!!)
            squery = newEon.getArr("搜索引擎")
            if (squery == null) {
                return
            }
            // A single engine entry is opened directly. Type "轻站" opens a QmPage. Otherwise the
            // URL template gets the keyword, encoded with the charset named by "编码" when one is
            // set, while the POST template gets the raw keyword.
            if (squery.size == 1) {
                val cmd = squery[0]
                if (cmd is EON) {
                    val type = cmd.getStr("类型")
                    val sUrl = cmd.getStr("地址")?: ""
                    var post = ""

                    if (type == "轻站") {
                        openPageWithFlags(QmPage.create(sid, sUrl, null,keyword), runbackgroud,4)
                        return
                    }
                    post = cmd.getStr("POST") ?: ""
                    App.log("编码前", keyword)
                    val bids = cmd.getStr("编码")
                    var nkey = keyword
                    if (bids != null) {
                        nkey = UrlEncoded.encodeString(keyword, bids)
                    }
                    val web = WebPage.create(sUrl.applyKeyword(nkey), "",sid.toInt(), keyword, post.applyKeyword( keyword))
                    openPageWithFlags(web, runbackgroud,4)
                    return
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            openDefaultSearch(keyword)
            return
        }
        // squery is non-null here, since a null array returned above. Channels are listed only
        // when gesture search is on and every entry is a web engine; a listing failure yields an
        // empty list.
        try {
            val arr = if (AppSettings.gestureSearchSwitch) {
                if(网页搜索通道集.均为网页引擎(squery!!)){
                    try {
                        网页搜索通道集.列出(sid, keyword)
                    } catch (e: Throwable) {
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }



            // Exactly one channel does not qualify. Only two or more open the first channel
            // directly, and every other case goes to MsoPage.
            if (arr.size > 1) {
                val arritem = arr[0]
                val web = WebPage.create(arritem.url, "", sid.toInt(),keyword ,arritem.post)
                openPageWithFlags(web, runbackgroud,4)
                return
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            openDefaultSearch(keyword)
            return
        }
        try {
            // Default search runs only when creating or opening the MsoPage throws.
            val throughRoot = MsoPage.newInstance(sid, keyword)
            openPageWithFlags(throughRoot, runbackgroud , 4)
            return
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        openDefaultSearch(keyword)
    }


    @JvmStatic
    fun openDefaultSearch(keyword: String) {

        // The keyword is URL-encoded only when it contains '&', '#' or '%'. For example "a&b"
        // becomes "a%26b", while "a b" is inserted as is.
        var us = AppData.searchEngineUrl.applyKeyword(if (Regex("[&#%]").containsMatchIn(keyword)) URLEncoder.encode(keyword, "utf-8") else keyword)
        val web = WebPage.create(us, "")

        openPageWithFlags(web, false, 6)
    }

    @JvmStatic
    fun String.applyKeyword(keyword: String): String {
        // An empty template is returned unchanged. m:so and url:so templates are replaced by the
        // configured search URL, which is first set to the Baidu URL when empty. Placeholder kinds
        // are tried in order, and only the first kind found is replaced, in every occurrence.
        // "***" is tested before "**" so it is not left with a stray '*'. For example "q=%s" with
        // "cat" gives "q=cat".
        var s = this
        if (s.isEmpty()) return s
        if(s.startsWith("m:so") || s.startsWith("url:so")){
            if(AppData.searchEngineUrl.isNullOrEmpty()){
                 AppData.setSearchEngineUrl(AppData.baiduSearchUrl)
            }
            s = AppData.searchEngineUrl
        }
        if (s.contains("#KEY#")) return s.replace("#KEY#", keyword)
        if (s.contains("%key%")) return s.replace("%key%", keyword)
        if (s.contains("%s")) return s.replace("%s", keyword)
        if (s.contains("%@")) return s.replace("%@", keyword)
        if (s.contains("***")) return s.replace("***", keyword)
        if (s.contains("**")) return s.replace("**", keyword)
        return s
    }

    //---------------------
    // 本地解析部分
    // 本地解析部分
    // 本地解析部分

    @JvmStatic
    fun copyUriToFile(uri: Uri?,filePath: String?): File? {
        // A null uri returns null. Without a target path, the last segment of the URI path (before
        // any '?') is placed in the cache directory. With a target path, an existing file there is
        // deleted first.
        var fp = filePath
        if(uri != null ){
            if(fp == null){
                var fn = uri.path ?: return null
                if(fn.contains("?")){
                    fn = fn.textBefore("?")?: fn
                }
                fp = AppData.cacheDir + fn.textAfterLast("/")
            }else{
                if(File(fp).exists()){
                    FileUtils.delete(fp)
                }
            }
            try{
                val parcelFileDescriptor: ParcelFileDescriptor = App.getContext().contentResolver.openFileDescriptor(uri, "r")!!
                val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
                // The descriptor is closed by use once the write ends. A failed write falls
                // through to null, and any exception also returns null.
                if (parcelFileDescriptor.use { FileIOUtils.writeFileFromIS(File(fp), FileInputStream(fileDescriptor)) { } }) {
                    return File(fp)
                }
            }catch (e:Exception){
                e.printStackTrace()
                return null
            }
        }
        return null
    }
    @JvmStatic
    fun copyUriToDir(uri: Uri?,dir: String?): File?{
        // dir is joined to the file name with no separator, so it must end with one. A null dir
        // leaves fp null, and copyUriToFile then picks a cache-directory path.
        var fp:String? = null
        if(dir != null){
            var boxDir = File(dir)
            if(!boxDir.exists()){
                boxDir.mkdirs()
            }
            var filename = uri?.path?:""
            if(filename.contains("?")){
                filename = filename.textBefore("?")?: filename
            }
            filename = filename.textAfterLast("/") ?: ""
            // A URI with no usable name, or a name already taken, gets "ic_" plus nanoTime. This
            // repeats until the name is unused.
            if(filename.isEmpty()){
                filename = "ic_" + System.nanoTime()
            }
            while (File(dir+filename).exists()){
                filename = "ic_" + System.nanoTime()
            }
            fp = dir + filename
        }
        val file = copyUriToFile(uri,fp)
        file?.let { return it }
        // Every failure from copyUriToFile shows the same message dialog before returning null.
        DialogUtils2.showMessage("读取对应文件失败")
        return null
    }


    @JvmStatic
    fun readUriString(uri: Uri?): String? {
        uri?.let {
            try{
                val parcelFileDescriptor: ParcelFileDescriptor = App.getContext().contentResolver.openFileDescriptor(uri, "r")!!
                val stringBuilder = parcelFileDescriptor.use {
                    val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
                    val fileReader = FileReader(fileDescriptor)
                    val bufferedReader = BufferedReader(fileReader)
                    Scanner(bufferedReader).useDelimiter("\\A").use { scanner -> scanner.next() }
                }
                return stringBuilder.toString()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        return null
    }

    @JvmStatic
    fun queryDisplayName(uri: Uri): String{
        //获取文件名字
        val cursor = App.getContext().contentResolver.query(uri,null,null,null,null)
        var inputt = ""
        if(cursor != null){
            cursor.use {
                if(cursor.moveToFirst()){
                    // "_display_name" is the standard OpenableColumns display-name column. A
                    // missing column or null value leaves the name empty, which triggers the path
                    // fallback.
                    val columnIndex = cursor.getColumnIndex("_display_name")
                    if(columnIndex != -1){
                        inputt = cursor.getString(columnIndex) ?: ""
                    }
                }
            }
        }
        // The fallback uses the last path segment with ':' turned into '_'. For example
        // "/document/primary:a.txt" gives "primary_a.txt".
        if(inputt.isEmpty()){
            var path = uri.path?:""
            try{
                if(path.contains("?")){
                    path = path.substring(0, path.indexOf("?"))
                }
                val idx = path.lastIndexOf("/")
                if(idx != -1){
                    path = path.substring(idx+1)
                }
            }catch (_:Exception){
                return ""
            }
            return path.replace(":", "_")
        }
        return inputt
    }

    @JvmStatic
    fun saveStreamToFile(ext:String,inputStream: InputStream): String?{
        val path = AppData.tmpDir
        var fileName = CommonUtils.md5(ext + System.nanoTime() + CommonUtils.randomInt(5, 56555))
        var putPath = path + fileName + "." + ext
        while (File(putPath).exists()) {
            fileName = CommonUtils.md5(ext + System.nanoTime() + CommonUtils.randomInt(5, 56555))
            putPath = path + fileName + "." + ext
        }
        if (FileIOUtils.writeFileFromIS(putPath, inputStream)) {
            return putPath
        }
        return null
    }


    //<手机部分>
    //<手机部分>
    //<手机部分>

    @JvmStatic
    fun installApkStream(inputStream: InputStream) {
        try {
            // use closes the stream whether or not saving works. The saved .apk is handed to
            // FileUtils2.openFile, and both save and exception failures are reported by toast.
            inputStream.use { stream ->
                val path = saveStreamToFile("apk", stream)
                if (path == null) {
                    App.toast(App.getString2(R.string.安装失败))
                } else {
                    App.withActivity { FileUtils2.openFile(this, path) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            App.toast(App.getString2(R.string.安装失败) + " " + e)
        }
    }



}

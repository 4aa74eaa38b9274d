/*
 * Keeps the bookmark table in step with one XBEL file on a WebDAV server. testConnection probes
 * the server with PROPFIND. downloadFile fetches davUrl plus prefix into a local path, and
 * uploadFile PUTs bytes after creating the parent collection with MKCOL. verifyConnection,
 * downloadFile and uploadFile re-invoke themselves inside App.globalScope when called on the main
 * thread and report through callbacks. exportXbel turns the table, from catalog 0 down, into XBEL
 * text, and importXbel writes such a tree back into rows. sync compares the local export, the
 * remote file and a baseline at config.getTempFilePath() with isSameTree to choose upload, import
 * or merge, and silent uploads and file imports rewrite that baseline.
 */
package app.files

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBeforeLast
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils
import java.io.File
import java.io.Serializable
import java.util.Collections
import java.util.HashMap
import app.text.ErrorLogger
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.jsoup.nodes.Element
import org.litepal.LitePal
import app.settings.WebDavConfig
import webdav.WebDavAuthenticator
import webdav.WebDavClient
import webdavhandler.ResponseHandler
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/**
 * All server details come from config: davUrl and prefix form the URLs, account and password feed
 * each authenticator, and autoSync widens what is exported and what is deleted on import.
 */
class WebDavBookmarkSync(val config: WebDavConfig) {

    /**
     * Empty credentials show a message and skip the callback. On the main thread this only
     * re-invokes itself inside App.globalScope and returns, so the callback arrives later through
     * runOnUiThread, and only when testConnection returns null.
     */
    fun verifyConnection(callback: () -> Unit) {
        if (config.davUrl.isEmpty() || config.account.isEmpty() || config.password.isEmpty()) {
            DialogUtils2.showMessage("请先输入服务器登录信息")
            return
        }
        if (ThreadUtils.isMainThread()) {
            App.globalScope {
                verifyConnection(callback)
            }
            return
        }
        val error = testConnection()
        if (error == null) {
            ThreadUtils.runOnUiThread {
                callback.invoke()
            }
            return
        }
        // A failed check shows its text as a failing toast and the callback is not invoked.
        DialogUtils2.showResultToast(error, false)
    }

    /**
     * Runs synchronously on the caller's thread and returns null when a Depth 0 PROPFIND on davUrl
     * succeeds. It returns the string "失败" on 404 and the exception text for anything thrown,
     * including non-404 errors that ResponseHandler.checkResponse raises according to the comment
     * below.
     */
    fun testConnection(): String? {
        try {
            var client = OkHttpClient()
            client = client.newBuilder()
                    .authenticator(WebDavAuthenticator().apply {
                        username = config.account
                        password = config.password
                    })
                    .build()
            val url = config.davUrl

            val request = Request.Builder()
                    .url(url)
                    .header("Depth", "0")
                    .method("PROPFIND", null)
                    .build()
            // use closes the response on both branches before the result is read.
            val exists = client.newCall(request).execute().use { response ->
                // 404 表示不存在，其余失败状态由 checkResponse 抛出
                if (!response.isSuccessful && response.code == 404) {
                    false
                } else {
                    ResponseHandler.checkResponse(response)
                    true
                }
            }
            if (exists) {
                return null
            } else {
                return "失败"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return e.toString()
        }
    }

    /**
     * Streams the body of davUrl + prefix into path, creating missing parent directories and the
     * file first. The callback gets (0, "") on success and -1 with a message on any failure. When
     * called on the main thread it returns at once and the callback fires from the re-invoked
     * call.
     */
    fun downloadFile(path: String, callback: (Int, String) -> Unit) {
        if (ThreadUtils.isMainThread()) {
            App.globalScope {
                downloadFile(path, callback)
            }
            return
        }
        try {
            val client = WebDavClient()
            client.httpClient = client.httpClient.newBuilder()
                    .authenticator(WebDavAuthenticator().apply {
                        username = config.account
                        password = config.password
                    })
                    .build()
            val url = config.davUrl + config.prefix
            val headers = Collections.emptyMap<String, String>().toHeaders()
            val request = Request.Builder()
                    .url(url)
                    .method("GET", null)
                    .headers(headers)
                    .build()
            val response = client.httpClient.newCall(request).execute()
            ResponseHandler.checkResponse(response)
            val stream = response.body!!.byteStream()
            try {
                val file = File(path)
                val dir = File(file.parent)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // An existing file is reused; a missing file that cannot be created ends with -1
                // before anything is written.
                if (!file.exists() && !file.createNewFile()) {
                    callback.invoke(-1, "无法创建本地文件")
                    return
                }
                FileIOUtils.writeFileFromIS(file, stream, null)
            } catch (e: Exception) {
                e.printStackTrace()
                App.log("webdav 下载云端文件时发生错误 $e")
                callback.invoke(-1, "下载云端文件时发生错误 $e")
                return
            }
            callback.invoke(0, "")
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("webdav 拉取文件发生错误 $e")
            callback.invoke(-1, e.toString())
        }
    }

    /**
     * Makes sure the directory part of prefix, the text before its last slash via
     * substringBeforeLast, exists as a collection, then PUTs to davUrl + prefix. A File goes
     * through putFile and a ByteArray through put with an empty content type. The callback reports
     * (0, "") after that step and (-1, text) on errors.
     */
    fun uploadFile(data: Serializable, callback: (Int, String) -> Unit) {
        if (ThreadUtils.isMainThread()) {
            App.globalScope {
                uploadFile(data, callback)
            }
            return
        }
        try {
            val dir = substringBeforeLast(config.prefix, "/")
            val dirUrl = config.davUrl + dir
            val client = WebDavClient()
            client.httpClient = client.httpClient.newBuilder()
                    .authenticator(WebDavAuthenticator().apply {
                        username = config.account
                        password = config.password
                    })
                    .build()
            // 云端目录不存在时先创建
            if (!client.exists(dirUrl)) {
                val request = Request.Builder()
                        .url(dirUrl)
                        .method("MKCOL", null)
                        .build()
                ResponseHandler.checkResponse(client.httpClient.newCall(request).execute())
            }
            // Checked again after MKCOL: a collection that still does not exist ends with -1 and
            // no PUT is attempted.
            if (!client.exists(dirUrl)) {
                callback.invoke(-1, "无法连接云端，请检测数据填入数据是否可用。")
                return
            }
            if (data is File) {
                val url = config.davUrl + config.prefix
                client.putFile(data, url)
            } else if (data is ByteArray) {
                val url = config.davUrl + config.prefix
                val body = data.toRequestBody("".toMediaTypeOrNull(), 0, data.size)
                client.put(url, body, Headers.Builder().build())
            }
            callback.invoke(0, "")
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("webdav 上存文件时发生错误 $e")
            callback.invoke(-1, e.toString())
        }
    }

    /**
     * Builds a document with the XML declaration and DOCTYPE, then a root xbel element (version
     * 1.0) holding the tree under catalog, and returns it as text via html(). Every caller here
     * passes 0 as the top level.
     */
    fun exportXbel(catalog: Long): String {
        // XML 表头
        val doc = Jsoup.parse("", "", Parser.xmlParser()) ?: return ""
        doc.append("""<?xml version="1.0" encoding="UTF-8"?>
                   <!DOCTYPE xbel PUBLIC "+//IDN python.org//DTD XML Bookmark Exchange Language 1.0//EN//XML"
                   "http://pyxml.sourceforge.net/topics/dtds/xbel.dtd">""")
        // xbel 根节点
        val root = doc.appendElement("xbel").attr("version", "1.0")

        writeXbelChildren(catalog, root)

        return doc.html()
    }

    /**
     * Appends rows of catalog whose hidden is null or 0, in position order. Type 15 rows become
     * folder elements with an id and a title, filled by recursing on the row's id. Type 2 rows
     * become bookmark elements with id, href, icon and title, and so do other rows whose url
     * starts with "qm:" when config.autoSync is on. Any remaining rows are not written.
     */
    fun writeXbelChildren(catalog: Long, parentElement: Element) {
        val list = LitePal.order("position asc").where("catalog=$catalog and ifnull(hidden,0)=0").find(Bookmark::class.java)
        list.forEach {
            if (it.type == 15) {
                // folder
                val folder = parentElement.appendElement("folder").attr("id", it.id.toString())
                folder.appendElement("title").appendText(it.name)
                // 递归子节点
                writeXbelChildren(it.id, folder)
            } else if (it.type == 2 || (config.autoSync && it.url.startsWith("qm:"))) {
                // bookmark
                val b = parentElement.appendElement("bookmark").attr("id", it.id.toString())
                        .attr("href", it.url)
                        .attr("icon", it.img)
                b.appendElement("title").append(it.name)
            }
        }
    }


    /**
     * 将自有书签和网盘书签 同步
     */
     fun sync(){

        // Three trees drive the merge: localTree is the local tree now, baseTree the copy saved after the
        // last successful sync, remoteTree the remote file. Each stays null when its text is missing or
        // unreadable.
        val localTree: Element? = try {
            Jsoup.parse(exportXbel(0), "", Parser.xmlParser())?.selectFirst("xbel")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val baseTree: Element? = try {
            val file = File(config.getTempFilePath())
            if (file.exists()) {
                Jsoup.parse(FileIOUtils.readFile2String(file, null), "", Parser.xmlParser())?.selectFirst("xbel")
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        var remoteTree: Element? = null
        var path = ""
         var status = false
        // This block needs a worker thread. testConnection runs the request in place, and
        // downloadFile only fills remoteTree before returning when it is not on the main thread;
        // otherwise remoteTree stays null and the local tree is uploaded.
        try {
            // status records whether the server answered; when it is false nothing below runs and
            // the failure is only logged.
            status = testConnection() == null
            if (status) {
                path = AppData.newTempFilePath(null)
                downloadFile(path){ code, msg ->
                    if (code == 0) {
                        val remoteText = FileIOUtils.readFile2String(File(path), null)
                        // An unparseable remote file leaves remoteTree null, which the decision
                        // below handles like a missing file by uploading the local tree over it.
                        remoteTree = Jsoup.parse(remoteText, "", Parser.xmlParser())?.selectFirst("xbel") ?: return@downloadFile
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (status) {
            if (remoteTree == null) { // 网盘没有文件
                uploadBookmarks(false)
                return
            }
            // Without a baseline, additions cannot be told from deletions. The remote tree is
            // therefore merged with autoSync true, which adds and repositions rows but deletes
            // none, and the merged result is uploaded.
            if (baseTree == null) { // 本地没有文件
                importXbel(0, remoteTree!!, true)
                uploadBookmarks(false)
                return
            }
            // isSameTree compares order, tag names, hrefs and titles only, so a change to an icon
            // or id alone counts as equal here.
            if (isSameTree(localTree!!, remoteTree!!)) { // 本地与网盘一致，只需更新上次的记录
                if (!isSameTree(localTree, baseTree)) {
                    FileIOUtils.writeFileFromString(config.getTempFilePath(), exportXbel(0))
                }
                return
            }

            // Example: a bookmark added locally since the last sync makes localUnchanged false
            // while remoteUnchanged stays true, which leads to a plain upload.
            val localUnchanged = isSameTree(localTree, baseTree)
            val remoteUnchanged = isSameTree(remoteTree!!, baseTree)
            if (!localUnchanged && remoteUnchanged) { // 本地跟远程不同，但是远程跟上次 一样
                uploadBookmarks(false)
                return
            }

            if (localUnchanged && !remoteUnchanged) { // 相对于上次 本地没有变动，只是网盘 变动了 覆盖本地
                // importFromFile imports with autoSync false, so rows absent from the downloaded
                // file can be deleted, and the remote text becomes the new baseline.
                importFromFile(File(path))
                return
            }
            // 到这两个都变动了，网盘 + 本地 都要 并集
            importXbel(0, remoteTree!!, true)
            // Reaching here means both sides changed relative to baseTree. The union import above
            // deletes no local rows, and this upload pushes the merged tree and resets the
            // baseline.
            uploadBookmarks(false)
        } else {
            ErrorLogger.log("无法链接远程服务器")
        }
    }

    /**
     * 将本地的书签上传
     */
    fun uploadBookmarks(toast: Boolean) {
        // On a successful silent upload, the text that was sent becomes the baseline (baseTree) for the
        // next sync. The toast path never updates the baseline.
        val xmlTxt = exportXbel(0)
        // xmlTxt is captured before the upload, so the baseline saved on success is exactly the
        // text that was sent.
        uploadFile(xmlTxt.toByteArray()) { code, msg ->
            if (toast) {
                DialogUtils2.showResultToast(msg, code == 0)
            } else if (code == 0) {
                FileIOUtils.writeFileFromString(config.getTempFilePath(), xmlTxt)
            }
        }
    }

    /**
     * 从文件导入书签
     */
    fun importFromFile(file: File) {
        // Applies the file's tree to the local rows, letting importXbel remove rows missing from
        // it. The file's own text, not a fresh export, is then saved as the baseline. A file
        // without an xbel element changes nothing.
        val txt = FileIOUtils.readFile2String(file, null)
        val doc = Jsoup.parse(txt, "", Parser.xmlParser())?.selectFirst("xbel") ?: return
        importXbel(0, doc, false)
        FileIOUtils.writeFileFromString(config.getTempFilePath(), txt)
    }

    /**
     * 导入
     */
    fun importXbel(catalog: Int, xbel: Element, autoSync: Boolean) {
        // Matches folders by name and bookmarks by name plus url within catalog, creating rows
        // that are missing. importedIds collects every row matched or created, so the pass at the
        // end can find existing rows that the tree no longer holds.
        val importedIds = HashMap<Long, Int>()
        // idx counts every child, title elements included, so in a folder whose first child is its
        // title the first entry gets position 2.
        var idx = 0
        xbel.children().forEach { it ->
            idx++
            var bk: Bookmark? = null
            val type = it.tagName()
            if (type != null && !type.trim().equals("title", true)) {

                val title = it.selectFirst("title")?.text() ?: return@forEach
                var icon = it.attr("icon")
                // The XML parser keeps attribute case, so the upper-case spelling is tried when
                // the lower-case one is empty.
                if (icon.isNullOrEmpty()) {
                    icon = it.attr("ICON")
                }
                if (type.trim().equals("folder", true)) {
                    var query = LitePal.where("catalog=$catalog and type=15 and name=?", title).findFirst(Bookmark::class.java)
                    if (query == null) {
                        query = Bookmark().apply {
                            this.type = 15
                            this.catalog = catalog
                            this.name = title
                            this.img = icon ?: ""
                            this.save()
                        }
                    }
                    // The folder's children are imported with the same autoSync flag before the
                    // folder's own position is set, so the deletion rules apply the same way at
                    // every level.
                    importXbel(query!!.id.toInt(), it, autoSync)
                    bk = query
                } else if (type.trim().equals("bookmark", true)) {
                    var href = it.attr("href")
                    if (href == null) {
                        href = it.attr("HREF")
                    }
                    if (icon.isNullOrEmpty()) {
                        val host = substringBefore(substringAfter(href, "://"), "/")
                        if (host != null) {
                            val ico = host + "/favicon.ico"
                            icon = if (href.startsWith("https")) {
                                "https://$ico"
                            } else {
                                "http://$ico"
                            }
                        }
                    }

                    var query = LitePal.where("name=? and url=? and catalog=$catalog", title, href).findFirst(Bookmark::class.java)
                    if (query == null) {
                        query = Bookmark().apply {
                            this.url = href
                            this.name = title
                            this.catalog = catalog
                            this.type = 2
                            this.img = icon ?: ""
                            this.save()
                        }
                    }
                    bk = query
                }
                if (bk != null) {
                    // Position follows the element's index, so reordering in the file reorders
                    // rows on import.
                    bk!!.position = idx
                    bk!!.save()
                    importedIds[bk!!.id] = bk!!.type

                }
            }
        }

        // 删除本地没有
        for (b in LitePal.where("catalog=$catalog").find(Bookmark::class.java)) {
            // Setting ignore to true leads to the delete below. With autoSync true nothing is
            // deleted. With autoSync false and config.autoSync on, every unmatched row is deleted,
            // folders included. With both off, unmatched folders go only once clearCatalog has
            // emptied them, type 5 rows and qm: urls stay, and other rows are deleted.
            var ignore = false
            if (!importedIds.containsKey(b.id)) {
                ignore = !autoSync
                if (!autoSync && !this.config.autoSync) {
                    if (b.type == 15) {
                        ignore = clearCatalog(b.id)
                    } else if (b.type == 5 || b.url.startsWith("qm:", true)) {
                        ignore = false
                    } else {
                        ignore = true
                    }
                }
            }

            if (ignore) b.delete()
        }
    }


    companion object{

       @JvmStatic
       fun isSameTree(node1: Element, node2: Element): Boolean {
            // Compares children pairwise in order, so child counts must match first; 3 children
            // against 2 returns false at once. Tag names match ignoring case. Bookmarks also need
            // equal href and title, title elements need equal text, and folders recurse. Icons and
            // ids are never compared, and other tags match on name alone.
            if(node1.childrenSize() == node2.childrenSize()){
                for (i in 0 until node1.childrenSize()) {
                    val a = node1.child(i)
                    val b = node2.child(i)
                    if (!a.tagName().equals(b.tagName(),true))return false
                    if (a.tagName().trim() == "bookmark") {
                        if (!a.attr("href").equals(b.attr("href"),true)) return false
                        if (!a.selectFirst("title")!!.text().equals(b.selectFirst("title")!!.text(), true)) return false
                    } else if (a.tagName().trim() == "title") {
                        if (!a.text().trim().equals(b.text(),true)) return false
                    } else if (a.tagName().trim().equals("folder",true)) {
                        if (!isSameTree(a, b)) return false
                    }
                }
                return true
            }
            return false
        }


        @JvmStatic
        fun clearCatalog(catalog: Long): Boolean {
            // Deletes rows under catalog depth first, keeping type 5 rows and qm: urls, and
            // deletes a subfolder only when its own call left it empty. Example: a folder holding
            // one plain link and one qm: link loses the link and keeps the qm: row, so the call
            // returns false and the caller keeps that folder.
            for (bookmark in LitePal.where("catalog=$catalog").find(Bookmark::class.java)) {
                if (bookmark.type == 15) {
                    if (clearCatalog(bookmark.id)) {
                        bookmark.delete()
                    }
                } else if (bookmark.type != 5 && !bookmark.url.startsWith("qm:", true)) {
                    bookmark.delete()
                }
            }
            return LitePal.where("catalog=$catalog").count(Bookmark::class.java) == 0
        }
    }


}

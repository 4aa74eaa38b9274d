/*
 * Keeps the bookmark table, stored through LitePal as rows that point to their parent by catalog
 * id, in step with an XBEL file on the WebDAV server described by rule. exportXbel turns the table
 * into an XBEL tree, post uploads it, getFile downloads the remote copy, and importBookmarks
 * writes a tree back into the table. syncBookmarkXbel compares three trees: the current table, the
 * remote file, and a local snapshot saved after each successful upload or import. The network
 * calls block, so getFile, post and checkLogin move themselves off the main thread.
 * syncBookmarkXbel must already run off it, so that getFile's callback sets its result before that
 * result is read.
 */
package cn.obsavan.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.WebDavRule
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.utils.StringUtils

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils

import java.io.File
import java.io.IOException
import java.util.Collections

import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.litepal.LitePal

import webdav.WebDavAuthenticator
import webdav.WebDavClient
import webdavhandler.ResponseHandler
import app.files.CommonUtils

class WebDAVFactory(val rule: WebDavRule){
    companion object{
        /**
         * Recursively deletes every row in catalog except type 5 rows and URLs starting with "qm:"
         * in any case. A type 15 child folder is deleted only when its own pruning leaves it
         * empty. For example, a folder holding one type 2 row and one type 5 row loses the type 2
         * row, keeps one row, and so returns false and stays.
         */
        fun pruneCatalog(catalog: Long):Boolean{
            LitePal.where("catalog=$catalog").find(Bookmark::class.java).forEach {
                if (it.type==15){
                    if (pruneCatalog(it.id)){
                        it.delete()
                    }
                }else{
                    if (it.type!=5 && !it.url.startsWith("qm:",true)){
                        it.delete()
                    }
                }
            }

            // True only when nothing in this catalog survived, which tells the caller it may
            // delete the catalog's own row.
            return LitePal.where("catalog=$catalog").count(Bookmark::class.java) == 0
        }

        /**
         * Compares two XBEL subtrees child by child in order, so the same bookmarks in a different
         * order count as different. Tag names, hrefs and title texts are compared ignoring case,
         * folders are compared recursively, and attributes such as id and icon are not compared.
         */
        fun isSameTree(a:Element,b:Element): Boolean {
            if (a.childrenSize() != b.childrenSize()){
                return false
            }
            for (i in 0 until a.childrenSize()){
                val c = a.child(i)
                val d = b.child(i)
                if (!c.tagName().equals(d.tagName(),true)){
                    return false
                }
                when {
                    c.tagName().trim() == "bookmark" -> {
                        if (!c.attr("href").equals(d.attr("href"),true)){
                            return false
                        }
                        if (!c.selectFirst("title")?.text().equals(d.selectFirst("title")?.text(),true)){
                            return false
                        }
                    }
                    c.tagName().trim() == "title" -> {
                        if (!c.text().trim().equals(d.text(),true)){
                            return false
                        }
                    }
                    c.tagName().trim().equals("folder", true) -> {
                        if (!isSameTree(c,d)){
                            return false
                        }
                    }
                }
            }
            return true
        }

        /**
         * Deletes every row under catalog, whatever its type, depth first. The caller deletes the
         * catalog's own row afterwards.
         */
        private fun deleteCatalog(catalog: Long){
            LitePal.where("catalog=?", catalog.toString()).find(Bookmark::class.java).forEach {
                if (it.type==15){
                    deleteCatalog(it.id)
                }
                it.delete()
            }
        }
    }

    /**
     * Returns early with a toast when any login field is empty. Otherwise it runs the PROPFIND
     * check on a worker thread, then runs listener on the UI thread only if the check returned no
     * error.
     */
    fun checkLogin(listener: () -> Unit){
        if (rule.serverUrl.isEmpty() || rule.userName.isEmpty() || rule.userPass.isEmpty()){
            DiaUtils.showToast("请先输入服务器登录信息")
            return
        }

        // checkConnection does blocking network I/O, so a call made on the main thread is re-run
        // on a normal thread and the current call returns.
        if (ThreadUtils.isMainThread()){
            App.runOnNormalThread{
                checkLogin(listener)
            }

            return
        }

        val err = checkConnection()
        if (err==null){
            ThreadUtils.runOnUiThread { listener() }
        }else{
            DiaUtils.showResultToast(err, false)
        }

    }

    fun exportXbel(catalog:Long):String{
        val doc = Jsoup.parse("", "", Parser.xmlParser())
        // The XML declaration and DOCTYPE are appended as text ahead of the xbel root, so they
        // appear first in the serialized output.
        doc.append(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "                   <!DOCTYPE xbel PUBLIC \"+//IDN python.org//DTD XML Bookmark Exchange Language 1.0//EN//XML\"\n" +
                    "                   \"http://pyxml.sourceforge.net/topics/dtds/xbel.dtd\">")

        val el = doc.appendElement("xbel").attr("version","1.0")
        appendBookmarks(catalog,el)

        return doc.html()
    }

    /**
     * Writes the rows of catalog into el in ascending position order. Type 15 becomes a folder
     * with a title and recursive contents. Type 2 becomes a bookmark, and so does a "qm:" URL when
     * rule.lightSite is set. Every other row is left out of the export.
     */
    fun appendBookmarks(catalog: Long, el: Element){
        LitePal.order("position asc").where("catalog=$catalog").find(Bookmark::class.java).forEach {
            when {
                it.type == 15 -> {
                    val el2=el.appendElement("folder").attr("id",it.id.toString())
                    el2.appendElement("title").appendText(it.name)
                    appendBookmarks(it.id,el2)
                }
                it.type == 2 || (rule.lightSite && it.url.startsWith("qm:")) -> {
                    el.appendElement("bookmark").attr("id",it.id.toString())
                        .attr("href", it.url)
                        .attr("icon",it.img)
                        .appendElement("title")
                        .append(it.name)
                }
            }
        }
    }

    /**
     * Downloads serverUrl + backupPath into download2Path and reports the outcome through
     * callback, which runs on the worker thread. Code 0 means the file was saved, 5 means the
     * server answered but has no backup, 404 means the server itself answered 404, and -1 means
     * any other error.
     */
    fun getFile(download2Path:String,callback:(Int, String) -> Unit){
        if (CommonUtils.isMainThread()){
            App.runOnNormalThread {
                getFile(download2Path,callback)
            }
            return
        }

        try {
            val okhttp = OkHttpClient.Builder().build()
                .newBuilder()

            val sardine = okhttp.authenticator(WebDavAuthenticator().apply {
                username=rule.userName
                password=rule.userPass
            }).build()
            val url = rule.serverUrl + rule.backupPath
            val header = Collections.emptyMap<String, String>().toHeaders()

            val request = Request.Builder()
                .url(url).method("GET", null)
                .headers(header)
                .build()

            val response = sardine.newCall(request).execute()
            // A 404 is not treated as an error here, because it is checked below to tell a missing
            // file from a missing server.
            if (response.code != 404) {
                try {
                    ResponseHandler.checkResponse(response)
                } catch (e: Exception) {
                    response.close()
                    throw e
                }
            }

            val stream = if (response.code == 404) {
                response.close()
                null
            } else {
                response.body!!.byteStream()
            }
            if (stream!=null){
                try {
                    val file = File(download2Path)

                    val parentFile = File(file.getParent())
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    } else {
                        parentFile.isDirectory()
                    }
                    // If an existing file is found, it is overwritten by the write below. A new
                    // file is created only when none exists.
                    if (!file.exists() && !file.createNewFile()){
                        callback(-1,"无法创建本地文件")
                        return
                    }
                    FileIOUtils.writeFileFromIS(file, stream, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.log("webdav 下载云端文件时发生错误 $e")
                    callback(-1,"下载云端文件时发生错误 $e")
                    return
                }
            }else{
                // After the backup GET returned 404, a Depth 0 PROPFIND on the server root decides
                // which callback code to send.
                val baseUrl = rule.serverUrl
                val request1 = Request.Builder()
                    .url(baseUrl).header("Depth", "0").method("PROPFIND",null).build()

                val response2 = sardine.newCall(request1).execute()
                // only a failed 404 answer means the server is unreachable
                val isUp = response2.use {
                    if (!response2.isSuccessful && response2.code == 404) {
                        false
                    } else {
                        ResponseHandler.checkResponse(response2)
                        true
                    }
                }

                if (!isUp){
                    callback(404,"无法登入服务器")
                } else {
                    callback(5,"云端无备份文件")
                }

                return
            }

            callback(0,"")
        }catch (e:Exception){
            e.printStackTrace()
            App.log("webdav 拉取文件发生错误 $e")
            callback(-1,e.toString())
        }
    }

    /**
     * Returns null when a Depth 0 PROPFIND on serverUrl succeeds. Otherwise it returns an error
     * text: a fixed message for a 404, or the toString of any exception, including one raised by
     * ResponseHandler.checkResponse.
     */
    fun checkConnection():String? {
        try {
            val okhttp = OkHttpClient.Builder().build()
                .newBuilder()
            val sardine = okhttp.authenticator(WebDavAuthenticator().apply {
                username=rule.userName
                password=rule.userPass
            }).build()
            val baseUrl = rule.serverUrl
            val request = Request.Builder()
                .url(baseUrl).header("Depth", "0").method("PROPFIND",null).build()

            val response = sardine.newCall(request).execute()
            val isUp = response.use {
                if (!response.isSuccessful && response.code == 404) {
                    false
                } else {
                    ResponseHandler.checkResponse(response)
                    true
                }
            }

            if (!isUp)return "失败"
        }catch (e:Exception){
            e.printStackTrace()
            return e.toString()
        }
        return null
    }

    /**
     * Uploads content to serverUrl + backupPath. It first creates the parent collection with MKCOL
     * when that collection is missing, then checks that it exists before uploading. A File is sent
     * with putFile and a ByteArray with put.
     */
    fun post(content : Any?,callback:(Int, String) -> Unit){
        if (CommonUtils.isMainThread()){
            App.runOnNormalThread {
                post(content,callback)
            }
            return
        }

        try {
            // The parent collection is backupPath up to its last slash. For example,
            // "/dav/app/bm.xml" gives "/dav/app".
            val remoteName = StringUtils.substringBeforeLast(rule.backupPath, "/")
            val url = rule.serverUrl + remoteName
            val sardine = WebDavClient()
            sardine.httpClient = sardine.httpClient.newBuilder().authenticator(WebDavAuthenticator().apply {
                username=rule.userName
                password=rule.userPass
            }).build()
            if (!sardine.exists(url)) {
                sardine.httpClient.newCall(Request.Builder()
                    .url(url)
                    .method("MKCOL",null)
                    .build()
                ).execute().use {
                    ResponseHandler.checkResponse(it)
                }
            }
            // This second check catches a MKCOL that did not leave a usable collection behind.
            if (!sardine.exists(url)){
                callback(-1,"无法连接云端，请检测数据填入数据是否可用。")
                return
            }
            if (content is File){
                val url2 = rule.serverUrl + rule.backupPath
                sardine.putFile(content,url2)
            }else if (content is ByteArray){
                val url2 = rule.serverUrl + rule.backupPath
                sardine.put(url2, content.toRequestBody("".toMediaTypeOrNull()), Headers.Builder().build())
            }

            callback(0,"")
        }catch (e:Exception){
            e.printStackTrace()
            App.log("webdav 上存文件时发生错误 $e")
            callback(-1,e.toString())
        }
    }

    /**
     * Uploads the whole tree from catalog 0. Only on success is the same XML saved as the local
     * snapshot that syncBookmarkXbel compares against. Toasts are shown only when isTips is true.
     */
    fun postWebBookmark(isTips:Boolean){
        val xml = exportXbel(0)
        post(xml.toByteArray()){ code, error ->
            if (code==0){
                FileIOUtils.writeFileFromString(rule.localXbelPath(),xml)
                if (isTips){
                    DiaUtils.showResultToast(null,true)
                }
            }else{
                if (isTips){
                    DiaUtils.showResultToast(error, false)
                }
            }
        }
    }

    /**
     * Merges the children of root into catalog and records each matched or created row in ids.
     * Rows in catalog that were not recorded are then handled by the removal pass below. An
     * element without a title is skipped, so it is never recorded.
     */
    fun importBookmarks(catalog: Int,root:Element,isRemoveMissing: Boolean){
        val ids = HashMap<Long,Int>()
        // Positions are 1-based in document order, because pos is incremented before any element
        // uses it.
        var pos = 0
        root.children().forEach { el->
            pos++
            val tag = el.tagName()?.trim()
            when{
                tag.equals("bookmark", true) ->{
                    val title = el.selectFirst("title")?.text()?:return@forEach
                    var href = el.attr("href").ifEmpty { el.attr("HREF") }
                    var icon = el.attr("icon").ifEmpty { el.attr("ICON") }

                    if (icon.isEmpty()){
                        val host = StringUtils.substringBefore(StringUtils.substringAfter(href,"://"),"/")
                        host?.let {
                            val url = "$host/favicon.ico"
                            icon = if (href.startsWith("https")){
                                "https://$url"
                            }else{
                                "http://$url"
                            }
                        }
                    }

                    // An existing row is reused when name, url and catalog all match. Two
                    // identical bookmarks in the same catalog therefore share one row, and it
                    // keeps the later position.
                    var bookmark : Bookmark?
                    LitePal.where("name=? and url=? and catalog=$catalog",title,href)
                        .findFirst(Bookmark::class.java).also {
                            bookmark = it
                        }

                    if (bookmark==null){
                        bookmark = Bookmark().also {
                            it.url=href
                            it.name=title
                            it.catalog=catalog
                            it.type=2
                            it.img=icon?:""
                            it.save()
                        }
                    }
                    bookmark
                }
                tag.equals("folder", true) ->{
                    val title = el.selectFirst("title")?.text()?:return@forEach
                    var icon = el.attr("icon")?:el.attr("ICON")

                    var bookmark : Bookmark

                    // Folders are matched by name alone within catalog, so XML folders with the
                    // same title merge into one row.
                    LitePal.where("catalog=$catalog and type=15 and name=?",title)
                        .findFirst(Bookmark::class.java).also {
                            if (it==null){
                                bookmark = Bookmark().also {
                                    it.type=15
                                    it.catalog=catalog
                                    it.name=title
                                    it.img= icon?:""
                                    it.save()
                                }
                            }else{
                                bookmark = it
                            }
                        }

                    // The recursion uses the folder's row id as the child catalog.
                    importBookmarks(bookmark.id.toInt(),el,isRemoveMissing)

                    bookmark
                }
                else -> {
                    null
                }
            }?.apply {
                // Stores the element's position on the row and records its id, so the removal pass
                // below keeps it.
                position = pos
                save()
                ids[id]=type
            }
        }

        // Removal pass. When isRemoveMissing is true, unrecorded rows are kept. When it is false,
        // they are deleted; without lightSite, a folder is deleted only if pruneCatalog empties
        // it, and type 5 and "qm:" rows are kept.
        LitePal.where("catalog=$catalog").find(Bookmark::class.java).forEach {
            if (!ids.containsKey(it.id)){
                var isD = !isRemoveMissing
                if (isD && !rule.lightSite){
                    isD = if (it.type==15){
                        pruneCatalog(it.id)
                    }else{
                        !(it.type==5 || it.url.startsWith("qm:",true))
                    }
                }

                if (isD){
                    if (it.type==15){
                        deleteCatalog(it.id)
                    }
                    it.delete()
                }
            }
        }
    }

    /**
     * Replaces the table's view with the file: the import passes false, so local rows absent from
     * the file are removed. The file is then saved as the new local snapshot. A file without an
     * xbel root changes nothing.
     */
    fun importXbelFile(file: File){
        val xml = FileIOUtils.readFile2String(file,null)

        val root = Jsoup.parse(xml, "", Parser.xmlParser())?.selectFirst("xbel")?:return

        importBookmarks(0,root,false)

        FileIOUtils.writeFileFromString(rule.localXbelPath(),xml)
    }

    /**
     * Three-way sync between local (exported from the table), last (the saved snapshot) and remote
     * (the downloaded file). A parse failure on local or last just leaves that side null.
     */
    @Throws(IOException::class)
    fun syncBookmarkXbel(){
        val local = try {
            Jsoup.parse(exportXbel(0), "", Parser.xmlParser())?.selectFirst("xbel")
        }catch (e:Exception){
            e.printStackTrace()
            null
        }

        val last = try {
            val f = File(rule.localXbelPath())
            if (f.exists()){
                val xml = FileIOUtils.readFile2String(f,null)

                Jsoup.parse(xml, "", Parser.xmlParser())?.selectFirst("xbel")
            }else{
                null
            }
        } catch (e:Exception){
            e.printStackTrace()
            null
        }

        var remote : Element? = null
        var path=""
        var isLinked = false
        var fetchErr: String? = null
        try {
            isLinked = checkConnection()==null
            if (isLinked){
                path=AppData.newTempFilePath(null)
                // getFile sets remote or fetchErr from inside its callback. Code 5, no remote
                // backup, sets neither, and sync then uploads.
                getFile(path){ code, err ->
                    if (code==0){
                        val xml = FileIOUtils.readFile2String(path)
                        remote = Jsoup.parse(xml, "", Parser.xmlParser())?.selectFirst("xbel")
                    }else if (code!=5){
                        fetchErr = err
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        // A failed connection check or download aborts. A missing backup or parse error just leaves remote null.
        if (!isLinked){
            throw IOException("无法链接远程服务器")
        }
        if (fetchErr!=null){
            throw IOException(fetchErr)
        }

        // 0: merge remote into local and upload, 1: upload local, 2: import remote file
        var syncMode = 0

        // With no remote file, uploading local is the only choice.
        if (remote==null){
            syncMode=1
        }else{
            // Without a snapshot there is no way to tell which side changed, so the default merge
            // mode stays.
            if (last==null){
                syncMode=0
            }else{
                // When local and remote already match, nothing is uploaded or imported. The only
                // action is writing a fresh export when local has moved away from the snapshot.
                if (isSameTree(local!!,remote!!)){
                    if (!isSameTree(local,last)){
                        FileIOUtils.writeFileFromString(rule.xbelPath,exportXbel(0))
                    }
                    return
                }

                // For example, if local changed but remote still equals last, mode 1 uploads
                // local. If only remote changed, mode 2 imports it. If both changed, mode 0 stays.
                val localUnchanged = isSameTree(local,last)
                val remoteUnchanged = isSameTree(remote!!,last)

                if (!localUnchanged && remoteUnchanged){
                    syncMode=1
                }else if (localUnchanged && !remoteUnchanged){
                    syncMode=2
                }
            }
        }

        when(syncMode){
            0->{
                // Passing true keeps local rows that are missing from remote, so the upload that
                // follows sends the union.
                importBookmarks(0,remote!!,true)
                postWebBookmark(false)
            }
            1->{
                postWebBookmark(false)
            }
            2->{
                importXbelFile(File(path))
            }
        }
    }
}

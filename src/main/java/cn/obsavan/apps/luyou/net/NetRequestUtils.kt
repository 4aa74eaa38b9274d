/*
 * Builds and runs HTTP requests for network items using two engines, Jsoup and OkHttp.
 * buildRequest turns a NetItem into a RecordData: label holds the URL, identityIndex the headers,
 * attributes the POST fields, summary the request encoding and detail the response charset.
 * requestByMode, requestByJsoup, requestByOkHttp and downloadToFile then consume that record. The
 * callback-based request methods move themselves to a background thread when called on the main
 * thread, and they report only through their callbacks. fetchHtml adds a cache layer over a plain
 * OkHttp GET, while parseScriptRedirect and resolveUserAgent help with short redirect pages and UA
 * flags.
 */
package cn.obsavan.apps.luyou.net

import app.files.CommonUtils
import app.files.HttpClients
import app.files.UrlEncoder
import app.files.UrlUtils
import app.lambda.RecordData
import app.ui.SwitchCallback
import app.util.TextUtils2
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.ActionCallback
import cn.obsavan.apps.utils.NetCache
import cn.obsavan.extend.item.NetItem
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBetween
import cn.obsavan.toolutils.utils.textBetween
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.browser.core.download.DownloadTaskFactory
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.JianLei
import com.blankj.utilcode.util.FileIOUtils
import functions.ValueCallback2
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.litepal.LitePal

object NetRequestUtils {
    /**
     * Any nonzero mode checks the cache first and returns a hit directly. On a miss it recurses
     * with mode 0 to fetch over the network, and stores a non-null result under the original mode
     * before returning it. Mode 0 always goes to the network and returns null if the call throws.
     */
    fun fetchHtml(mode: Int, url:String):String? {
        if(mode != 0) {
            val cache = NetCache().readCache(url)
            if(cache != null)
                return cache
            val html = fetchHtml(0,url)
            if(html != null) {
                NetCache().writeCache(mode,url,html)
                return html
            }
            return null
        } else {
            // Uses the WebView core UA rather than a per-item UA, and sends no cookies or other
            // headers besides Accept.
            val ua = AppData.webViewCoreUa
            try {
                val okRequest = Request.Builder()
                okRequest.url(url)
                okRequest.addHeader("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                okRequest.addHeader("User-Agent",ua)
                val okClient = HttpClients.getDefaultClient(3,false)
                val rc = okClient.newCall(okRequest.build()).execute()
                // body!! throws on a missing body, and the catch turns that into null. The status
                // code is not checked, so the body of any response is returned.
                val oks = rc.body!!.string()

                return oks
            } catch (ok: Exception) {
                ok.printStackTrace()
            }

            return null
        }
    }
    /**
     * Plain Jsoup GET with a 10 second timeout. ignoreContentType lets non-HTML responses through,
     * but the result is the parsed document serialized again rather than the raw text. Any
     * exception yields null.
     */
    fun fetchDocumentHtml(url: String):String? {
        try {
            val connect = Jsoup.connect(url).timeout(10*1000)
            connect.header("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
            connect.userAgent(AppData.webViewCoreUa)
            connect.ignoreContentType(true)
            val doc = connect.get()
            return doc.html()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Mode 0 goes through Jsoup, mode 2 is handed to App.withActivity as a SwitchCallback, and every other
     * value goes through OkHttp.
     */
    fun requestByMode(mode:Int,rec : RecordData, cb: NetCallback) {
        when(mode) {
            0 -> {
                requestByJsoup(rec,cb)
            }
            2 -> {
                App.withActivity(SwitchCallback(rec, cb, 8))
            }
            else -> {
                requestByOkHttp(rec,cb)
            }
        }
    }
    /**
     * Takes the target from label and the headers from identityIndex. With no attributes it does a
     * GET, otherwise a POST, and the page HTML goes to cb.onSuccess with a null second argument.
     */
    fun requestByJsoup(req:RecordData,cb:NetCallback){
        /* 主线程中转到后台线程执行 */
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread { requestByJsoup(req, cb) }
            return
        }

        val connect: Connection
        // If Jsoup rejects the URL while creating the connection, the error goes to cb.error and
        // nothing is sent.
        try {
            connect = Jsoup.connect(req.label).timeout(10*1000)
        } catch (ex: Exception) {
            try {
                cb.error(ex.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                cb.error(e.toString())
            }

            return
        }
        try {
            connect.headers(req.identityIndex)
            connect.ignoreContentType(true)
            val doc: Document
            val attributes = req.attributes
            if(attributes != null) {
                // Only a map whose sole key is "@" with a non-empty value is sent as a raw request
                // body, so {"@": "{\"a\":1}"} posts that string as-is. Any other shape leaves doc0
                // null.
                val doc0: Document? = if(attributes.keys.size == 1) {
                    var found: Document? = null
                    for (key in attributes.keys) {
                        if(key == "@") {
                            val id = attributes[key]
                            if (!id.isNullOrEmpty()){
                                connect.requestBody(id)
                                found = connect.post()
                            }
                        }
                    }
                    found
                } else {
                    null
                }
                // Fallback: the attributes are posted as form data. This includes a lone "@" entry
                // with an empty value, which becomes a field named "@".
                doc = if(doc0 == null) {
                    connect.data(attributes)
                    connect.post()
                } else {
                    doc0
                }
            } else {
                doc = connect.get()
            }
            cb.onSuccess(doc.html(),null)
        } catch (e: Exception) {
            e.printStackTrace()
            cb.error(e.toString())
        }
    }

    /**
     * Reads the same record fields as requestByJsoup, plus summary and detail. summary is the
     * charset used to URL-encode form values and non-ASCII header values. detail is the charset
     * used to decode the response. Results and errors go to cb.
     */
    fun requestByOkHttp(req: RecordData, cb:NetCallback) {
        val headers = req.identityIndex

        /* 主线程中转到后台线程执行 */
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread { requestByOkHttp(req, cb) }
            return
        }

        try {
            val rb = Request.Builder()
            rb.url(req.label)

            val attributes = req.attributes
            if (attributes != null) {
                // 只有一项 "@" 时作为 JSON 提交，否则按表单提交
                val attrDataStr = if (attributes.size == 1) attributes["@"] else null
                // The "@" entry only counts when it is the single attribute, so {"@":"x","a":"1"}
                // goes the form route and posts both as fields.
                if (attrDataStr != null && attrDataStr.length != 0) {
                    val json = "application/json;charset=utf-8".toMediaTypeOrNull()
                    rb.method("POST", (attributes["@"] as String).toRequestBody(json))
                    headers.put("content-type","application/json")
                } else {
                    val form = FormBody.Builder()
                    val encode = req.summary
                    // With summary set, each value is URL-encoded in that charset and added as
                    // already encoded; for example "中" with "GBK" becomes "%D6%D0". An unknown
                    // charset name throws into the catch. Without summary, values go to addEncoded
                    // untouched, so they must already be encoded.
                    if (encode.length > 0) {
                        for ((k, v1) in attributes) {
                            val v = URLEncoder.encode(v1, req.summary)
                            form.addEncoded(k, v)
                        }
                    } else {
                        for ((k, v) in attributes) {
                            form.addEncoded(k, v)
                        }
                    }

                    rb.method("POST", form.build())
                }
            }
            // Headers are added after the body block so the content-type put above is sent. When
            // summary is set, header values with non-ASCII characters are URL-encoded too.
            val encode = req.summary
            if (encode.length > 0) {
                for ((k, then1) in headers) {
                    // For example "abc" is sent as-is, while "名" is sent percent-encoded in the
                    // summary charset.
                    val c = if (then1.all { it < '\u0080' }) then1 else URLEncoder.encode(then1, req.summary)
                    rb.addHeader(k, c)
                }
            } else {
                for ((k, v) in headers) {
                    rb.addHeader(k, v)
                }
            }
            val mClient = HttpClients.getDefaultClient(3, false)
            val call = mClient.newCall(rb.build())
            var html: String? = null
            val response = call.execute()
            val body = response.body

            // Decoding the raw bytes with detail overrides any charset the response declares, and
            // an unknown name makes Charset.forName throw into the catch. Without detail, OkHttp's
            // string() chooses the charset.
            if (!req.detail.isNullOrEmpty()) {
                val bt = body!!.bytes()
                html = String(bt, Charset.forName(req.detail))

            } else {
                html = body!!.string()
            }

            cb.onSuccess(html, null)
        } catch (e: Exception) {
            e.printStackTrace()
            cb.error(e.toString())
        }
    }

    /**
     * Builds the request the same way requestByOkHttp does and also moves off the main thread
     * first. Instead of decoding the body, it streams the body into file. callback receives the
     * write result, or false on any exception.
     */
    fun downloadToFile(req: RecordData, file: File, callback:ActionCallback) {
        val headers = req.identityIndex

        /* 主线程中转到后台线程执行 */
        if (CommonUtils.isMainThread()) {
            App.runOnNormalThread { downloadToFile(req, file, callback) }
            return
        }

        try {
            val rb = Request.Builder()
            rb.url(req.label)

            val attributes = req.attributes
            if (attributes != null) {
                // 只有一项 "@" 时作为 JSON 提交，否则按表单提交
                val attrDataStr = if (attributes.size == 1) attributes["@"] else null
                if (attrDataStr != null && attrDataStr.length != 0) {
                    val json = "application/json;charset=utf-8".toMediaTypeOrNull()
                    rb.method("POST", (attributes["@"] as String).toRequestBody(json))
                    headers.put("content-type","application/json")
                } else {
                    val form = FormBody.Builder()
                    val encode = req.summary
                    if (encode.length > 0) {
                        for ((k, v1) in attributes) {
                            val v = URLEncoder.encode(v1, req.summary)
                            form.addEncoded(k, v)
                        }
                    } else {
                        for ((k, v) in attributes) {
                            form.addEncoded(k, v)
                        }
                    }

                    rb.method("POST", form.build())
                }
            }
            val encode = req.summary
            if (encode.length > 0) {
                for ((k, then1) in headers) {
                    val c = if (then1.all { it < '\u0080' }) then1 else URLEncoder.encode(then1, req.summary)
                    rb.addHeader(k, c)
                }
            } else {
                for ((k, v) in headers) {
                    rb.addHeader(k, v)
                }
            }
            val mClient = HttpClients.getDefaultClient(3, false)
            val call = mClient.newCall(rb.build())
            val response = call.execute()
            val body = response.body

            // The body stream goes straight to FileIOUtils, and its success flag is passed to
            // callback unchanged.
            val success = FileIOUtils.writeFileFromIS(file, body!!.source().inputStream(), null)

            callback.invoke(success)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.invoke(false)
        }
    }
    /**
     * Creates a download task from source, url and code. silent adds the option "open" = "silent";
     * otherwise the option map is empty. The task runs blocking in a new IO-dispatcher coroutine
     * with cb handed to executeBlock, so this method returns before the download finishes.
     */
    fun startDownload(url:String,code: String,source:String,silent:Boolean,cb: ValueCallback2<Any?, Any?>) {
        val task = DownloadTaskFactory.createTaskOptional(
            source,
            url,
            code,
            null,
            null,
            HashMap(),
            if(silent) mapOf(
                Pair(
                    "open",
                    "silent"
                )
            )
            else emptyMap(),
            null,
        )

        CoroutineScope(Dispatchers.IO).launch {
            task.executeBlock(cb)
        }
    }
    /**
     * Only strings starting with "http" are accepted, which also admits "https". Anything else
     * goes to cb.error with the localized invalid-address text. The URL is wrapped in a bare
     * NetItem so buildRequest supplies the default Accept header and resolved UA, and then it is
     * sent through OkHttp.
     */
    fun loadUrl(url:String,cb: NetCallback){
        if(!url.startsWith("http")){
            cb.error("${App.getString(R.string.无效地址)} $url")
            return
        }
        try {
            val item = NetItem()
            item.url = url
            val rec = buildRequest(item)
            requestByOkHttp(rec,cb)
        } catch (ok:Exception){
            cb.error("${ok} : $url")
        }
    }
    /**
     * Detects tiny pages whose only job is a script redirect and returns the absolute target, or
     * null.
     */
    fun parseScriptRedirect(u:String,html:String):String? {
        // 快速判断是否为跳转页面（避免所有页面都进行script解析）
        if (html.length >= 800) {
            return null
        }
        try {
            val doc = Jsoup.parse(html)
            val scripts = doc.select("script")
            // Exactly one script element is required; a page with zero or several scripts is not
            // treated as a redirect.
            if (scripts.size != 1 ) {
                return null
            }
            val sa = scripts[0].html()
            if (sa.isNullOrEmpty() || !sa.contains("window.location")) {
                return null
            }
            val sa2 = sa.trim { it <= ' ' }

            val ret:String?

            if(sa2.startsWith("window.location")) {
                // A script that begins with the assignment is read literally: textBetween double
                // quotes first, then single quotes, then an empty string, which leads to null
                // below.
                val s1 = sa2.textBetween("\"","\"") ?: sa2.textBetween("'","'") ?: ""
                ret = s1
            } else {
                // Otherwise the script is evaluated by JsFactory with window.location rewritten as
                // a local variable named location. The evaluation result becomes the target.
                val s1 = sa2.replace(Regex("window.location"),"var location")
                ret = JsFactory("", JianLei(), "").evaluate(s1)
            }
            if(ret.isNullOrEmpty())
                return null
            // Relative targets are resolved against u, the URL of the page that was fetched.
            return UrlUtils.resolveUrl(ret,u)
        } catch (ex : Exception) {

        }
        // Parse and script errors fall through to here and give null.
        return null
    }


    /** 解析UA标识 */
    fun resolveUserAgent(uaFlag:String?):String {
        // A null or empty flag falls back to the WebView core UA. So does a flag for which
        // TextUtils2.countMatches reports zero once whitespace is removed.
        if(uaFlag == null || uaFlag.length == 0
            || TextUtils2.countMatches(" ", uaFlag.replace(Regex("\\s"), ""), "") == 0) {
            return AppData.webViewCoreUa
        }
        // A "#" prefix names a stored UA, and a UaSql row whose name equals the rest of the flag
        // wins. Otherwise the built-in names PC, IE and IP map to fixed strings, and any other
        // name falls back to the core UA. For example, "#PC" with no stored PC row yields the
        // desktop Chrome string.
        if(uaFlag.startsWith("#")) {
            val sql = LitePal.select("name","value").where("name=?", uaFlag.substring(1)).findFirst(UaSql::class.java)
            if(sql != null) {
                return sql.value
            } else {
                return when (uaFlag.substring(1)) {
                    "PC" -> return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.107 Safari/537.36"
                    "IE" -> return "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko"
                    "IP" -> return "Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1"
                    else -> return AppData.webViewCoreUa
                }
            }
        }
        // Any other flag is used as the literal User-Agent string.
        return uaFlag
    }
    fun buildRequest(item:NetItem): RecordData {
        val ret = RecordData()
        if(item.code != null && item.code!!.isNotEmpty()) {
            // A code of "GBK,UTF-8" gives summary "GBK", the request encoding, and detail "UTF-8",
            // the response charset. A code without a comma, such as "GBK", sets both to the same
            // value.
            if(item.code!!.contains(",")) {
                ret.summary = item.code!!.substringBefore(",") ?: ""
                ret.detail = item.code!!.substringAfter(",") ?: ""
            } else {
                ret.summary = item.code!!
                ret.detail = item.code!!
            }
        }

        // With summary set, the URL is encoded by UrlEncoder in that charset. An unsupported
        // charset leaves the URL unchanged.
        if(ret.summary.isNullOrEmpty()) {
            ret.label = item.url ?: ""
        } else {
            try {
                ret.label = UrlEncoder.encode(item.url, ret.summary)
            } catch (ex: UnsupportedEncodingException) {
                ret.label = item.url ?: ""
            }
        }
        if(item.cookie != null && item.cookie!!.isNotEmpty()
            && TextUtils2.countMatches(" ", item.cookie!!.replace(Regex("\\s"), ""), "") != 0) {
            ret.identityIndex.put("Cookie",item.cookie!!)
        }
        // A custom header block replaces the default Accept header entirely. So Accept is sent
        // only when the item has no header text or the header text names it.
        if(!item.header.isNullOrEmpty()) {
            ret.identityIndex.putAll(parseHeaders(item.header!!))
        } else {
            ret.identityIndex.put("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
        }

        if(!item.post.isNullOrEmpty()) {
            val post = item.post!!.trim()
            // "@body" keeps everything after "@". "{...}" is kept whole. Both end up as the single
            // "@" entry that is sent as JSON.
            if(post.length >2 && post.startsWith("@")) {
                ret.attributes = HashMap<String,String>().apply { put("@",post.substring(1)) }
            } else {
                if(post.length >2 &&post.startsWith("{") && post.endsWith("}")) {
                    ret.attributes = HashMap<String,String>().apply {
                        put("@",post)
                    }
                } else {
                    // 转义的 \& 先替换为占位符，避免被 & 分割
                    val dt = post.replace("\\&", "##dg45EvAx8w#")
                    ret.attributes = HashMap<String, String>()
                    // Each piece is split at "=". A piece is skipped if the helpers return null
                    // for it or its key is empty. For example, "a=1\&2&c=3" yields a -> "1&2" and
                    // c -> "3".
                    for (it in dt.split("&")) {
                        val k = it.substringBefore("=") ?: continue
                        val v = it.substringAfter("=") ?: continue
                        if (k.isNullOrEmpty()) continue
                        ret.attributes?.put(k, v.replace("##dg45EvAx8w#", "&"))
                    }
                }
            }

        }

        // The UA is applied last, so a User-Agent given in the header text wins over item.ua.
        val ua = ret.identityIndex["User-Agent"]
        if(ua == null || ua.length == 0) {
            ret.identityIndex.put("User-Agent",resolveUserAgent(item.ua))
        }
        return ret
    }
    /**
     * Accepts either a JSON object or newline-separated key:value lines. Full-width colons are
     * first turned into ":", so both forms may use them.
     */
    fun parseHeaders(t: String): HashMap<String, String> {
        val ret = HashMap<String, String>()
        val headers = t.replace("：", ":")
        if (headers.trim().startsWith("{") && headers.trim().endsWith("}")) {
            try {
                // On invalid JSON a toast is shown, and the keys copied before the failure are
                // still returned.
                val json = JSONObject(headers)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    ret.set(key, json.getString(key))

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                App.toast("解析协议头失败 $ex")
            }
        } else {
            // In line form, "X-Token: abc" gives key "X-Token" and value " abc". Neither part is
            // trimmed, so the value keeps its leading space.
            headers.split("\n").forEach {
                val k = it.substringBefore(":") ?: return@forEach
                var v = it.substringAfter(":") ?: return@forEach
                if (k.isNullOrEmpty()) return@forEach
                ret[k] = v
            }
            return ret
        }
        return ret
    }

}

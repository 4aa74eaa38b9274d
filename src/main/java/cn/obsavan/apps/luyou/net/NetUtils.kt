/*
 * Builds and sends HTTP requests and reports the page source through a LoadCallback, plus helpers
 * that fetch pages, download files, follow script-based redirects and turn a NetItem into a
 * RequestData. A NetItem is first converted by toRequestData, which uses parseHeaders and
 * resolveUserAgent to fill charsets, URL, headers, post data, cookie and User-Agent. request then
 * hands that RequestData to one of three paths: Jsoup, the HttpClients client, or a WebLoader in
 * the current activity. The Jsoup, client and download paths re-run themselves on a new thread
 * when called on the main thread, so their callbacks fire off the main thread.
 */
package cn.obsavan.apps.luyou.net

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.RequestData
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.HtmlCache
import cn.obsavan.extend.item.NetItem
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.UrlEncoder
import app.files.HttpClients
import app.files.UrlUtils
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.JianLei
import com.blankj.utilcode.util.i_2
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import okhttp3.b0_2
import okhttp3.s_2
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.w_2
import okhttp3.y_2
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.litepal.LitePal
import app.files.CommonUtils

/**
 * Stateless singleton; its functions share no fields and read only AppData and the caller's
 * RequestData, although requestOkHttp and downloadFile write a content-type entry into that
 * RequestData's headers.
 */
object NetUtils {
    /**
     * [data] RequestData 需求参数
     * [type] 0基础 1协议 2浏览器
     * [listener] String 源码 LoadMap
     */
    fun request(type:Int,data: RequestData, listener: LoadCallback){
        // Type 0 uses Jsoup, type 2 loads the URL in a WebView, and type 1 or any other value goes
        // through requestOkHttp.
        when (type) {
            0 -> {
                // jsoup基础请求
                NetUtils.requestJsoup(data, listener)
            }
            1 -> {
                requestOkHttp(data,listener)
            }
            2 -> {
                App.withActivity {
                    // A status of 0 counts as success; any other status is reported as an unknown
                    // error, and the page code, not an exception text, is passed on.
                    WebLoader(this, { status, code, uri ->
                        if (status == 0){
                            listener.onSuccess(code,uri?.let { it1 -> it1.toHeaders() })
                        }else{
                            listener.error("未知错误")
                        }
                    }).apply {
                        // Only the User-Agent header reaches the WebView, so other headers and
                        // postData are not used on this path.
                        webView.settings.userAgentString = data.headers["User-Agent"]
                        webView.loadUrl(data.url)
                    }
                }
            }
            else -> {
                NetUtils.requestOkHttp(data, listener)
            }
        }
    }

    /**
     * > jsoup 基础网络请求
     *
     * [data] RequestData
     * [listener] LoadCallback
     */
    fun requestJsoup(data: RequestData, listener: LoadCallback){
        // Called on the main thread, the function starts itself again on a new thread and returns
        // at once, so the listener always runs on a background thread.
        if(CommonUtils.isMainThread()){
            Thread {
                requestJsoup(data,listener)
            }.start()
            return
        }

        try {
            var conn = try {
                // Timeout is 10000 ms; a bad URL is reported through the listener instead of
                // throwing.
                Jsoup.connect(data.url).timeout(10000)
            } catch (e: Exception) {
                listener.error(e.toString())
                return
            } ?: return

            conn.sslSocketFactory(SslUtils.getSocketFactory())
            conn.headers(data.headers)
            conn.ignoreContentType(true)
            var doc:Document? = null
            data.postData?.apply {
                // A raw body is sent only when "@" is the sole key and its value is non-empty, for
                // example {"@": "{\"a\":1}"}; an empty "@" leaves doc null and falls through to a
                // form post.
                if(keys.size == 1){
                    for (dd in keys){
                        if(dd == "@"){
                            val post = data.postData!![dd]
                            if(!StringUtils.isEmpty(post)){
                                conn.requestBody(post!!)
                                doc = conn.post()
                            }
                        }
                    }
                }

                if(doc == null){
                    // Every entry is sent as a form field, so with postData {"a":"1","b":"2"} the
                    // body carries a and b.
                    conn.data(this)
                    doc = conn.post()
                }
            }?: kotlin.run {
                // A null postData means a GET request.
                doc = conn.get()
            }

            val p = doc!!.html() ?: ""
            listener.onSuccess(p,null)
        }catch (e:Exception){
            e.printStackTrace()
            listener.error(e.toString())
        }
    }

    /**
     * > OkHttp网络请求
     *
     * [data] RequestData
     * [listener] LoadCallback
     */
    fun requestOkHttp(data: RequestData,listener: LoadCallback){
        if(CommonUtils.isMainThread()){
            Thread {
                requestOkHttp(data,listener)
            }.start()
            return
        }

        try{
            val bu = y_2.a_2()
            bu.f(data.url)

            data.run {
                postData?.apply {
                    // A single non-empty "@" entry is sent as a JSON body; anything else becomes a
                    // form body.
                    if(size == 1 && !this["@"].isNullOrEmpty()){
                        val content = this["@"]
                        val body = b0_2.a_2.a(w_2.a_2.b("application/json;charset=utf-8"), content.toString())
                        bu.d("POST",body)
                        // This mutates the caller's headers, and it must happen before the header
                        // loop below so the header is copied into the request.
                        headers["content-type"] = "application/json"
                    }else{
                        val fb = s_2.a_2()
                        // With a request charset set, each form value is URL-encoded in that
                        // charset before being added, for example "中" with utf-8 becomes
                        // "%E4%B8%AD".
                        if(requestCharset.isNotEmpty()){
                            for (kk in this){
                                val k = kk.key
                                val v = kk.value
                                val v2 = URLEncoder.encode(v,requestCharset)
                                fb.a(k,v2)
                            }
                        }else{
                            for (kk in this){
                                val k = kk.key
                                val v = kk.value
                                fb.a(k,v)
                            }
                        }
                        bu.d("POST",s_2(fb.b, fb.c))
                    }
                }
            }

            if(data.requestCharset.isNotEmpty()){
                for (kk in data.headers){
                    val k = kk.key
                    val v = kk.value
                    // Header values made only of ASCII pass unchanged; any value holding a
                    // character at or above U+0080 is URL-encoded in the request charset.
                    val v2 = if (v.all { it < '\u0080' }) v else URLEncoder.encode(v,data.requestCharset)
                    bu.a(k,v2)
                }
            }else{
                for (kk in data.headers){
                    bu.a(kk.key,kk.value)
                }
            }

            val h = HttpClients.getDefaultClient(3, false)
            h.a(bu.b()).e()!!.apply {
                var json:String = ""
                // With a response charset such as "gbk", the raw bytes are decoded in that charset
                // instead of the default decoding.
                json = if(!StringUtils.isEmpty(data.responseCharset)){
                    val b = g!!.b()
                    String(b, charset(data.responseCharset))
                }else{
                    g!!.i()
                }
                listener.onSuccess(json,null)
            }
        }catch (e:Exception){
            e.printStackTrace()
            listener.error(e.toString())
        }
    }

    /**
     * > 根据地址下载文件
     *
     * [data] RequestData 请求参数
     * [saveFile] File 保存到本机的文件
     * [callback] (Boolean) -> Unit 执行结果 失败状态为 false，反正 true
     */
    fun downloadFile(data: RequestData,saveFile:File,callback: (Boolean) -> Unit){
        // Same main-thread handoff as requestOkHttp, and the request is built the same way,
        // including JSON versus form bodies and header encoding.
        if(CommonUtils.isMainThread()){
            Thread {
                downloadFile(data,saveFile,callback)
            }.start()
            return
        }
        try{
            val bu = y_2.a_2()
            bu.f(data.url)

            data.run {
                postData?.apply {
                    if(size == 1 && !this["@"].isNullOrEmpty()){
                        val content = this["@"]
                        val body = b0_2.a_2.a(
                            w_2.a_2.b("application/json;charset=utf-8"),
                            content.toString()
                        )
                        bu.d("POST",body)
                        headers["content-type"] = "application/json"
                    }else{
                        val fb = s_2.a_2()
                        if(requestCharset.isNotEmpty()){
                            for (kk in this){
                                val k = kk.key
                                val v = kk.value
                                val v2 = URLEncoder.encode(v,requestCharset)
                                fb.a(k,v2)
                            }
                        }else{
                            for (kk in this){
                                val k = kk.key
                                val v = kk.value
                                fb.a(k,v)
                            }
                        }
                        bu.d("POST",s_2(fb.b, fb.c))
                    }
                }
            }

            if(data.requestCharset.isNotEmpty()){
                for (kk in data.headers){
                    val k = kk.key
                    val v = kk.value
                    val v2 = if (v.all { it < '\u0080' }) v else URLEncoder.encode(v,data.requestCharset)
                    bu.a(k,v2)
                }
            }else{
                for (kk in data.headers){
                    bu.a(kk.key,kk.value)
                }
            }

            val h = HttpClients.getDefaultClient(3, false)
            h.a(bu.b()).e()!!.apply {
                val b = g!!.a()
                // The Boolean returned by the write call is passed to the callback; an exception
                // anywhere gives false.
                val isok = i_2.e(saveFile, b, null)
                callback.invoke(isok)
            }
        }catch (e:Exception){
            e.printStackTrace()
            callback.invoke(false)
        }
    }

    /**
     * 获取指定网页源码
     *
     * [getCache] 是否从缓存文件获取
     */
    fun fetchPage(url: String, extraHeaders: Headers? = null, getCache:Int=0):String?{

        // 从缓存获取
        if(getCache != 0){
            // With getCache non-zero a cached copy is returned first; on a miss the page is
            // fetched uncached and stored, with getCache passed as the first argument to put.
            HtmlCache().get(url)?.let {
                return it
            }

            // 获取失败,缓存并返回
            return fetchPage(url,extraHeaders,0)?.also {
                // Only non-null results are stored, so failed fetches are retried next time rather
                // than cached.
                HtmlCache().put(getCache,url,it)
            }
        }

        var re:String? = null

        // Holds the default WebView User-Agent, not a connection.
        val connection = AppData.webviewDefaultUa
        // Runs on the calling thread with no main-thread check; any exception is printed and the
        // function returns null.
        try{
            val bu = y_2.a_2()
            bu.f(url)
            bu.a("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
            bu.a("User-Agent", connection)
            extraHeaders?.run {
                forEach { (k, v) -> bu.a(k, v) }
            }
            val h = HttpClients.getDefaultClient(3, false)
            h.a(bu.b()).e()!!.apply {
                re = g!!.i()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return re
    }

    fun requestUrl(url: String, listener: LoadCallback){
        // Anything not starting with "http" is rejected, which still admits "https" URLs.
        if(!url.startsWith("http")){
            listener.error("${App.instance.getString(R.string.无效地址)} $url")
            return
        }
        try{
            val n = NetItem()
            n.url = url
            // A NetItem carrying only the URL gets the default Accept header and the User-Agent
            // from resolveUserAgent(null), which is the WebView default.
            requestOkHttp(n.toRequestData(),listener)
        }catch (e:Exception){
            listener.error("$e : $url")
        }
    }

    /**
     * > 解析跳转地址
     *
     * [basUrl] String
     * [resultCode] String
     */
    fun parseLocationRedirect(basUrl: String,resultCode: String): String? {
        // Only short bodies under 800 characters with exactly one script element that mentions
        // window.location are treated as redirect pages.
        if(resultCode.length < 800){
            try {
                val doc = Jsoup.parse(resultCode)
                val script = doc.select("script")
                if(script.size == 1){
                    val scriptCode = script[0].html()
                    if(!StringUtils.isEmpty(scriptCode)){
                        if(scriptCode.contains("window.location")){
                            val scriptCodeTrim = scriptCode.trim { it <= ' ' }
                            var location = ""
                            // For a script such as window.location.href="next.html", the first
                            // double-quoted text is taken, falling back to single quotes.
                            if(scriptCodeTrim.startsWith("window.location")){
                                var jUrl = StringUtils.substringBetween(scriptCodeTrim,"\"","\"")
                                if(jUrl == null){
                                    jUrl = StringUtils.substringBetween(scriptCodeTrim,"'","'")
                                }
                                if(jUrl != null){
                                    location = jUrl
                                }
                            } else
                            {
                                // Otherwise the script is rewritten so the location becomes a
                                // variable and is evaluated, and the evaluation result is used as
                                // the location.
                                val js = scriptCodeTrim.replace(Regex("window.location"),"var location")
                                val factory = JsFactory("", JianLei(), "")
                                val r = factory.evaluate(js)

                                location = r
                            }
                            if(!StringUtils.isEmpty(location)){
                                return java.net.URL(java.net.URL(basUrl), location).toString()
                            }
                        }
                    }
                }
            }catch (err: java.lang.Exception){}
        }

        return null
    }

    /**
     * Like the uncached fetchPage path but through Jsoup with a 10000 ms timeout; it returns null
     * on any failure and runs on the calling thread.
     */
    fun fetchHtml(url: String): String? {
        try {
            val conn = Jsoup.connect(url).timeout(10000)
            conn.sslSocketFactory(SslUtils.getSocketFactory())
            conn.header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
            conn.userAgent(AppData.webviewDefaultUa)
            conn.ignoreContentType(true)
            val doc = conn.get()
            return doc.html()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }



    fun resolveUserAgent(value: String?): String {
        var userAgent: String? = value
        // Null, empty or whitespace-only input yields the default WebView User-Agent.
        if (userAgent.isNullOrEmpty() || userAgent.replace("\\s".toRegex(), "").isEmpty()) {
            return AppData.webviewDefaultUa
        }
        userAgent = userAgent!!
        if (userAgent.startsWith("#")) {
            // For "#name", a stored UaSql row with that name wins over the built-in aliases below.
            val dbUa = LitePal.select("name","value").where("name=?", userAgent.substring(1)).findFirst(UaSql::class.java)
            if (dbUa != null) return dbUa.value
            // Without a stored row, "#PC", "#IE" and "#IP" map to fixed strings; any other name
            // falls back to the default.
            when (userAgent.substring(1)) {
                "PC" -> return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.107 Safari/537.36"
                "IE" -> return "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko"
                "IP" -> return "Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1"
            }
            return AppData.webviewDefaultUa
        }
        // A value not starting with "#" is used as the User-Agent unchanged.
        return userAgent
    }

    /**
     * 将 NetItem 转为 RequestData
     */
    fun NetItem.toRequestData():RequestData {
        val data = RequestData()
        /*
        * Code索引
        */
        if(!code.isNullOrEmpty()){
            // "gbk,utf-8" gives request charset "gbk" and response charset "utf-8"; a single "gbk"
            // sets both.
            if (code!!.contains(",")) {
                data.requestCharset = StringUtils.substringBefore(code!!, ",") ?: ""
                data.responseCharset = StringUtils.substringAfter(code!!, ",") ?: ""
            } else {
                data.requestCharset = code!!
                data.responseCharset = code!!
            }
        }

        /*
        * URL格式化
        */
        if(!StringUtils.isEmpty(data.requestCharset)){
            try {
                // The URL is encoded in the request charset; if that charset is unsupported the
                // raw URL is kept.
                data.url = UrlEncoder.encode(url,data.requestCharset)
            } catch (e: UnsupportedEncodingException) {
                data.url = url ?: ""
            }
        } else {
            data.url = url ?: ""
        }

        /*
        * Header
        */
        if(!StringUtils.isEmpty(header)){
            // When header text is given, no default Accept is added, so the parsed headers stand
            // alone.
            data.headers.putAll(NetUtils.parseHeaders(header!!))
        }else{
            data.headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
        }

        /*
        * Post
        */
        if(!StringUtils.isEmpty(post)){
            var post = post!!.trim()
            // "@body" sends the text after "@" as a raw body and "{...}" sends the whole text;
            // both need more than two characters, so "@a" falls through to form parsing.
            if(post.length > 2 && post.startsWith("@")){
                data.postData = HashMap()
                data.postData!!["@"] = post.substring(1)
            }else if(post.length > 2 && post.startsWith("{") && post.endsWith("}")){
                data.postData = hashMapOf<String,String>().apply{
                    this["@"] = post
                }
            }else{
                // Escaped "\&" is swapped for a marker before splitting on "&" and restored
                // afterwards, so "a=1&b=x\&y" gives a="1" and b="x&y".
                post = post.replace("\\&","##dg45EvAx8w#",false)
                data.postData = HashMap()
                post.split("&").forEach {
                    val k = StringUtils.substringBefore(it,"=")
                    if(k != null){
                        val v = StringUtils.substringAfter(it,"=")
                        // Pairs with an empty key or no "=" are dropped.
                        if(v != null && !StringUtils.isEmpty(k)){
                            data.postData!![k] = v.replace("##dg45EvAx8w#","&",false)
                        }
                    }
                }
            }
        }

        /*
        * Cookies
        */
        if (!cookie.isNullOrEmpty()
            && cookie!!.replace("\\s".toRegex(), "").isNotEmpty()
        ) {
            // A non-blank cookie replaces any Cookie header parsed from the header text.
            data.headers["Cookie"] = cookie!!
        }

        /*
        * Header-UA
        */
        if(data.headers["User-Agent"] == null || (data.headers["User-Agent"]!!.isEmpty())){
            // A User-Agent parsed from the header text is kept; only a missing or empty one is
            // filled in.
            data.headers["User-Agent"] = NetUtils.resolveUserAgent(ua)
        }
        return data
    }

    /**
     * 解析请求标头String名称
     */
    fun parseHeaders(str:String):HashMap<String,String>{
        val re = HashMap<String,String>()
        // Full-width colons are turned into ASCII colons so "Accept：text/html" parses like
        // "Accept:text/html".
        val postUtf8 = str.replace("：", ":")
        if (postUtf8.trim().startsWith("{") && postUtf8.trim().endsWith("}")) {
            try {
                // Header text wrapped in braces is read as a JSON object; if parsing fails, the
                // error is logged and whatever entries were added before it are returned.
                val json = JSONObject(postUtf8)
                for (k in json.keys()) {
                    re[k] = json.getString(k)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                App.log("解析协议头失败 $e")
            }
        } else {
            // Otherwise each line splits at its first colon, so "Cookie:a=b:c" gives key "Cookie"
            // and value "a=b:c"; lines with an empty key or no colon are skipped.
            postUtf8.split("\n").forEach {
                val k = StringUtils.substringBefore(it,":")
                if(k != null){
                    val v = StringUtils.substringAfter(it, ":")
                    if (v != null && !StringUtils.isEmpty(k)) {
                        re[k] = v
                    }
                }
            }
        }

        return re
    }

}

/*
 * Lets page script make HTTP requests, keep per-sign key/value settings on disk, read script
 * resources, register menu commands and show dialogs, through methods marked @JavascriptInterface.
 * xmlhttpRequest hands its work to App.runOnNormalThread and reports back by evaluating
 * xmlHttpcallback on the page. The response JSON goes through UrlRouter.cacheText, and only the
 * returned key is embedded in a getTmp call on window.a plus pageSign. setValue, delValue,
 * listValues and getValue share one JSON file per sign under the config folder of
 * AppData.webScriptDir, and each locates it through configFile. input and notification block the
 * calling thread on a latch until their dialog answers or a timeout passes.
 */
package cn.obsavan.page.web.script

import android.app.AlertDialog
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import app.action2.UrlRouter
import app.files.CommonUtils
import app.files.HttpClients
import app.settings.AppSettings
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.NetCache
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileUtils
import kotlin.jvm.internal.Ref
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import app.files.UrlUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils

/**
 * Holds only the WebKt it was built with; pageSign, webData and evaluateJavascript are read from
 * it on every call that reaches the page.
 */
class WebYyScriptApi(val webkt: WebKt) : Any() {
    /**
     * Builds an OkHttp request from the script's arguments, and the caller gets a fixed "{}". The
     * outcome arrives only through xmlHttpcallback events, in this order: onloadstart, then
     * onload; on failure the event is ontimeout or onerror instead. Each event carries the
     * xmlHttpResponse serialized by Gson. A timeout of 0 falls back to 20000, and redirect is
     * passed on to HttpClients.getClient.
     */
    @JavascriptInterface
    fun xmlhttpRequest(
        method: String,
        url_: String,
        headers: String,
        data: String,
        redirect: Boolean,
        cookie: String,
        binary: Boolean,
        nocache: Boolean,
        revalidate: Boolean,
        timeout: Int,
        context: String,
        responseType: String,
        overrideMimeType: String,
        anonymous: Boolean,
        user: String,
        password: String,
        callbacksName: String
    ): String {
        val cl = callbacksName
        val url = UrlUtils.resolveUrl(url_, webkt.webData.url)
        val response = xmlHttpResponse()
        response.finalUrl = url
        // The page-side object whose getTmp reads back the cached JSON; obj is the object whose
        // xmlHttpcallback receives the events.
        val v = "window.a${webkt.pageSign}"
        val obj = "window[\"mborwser_tm2\"]"
        App.runOnNormalThread({

            try {
                // Cache key over URL, body, method, cookie and redirect, so the same URL with a
                // different body or cookie is cached under a different entry.
                val nch = CommonUtils.md5("$url$data$method$cookie$redirect")
                val request = Request.Builder()
                request.url(url)
                if(context.isNotEmpty()){
                    try{
                        val json = JSONObject(headers)
                        for (key in json.keys()) {
                            request.addHeader(key,  json.get(key).toString())
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                // Added with addHeader before the script's headers are applied; a User-Agent in
                // the headers JSON then replaces it, because header() overwrites earlier values of
                // the same name.
                val agent = AppData.webViewCoreUa
                request.addHeader("User-Agent", agent)
                var ct = ""
                if (headers.isNotEmpty()) {
                    try {
                        val json = JSONObject(headers)
                        val it = json.keys()
                        while (it.hasNext()) {
                            val v = it.next()
                            request.header(v,  json.get(v).toString())
                            // Remembers the script's Content-Type so the POST branch below can
                            // send the body with exactly that media type.
                            if (v.equals("Content-Type", ignoreCase = true))
                                ct = json.get(v).toString()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.log("xmlhttpRequest headers error $e\n $headers")
                    }
                }
                if (method.equals("POST", ignoreCase = true)) {
                    val trimmed = data.trim()
                    var media: MediaType? = null
                    if (ct.isNotEmpty()) {
                        // 有内容类型
                        media = ct.toMediaTypeOrNull()
                        request.method("POST",trimmed.toRequestBody(media))
                    } else {
                        // Used only when no Content-Type was given: a body wrapped in braces is
                        // sent as application/json, and anything else is parsed as form fields.
                        if (trimmed.startsWith("{") && trimmed.endsWith("}") || ct == "application/json") {
                            // json 格式
                            media = "application/json".toMediaTypeOrNull()
                            request.method("POST",trimmed.toRequestBody(media))
                        } else {
                            // 正常post
                            val form = FormBody.Builder()
                            // 暂时替换转义的 & 以免被拆分
                            val postdata = data.replace("\\&", "##dg45EvAx8w#").split("&").toTypedArray()
                            for (p in postdata) {
                                val key = p.substringBefore("=")
                                val value = p.substringAfter("=")
                                // A pair whose key comes back null or empty adds nothing; an empty
                                // value is added as-is without decoding.
                                if (key == null || value == null)
                                    continue
                                if(!key.isNullOrEmpty()){
                                    var v = value.replace("##dg45EvAx8w#", "&")
                                    if(!v.isNullOrEmpty()){
                                        try {
                                            v = URLDecoder.decode(v, "utf-8");
                                        } catch (e: UnsupportedEncodingException) {
                                            e.printStackTrace();
                                        }
                                    }
                                    form.add(key, v)
                                }
                            }
                            request.method("POST",form.build())
                        }
                    }
                }
                // An explicit cookie argument wins. Otherwise the WebView cookie for the URL is
                // attached, unless AppSettings.noRecordMode is on or the request is anonymous.
                if(cookie.isNotEmpty()){
                    request.header("Cookie",cookie)
                } else {
                    if(!AppSettings.noRecordMode && !anonymous){
                        val token = CookieManager.getInstance().getCookie(url)
                        if(token != null && token.isNotEmpty())
                            request.header("Cookie",token)
                    }

                }
                if(overrideMimeType.isNotEmpty())request.header("Accept", overrideMimeType)
                if(anonymous){
                    request.header("Origin",url)
                }
                // Example: user "u" and password "p" encode "u:p" as ISO-8859-1 Base64, giving the
                // header "Basic dTpw".
                if (user.trim().isNotEmpty()) {
                    val usernamePwd = "$user:$password"
                    request.header("Authorization", "Basic ${usernamePwd.toByteArray(StandardCharsets.ISO_8859_1).toByteString().base64()}")
                }
                val client = HttpClients.getClient(if (timeout != 0) timeout.toLong() else 20000, redirect)
                val okrequest = request.build()
                val res = client.newCall(okrequest).execute()

                response.status = res.code
                response.responseHeaders = res.headers
                response.statusText = res.message
                // For 300, 301, 302, 303, 307 and 308, finalUrl becomes the raw Location header as
                // sent, without resolving it against the request URL.
                if(res.code == 307 || res.code == 300 || res.code == 301 || res.code == 302  || res.code == 303  || res.code == 308){
                    // 重定向后获取重定向后的url
                    val rurl = res.header("Location")
                    if(rurl != null)response.finalUrl = rurl
                }

                // Outside stream mode, onloadstart fires once status, text and headers are known,
                // before the body is read, so its payload has an empty response.
                if (!responseType.equals("stream", ignoreCase = true)) {
                    webkt.evaluateJavascript("$obj.xmlHttpcallback(\"$cl\",'onloadstart','$responseType',$v.getTmp('${UrlRouter.cacheText(GsonUtils.toJson(response))}'))")
                }


                // responseType "arraybuffer" is matched case-sensitively, while "stream" is
                // matched ignoring case. These bodies reach the page as Base64 text and are never
                // written to NetCache.
                if (binary || responseType == "arraybuffer" || responseType.equals("stream", ignoreCase = true)
                ) {
                    response.response = EncodeUtils.base64Encode2String(res.body!!.bytes())
                }else{
                    val text = res.body!!.string()
                    response.response = text
                    // Only text bodies are cached, under the key nch computed above, and only when
                    // nocache is false.
                    if (!nocache) NetCache().writeCache(-1,nch, text)
                }

                val loadJson = GsonUtils.toJson(response)

                val l2 = "$v.getTmp('${UrlRouter.cacheText(loadJson)}')"
                // In stream mode onloadstart is sent late, after the whole body has been read, and
                // carries the same payload as onload.
                if (responseType.equals("stream", ignoreCase = true)) {
                    webkt.evaluateJavascript("$obj.xmlHttpcallback(\"$cl\",'onloadstart','$responseType',$l2)")
                }

                webkt.evaluateJavascript("$obj.xmlHttpcallback(\"$cl\",'onload','$responseType',$l2)")
            } catch (e: SocketTimeoutException) {
                // A status of -1 marks a failure to the page; a timeout reports through ontimeout
                // and leaves statusText as it was.
                response.status = -1
                val l2 = "$v.getTmp('${UrlRouter.cacheText(GsonUtils.toJson(response))}')"
                webkt.evaluateJavascript("$obj.xmlHttpcallback(\"${cl}\",'ontimeout','$responseType',$l2)")
            } catch (e: Exception) {
                e.toString()
                e.printStackTrace()
                response.status = -1
                response.statusText = e.toString()
                // Other failures also put the exception text in statusText and post the onerror
                // event through App.runOnUi.
                App.runOnUi{
                    val l2 = "$v.getTmp('${UrlRouter.cacheText(GsonUtils.toJson(response))}')"
                    webkt.evaluateJavascript("$obj.xmlHttpcallback(\"$cl\",'onerror','$responseType',$l2)")
                }
            }

        })

        return "{}"
    }

    @JavascriptInterface
    fun fetch(): String {

        return ""
    }

    /**
     * Reads the sign's JSON file, or starts an empty object when the file is missing or does not
     * parse, sets key to value and rewrites the whole file. On Android, putting a null value
     * removes the key. Any exception while writing is only logged.
     */
    @JavascriptInterface
    fun setValue(sign: String?, key: String?, value: String?) {
        val save = AppData.webScriptDir + "config"
        FileUtils.createOrExistsDir(save)

        // A sign that configFile rejects, such as one that leaves the config folder, makes the
        // call do nothing.
        val filePath = configFile(save, sign) ?: return
        var conf = ""
        if (filePath.exists()) {
            conf = FileIOUtils.readFile2String(filePath, null)
        }
        try {
            val json = try {
                JSONObject(conf)
            }catch (e:Exception){
                JSONObject()
            }

            json.put(key, value)
            FileIOUtils.writeFileFromString(filePath, json.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("yyapi setValue error $e")
        }
    }

    /**
     * Rewrites the file only when the key was present, so deleting an absent key, or calling with
     * no file, leaves the disk untouched.
     */
    @JavascriptInterface
    fun delValue(sign: String, key: String) {
        val filePath = configFile("${AppData.webScriptDir}config", sign) ?: return
        if (filePath.exists()) {
            try {
                val json: JSONObject = JSONObject(FileIOUtils.readFile2String(filePath, null))
                if (json.has(key)) {
                    json.remove(key)
                }else
                   return

                FileIOUtils.writeFileFromString(filePath, json.toString())
            } catch (e: Exception) {
                App.log("delValue getValue error $e")
            }
        }
    }

    /**
     * Returns each key followed by "\n", for example "a\nb\n". A missing, unreadable or empty file
     * yields " \n" rather than an empty string.
     */
    @JavascriptInterface
    fun listValues(sign: String): String {
        val filePath = configFile("${AppData.webScriptDir}config", sign) ?: return " \n"
        var conf = ""

        if (filePath.exists()) {
            try {
                val json: JSONObject = JSONObject(FileIOUtils.readFile2String(filePath, null))

                val keys = json.keys()
                while (keys.hasNext()) {
                    val key1: String = keys.next() as String;
                    conf += "$key1\n"
                }
            } catch (e: Exception) {
                App.log("delValue getValue error $e")
            }
        }

        return conf.ifEmpty { " \n" }
    }

    /**
     * Returns null for a rejected sign, a missing file, unparsable JSON or an absent key, since
     * getString throws on a missing key and the exception is swallowed.
     */
    @JavascriptInterface
    fun getValue(sign: String, key: String): String? {
        val save = AppData.webScriptDir + "config"

        val filePath = configFile(save, sign) ?: return null
        if (filePath.exists()) {
            try {
                return JSONObject(FileIOUtils.readFile2String(filePath, null)).getString(key) ?: null
            } catch (e: Exception) {

            }
        }
        return null
    }

    /**
     * Builds save/sign.json and accepts it only when its canonical path lies inside the save
     * folder. For example, sign "../x" resolves outside the folder and returns null, as does any
     * exception. A null sign becomes "null.json" through the string template.
     */
    private fun configFile(save: String, sign: String?): File? {
        return try {
            val file = File("$save/$sign.json")
            val base = File(save).canonicalPath + File.separator
            if (file.canonicalPath.startsWith(base)) file else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the text stored under sign. When UrlRouter.tempFiles marks the sign true, the entry
     * is also dropped from CacheMemoryStaticUtils after this read.
     */
    @JavascriptInterface
    fun getTmp(sign: String): String {
        val s = UrlRouter.resolveTempText(sign)
        if (UrlRouter.tempFiles.containsKey(sign) && UrlRouter.tempFiles[sign] == true) CacheMemoryStaticUtils.remove(sign)
        return s
    }

    @JavascriptInterface
    fun log(str: String) {
    }

    /**
     * sign is ignored, and a null url opens nothing.
     */
    @JavascriptInterface
    fun openUrl(sign: String, url: String?) {
        if (url == null) {
            return
        }
        UrlRouter.openInApp(url)
    }

    /**
     * Only sets webData.isPutTmkey; nothing else in this class reads it.
     */
    @JavascriptInterface
    fun initend() {
        webkt.webData.isPutTmkey = true
    }

    /**
     * Keeps one EON per sign in webData.script_menu, created on first use, with the id as a string
     * key. Registering the same id again replaces its name, and an existing non-EON value under
     * the sign is left untouched.
     */
    @JavascriptInterface
    fun registerMenuCommand(sign: String, id: Int, name: String) {

        if (!webkt.webData.script_menu.containsKey(sign))
            webkt.webData.script_menu[sign] = EON()
        if (webkt.webData.script_menu[sign] is EON) {
            (webkt.webData.script_menu[sign] as EON).put(id.toString(), name)
        }
    }

    /**
     * Removes the id only when the sign's entry is an EON that contains it; exceptions are
     * printed, not rethrown.
     */
    @JavascriptInterface
    fun unregisterMenuCommand(sign: String, id: Int) {
        try {
            if (webkt.webData.script_menu[sign] is EON && (webkt.webData.script_menu[sign] as EON).containsKey(
                    id.toString()
                )
            ) {
                (webkt.webData.script_menu[sign] as EON).remove(id.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun setClipboard(str: String) {
        CommonUtils.copyToClipboard(str)
    }

    /**
     * Scans cached scripts for the unid, and the first match holding the key returns the result of
     * NetRequestUtils.fetchHtml on the stored value. A matching script without the key does not
     * stop the search.
     */
    @JavascriptInterface
    fun getResourceText(sign: String, key: String): String? {

        for (jr in WebScriptCache.scripts) {
            if (jr.unid == sign) {
                val v = jr.resource[key]
                if (v != null) {
                    return NetRequestUtils.fetchHtml(-1, v)
                }
            }
        }
        return null
    }

    /**
     * Unlike getResourceText, returns the stored value itself as UTF-8 Base64, not the content it
     * refers to.
     */
    @JavascriptInterface
    fun getResourceUrl(sign: String, key: String): String? {
        for (jr in WebScriptCache.scripts) {
            if (jr.unid == sign) {
                val v = jr.resource[key]
                if (v != null) {
                    return EncodeUtils.base64Encode2String(v.toByteArray(Charsets.UTF_8))
                }
            }
        }
        return null
    }


    /**
     * Serialized with Gson and sent to the page; readyState stays 4 in every payload because
     * nothing here changes it.
     */
    class xmlHttpResponse : Any(){
        var status = 0
        var statusText = ""
        var finalUrl = ""
        var readyState = 4
        var response = ""
        var responseHeaders: Headers? = null
    }

    /**
     * The page passes url before name, while WebUtils.download takes name first, so the order is
     * swapped here.
     */
    @JavascriptInterface
    fun download(url: String, name: String) {
         WebUtils.download(name, url)
    }

    /**
     * Blocks the calling thread up to 10 seconds waiting for the dialog callback. If the dialog
     * has not answered by then, it returns the initial empty string.
     */
    @JavascriptInterface
    fun input(name:String):String{
        val latc = CountDownLatch(1)
        val v = Ref.ObjectRef<String>()

        v.element = ""
        DialogUtils2.showInputDialog(name, name, "", 1) { element ->
            v.element = element as String
            latc.countDown()
        }
        try {
            latc.await(10, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }


        return v.element!!
    }

    /**
     * Shows an AlertDialog through App.withActivity and waits up to timeout milliseconds, where 0
     * means 300000. It returns 0 only if the positive button was pressed, and -1 after cancel or
     * timeout.
     */
    @JavascriptInterface
    fun notification(
        title:String ,
        text:String ,
        image: String,
        highlight: Boolean,
        silent: Boolean,
        timeout: Int
    ) : Int {
        val v = CountDownLatch(1)
        val d = Ref.BooleanRef()
        App.withActivity{ val activity = this
            val builder = AlertDialog.Builder(activity)
            if (title.isNotEmpty()) {
                builder.setTitle(title)
            }
            builder.setMessage(text)
            builder.setPositiveButton("确定") { di, i ->
                d.element = true
                v.countDown()
            }
            builder.setOnCancelListener {
                v.countDown()
            }
            builder.show()
        }
        val ct = if (timeout == 0) {
            300000L
        } else {
            timeout.toLong()
        }
        try {
            v.await(ct, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        if (d.element) {
            return 0
        }


        return -1
    }

    /**
     * Posts the open to the UI thread, and any exception it throws is discarded.
     */
    @JavascriptInterface
    fun openInTab(url: String){
        val i = Runnable {
            try {
                UrlRouter.openInApp(url)
            } catch (e: Exception) {
            }
        }
        ThreadUtils.runOnUiThread(i)
    }

    /**
     * Example: downloaderType 0 gives
     * {"scriptHandler":…,"downloadMode":"native","script":{"author":""}}. Types 1 and 2 set other
     * labels, and any other type leaves downloadMode out; sign is not read.
     */
    @JavascriptInterface
    fun info(sign: String):String {
        val jsonf = JSONObject()
        jsonf.put("scriptHandler","Tampermonkey")
        when(AppSettings.downloaderType){
            0 ->{
                jsonf.put("downloadMode","native")
            }
            1 ->{
                jsonf.put("downloadMode","IDM")
            }
            2 ->{
                jsonf.put("downloadMode","ADM")
            }
        }
        val json = JSONObject()
        json.put("author","")
        jsonf.put("script",json)
        return jsonf.toString()
    }

    @JavascriptInterface
    fun download(url: String) { }

}

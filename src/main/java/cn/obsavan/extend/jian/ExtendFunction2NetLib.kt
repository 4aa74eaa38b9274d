/*
 * Builds and runs HTTP requests for the script runtime in two ways. sendHttpRequest accepts either
 * a JSON request description or a bare URL and maps it onto HttpClass. It runs the request
 * synchronously with OkHttp and returns an HttpCallback serialized to JSON, and it calls itself
 * again when a script redirect is found in the body. loadNetResource fills a NetItem from script
 * arguments and the caller's variables and starts an asynchronous request with a RequestCallback.
 * It then blocks on a latch for up to 20 seconds before returning the EON result. buildRequestInfo
 * turns a NetItem's fields and an error text into a log message.
 */
package cn.obsavan.extend.jian

import app.renroto.ScriptLogger
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.item.NetItem
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import app.files.HttpClients
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.template.TemplateExpander

object ExtendFunction2NetLib {

    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun sendHttpRequest(json: String): String? {
        // cb collects the status, headers and body, and it is returned serialized even after a
        // failure, in which case state is -1 and msg holds the exception text.
        val cb = HttpCallback()
        var httpClass: HttpClass? = null

        try {
            // The JSON path is taken only when the input parses as an object with a non-null
            // "url". Any parse error is swallowed, so the input falls through to the plain-URL
            // branch.
            val obj = JSONObject(json)
            if (!obj.isNull("url")){
                httpClass = Gson().fromJson(json,HttpClass::class.java)
                try {
                    // A JSON request without a "redirect" key always gets redirect set to true, so
                    // redirects are followed unless the JSON sets the key to false.
                    if (obj.isNull("redirect")) httpClass!!.redirect = true
                } catch (e : Exception) {}
            }
        } catch (e: Exception) {
        }

        // Not a JSON request description: treat the input as a plain URL
        if (httpClass == null) {
            if (!json.startsWith("http")) return null
            httpClass = HttpClass().apply { url = json }
        }

        var builder = Request.Builder().url(httpClass.url!!)

        // Only a missing head map gets the default User-Agent from AppData. A supplied map, even
        // an empty one, is used as it is.
        if (httpClass.head == null){
            httpClass.head = HashMap()
            httpClass.head!!["User-Agent"] = AppData.webViewCoreUa
        }

        // When encode is set, each header value is percent-encoded in that charset, so a space is
        // sent as "+".
        if (!httpClass.encode.isNullOrEmpty()){
            httpClass.head!!.forEach {
                builder.addHeader(it.key,URLEncoder.encode(it.value,httpClass.encode))
            }
        }else {
            httpClass.head!!.forEach {
                builder.addHeader(it.key,it.value)
            }
        }

        // post takes precedence over postJson, which is used only when post is null.
        if (httpClass.post != null){
            // A post map whose only key is "@" with a non-empty value is sent as a raw JSON body.
            // Any other map is sent as form fields.
            if (httpClass.post?.size == 1 && !httpClass.post!!["@"].isNullOrEmpty()){
                val mediaType = try {
                    "application/json;charset=utf-8".toMediaTypeOrNull()
                } catch (e:IllegalArgumentException) {
                    null
                }
                builder.method("POST", httpClass.post!!["@"]!!.toRequestBody(mediaType))
            }else {
                // Names and values are added as already encoded form fields
                val form = FormBody.Builder()
                // addEncoded does not escape again, so form values go out either unchanged or
                // percent-encoded exactly once in the encode charset.
                if (!httpClass.encode.isNullOrEmpty()){
                    httpClass.post!!.forEach {
                        val v = URLEncoder.encode(it.value,httpClass.encode)
                        form.addEncoded(it.key, v)
                    }
                }else{
                    httpClass.post!!.forEach {
                        form.addEncoded(it.key, it.value)
                    }
                }
                builder = builder.method("POST",  form.build())
            }

        }else if (httpClass.postJson != null){
            // A missing or empty encode falls back to utf-8 for the content-type charset.
            var charset = httpClass.encode ?: "utf-8";if (charset.isEmpty()) charset = "utf-8"
            val mediaType = "application/json;charset=$charset".toMediaTypeOrNull()
            builder = builder.method("POST", httpClass.postJson!!.toRequestBody(mediaType))
        }

        try {
            val client = HttpClients.getDefaultClient(2,httpClass.redirect)
            val request = builder.build()
            // execute() is synchronous, so the calling thread blocks until the response arrives or
            // the call fails.
            val response = client.newCall(request).execute()
            // Each header is kept both as a "name:value" line and in the map. For repeated names
            // every line is kept, but the map holds only the last value.
            for (header in response.headers){
                cb.headers.add("${header.first}:${header.second}")
                cb.head[header.first] = header.second
            }
            cb.state = response.code
            // When decode is set, the raw body bytes are decoded with that charset. Otherwise
            // string() picks the charset from the response.
            cb.code = if (!httpClass.decode.isNullOrEmpty()){
                val bytes = response.body!!.bytes()
                String(bytes, Charset.forName(httpClass.decode!!))
            }else{
                response.body!!.string()
            }

            // When redirects are followed and the body yields a target, the old URL becomes the
            // Referer. The same settings are serialized back to JSON and sent again, and that
            // call's result replaces cb.
            if (httpClass.redirect){
                if (NetRequestUtils.parseScriptRedirect(httpClass.url!!,cb.code) != null){
                    httpClass.head!!["Referer"] = httpClass.url!!
                    httpClass.url =  NetRequestUtils.parseScriptRedirect(httpClass.url!!,cb.code)
                    return sendHttpRequest(GsonUtils.toJson(httpClass))
                }
            }
        }catch (e:Exception){
            // Failures while connecting, reading the body or looking up the decode charset all end
            // up here.
            e.printStackTrace()
            cb.state = -1
            cb.msg = e.toString()
            e.printStackTrace()
        }

        return Gson().toJson(cb)
    }

    @JvmStatic
    fun buildRequestInfo(item: NetItem, error:String):String{
        // Each section is added only for a non-empty field, so with all fields empty and no error
        // the text is just the heading and the address line.
        val builder = StringBuilder("提交信息 ---\n")
        builder.append("地址:" + item.url + "\n")
        if (!item.post.isNullOrEmpty()) {
            builder.append("提交:" + item.post + "\n")
        }
        if (!item.code.isNullOrEmpty()) {
            builder.append("POST:" + item.code + "\n")
        }
        if (!item.cookie.isNullOrEmpty()) {
            builder.append("COOKIE:" + item.cookie + "\n")
        }
        if (!item.ua.isNullOrEmpty()) {
            builder.append("标识头:" + item.ua + "\n")
        }
        if (!item.header.isNullOrEmpty()) {
            builder.append("协议头:" + item.header + "\n")
        }
        if (error.isNotEmpty()) {
            builder.append("\n失败信息 ---\n")
            builder.append(error)
        }

        return builder.toString()
    }
    

    /**
     * The JSON result of sendHttpRequest. state holds the HTTP status code, stays 0 by default and
     * is -1 on failure, while code holds the body text.
     */
    class HttpCallback : Serializable {
        
        var state = 0
        
        var msg: String = ""

        var code: String = ""
        
        var head: MutableMap<String,String> = HashMap()

        var headers: ArrayList<String> = ArrayList()
    
    }
    
    /**
     * The request description that Gson reads from the caller's JSON, whose keys match these field
     * names.
     */
    class HttpClass : Serializable {
        var url: String? = null
        var post: MutableMap<String,String>? = null
        var postJson:String? = null
        var decode:String? = null //编码
        var encode:String? = null //编码
        var head: MutableMap<String, String>? = null
        var redirect = true
    }

    // Expands the variables referenced in the string using the given api
    @JvmStatic
    fun replaceApiVars(api: JianLeiApi, str: String): String = TemplateExpander.expandPlaceholders(str) { name -> api.getVar(name as String) }

    @Throws(ParserException::class)
    fun loadNetResource(cmd: List<Any?>, api: JianLeiApi): EON? {
        val net = NetItem()
        net.mode = 1
        if (cmd.size == 1) {
            val obj = cmd[0]
            var pnVal = -1
            if (obj is EON) {
                // The EON argument is stored in the config before the NetItem is initialized from
                // it.
                api.setConf("lei_tag_net_eon", obj)
                net.inin(obj)
            } else {
                if (!(obj is String)) return null
                net.url = obj
            }
            val pn = api.curLeiVars()["PN"]
            // An Int PN is clamped to at least 1 and then replaced by qishi + dizheng * (PN - 1)
            // while placeholders expand. For example, qishi 0, dizheng 20 and PN 3 give 40. The
            // original PN is restored afterwards.
            if (pn is Int) {
                pnVal = pn
                if (pnVal < 1) pnVal = 1
                api.setVar("PN", net.qishi + net.dizheng * (pnVal - 1))
            }
            val targetUrl = api.curLeiVars()["MMM目标加载地址"]
            // A String under this variable key overrides the URL and is removed, so it applies to
            // one load only.
            if (targetUrl is String) {
                net.url = targetUrl
                api.curLeiVars().remove("MMM目标加载地址")
            }
            // Null fields become empty strings before placeholder expansion, and the expanded URL
            // is then passed through getBaseUrl.
            net.url = api.getBaseUrl(replaceApiVars(api, net.url ?: ""))
            net.post = replaceApiVars(api, net.post ?: "")
            net.code = replaceApiVars(api, net.code ?: "")
            net.cookie = replaceApiVars(api, net.cookie ?: "")
            net.header = replaceApiVars(api, net.header ?: "")
            net.ua = replaceApiVars(api, net.ua ?: "")
            if (pnVal != -1) api.setVar("PN", pnVal)
            val countDownLatch = CountDownLatch(1)
            val startTime = System.currentTimeMillis()
            val eon = EON()
            val name = "取网络资源 ：${net.url} "
            api.parserListener?.let { ScriptLogger.onEventDefaults(it, "开始$name", 0, buildRequestInfo(net, ""), 0) }
            NetRequestUtils.requestByMode(net.mode,NetRequestUtils.buildRequest(net),
                RequestCallback(
                    api,
                    name,
                    startTime,
                    this,
                    net,
                    eon,
                    countDownLatch,
                )
            )
            // The wait ends when the latch handed to RequestCallback counts down or after 20
            // seconds. A timeout raises no error, and eon is returned with whatever it holds.
            try {
                countDownLatch.await(20, TimeUnit.SECONDS)
            } catch (e1: InterruptedException) {
                e1.printStackTrace()
            }
            // Elapsed time in milliseconds, measured from just before the request was started.
            eon["用时"] = System.currentTimeMillis() - startTime
            // Walk up the parents until the running lei is found
            var current: JianLeiApi? = api
            var lei: JianRunLei? = null
            // The loop climbs through JianLei2 and JianLeiChild parents until it reaches a
            // JianRunLei, and it stops on any other type, including null.
            while (true) {
                if (current is JianRunLei) {
                    lei = current
                    break
                } else if (current is JianLei2) {
                    current = current.parent
                } else if (current is JianLeiChild) {
                    current = current.parent
                } else {
                    break
                }
            }
            if (lei != null) {
                val ex = lei.extend()
                // Only the first NetItem is recorded on the extend, so later loads leave the
                // earlier one in place.
                if (ex != null && ex.net == null) {
                    ex.net = net
                }
            }
            return eon
        }
        return null
    }
}

/*
 * Connects a Rhino JavaScript engine to the app. run2 prepends a prelude to the caller's script
 * and evaluates it with this object bound as javaContext. The prelude holds JS wrappers generated
 * by reflection for each JsExposed method, plus the bundled cryptojs.js. Each wrapper invokes its
 * Kotlin method reflectively and converts the result according to the annotation's returnType. The
 * exposed methods cover OkHttp requests built from a JSON description (JZ, getHttp, writeNetFile),
 * requests through RequestItem (m_request), file and cache access kept inside fixed directories by
 * resolveInside, E2 and E3 rule evaluation, script variables and page opening.
 */
package cn.obsavan.apps.utils

import android.text.TextUtils


import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.ERunManager
import cn.obsavan.apps.extend.script.app.ScriptRunner
import cn.obsavan.apps.extend.ev.ev.EV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.RequestItem
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.net.SslUtils
import cn.obsavan.mbrowser.R
import app.files.FileUtils2

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.URLEncoder
import java.nio.charset.Charset

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject
import org.jsoup.Jsoup
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.ScriptableObject

/**
 * dataCode is handed back unchanged by getCode. e3Data decides the storage paths, the variables
 * and how pages open, and most file methods give up when it is null. ev is only passed on to
 * E2Utils.
 */
class JsUtils(val dataCode: String, val e3Data: E3Context?, val ev: EV?) {
    /**
     * Prelude text that run2 puts in front of every script; it is built once in init.
     */
    private var allFunctions: String
    /**
     * Its class loader is bound as javaLoader, so the prelude's Class.forName call can resolve
     * this class.
     */
    private val clazz: Class<*> = javaClass
    val ERROR_TAG: String
    /**
     * URLs that the nested JZ calls are currently following on this instance; it stops body-driven
     * redirects from looping back to a URL already in the chain.
     */
    private val redirectChain = HashSet<String>()

    /**
     * getAllFunctions leaves a single %s, the class name for Class.forName, which is filled here;
     * cryptojs.js is appended afterwards so its functions are in scope for every script.
     */
    init {
        allFunctions =
            String.format(getAllFunctions(), javaClass.name)
        allFunctions += "\n\n" + FileUtils2.readAsset(App.getContext(), "js/cryptojs.js")
        ERROR_TAG = "JS " + App.getString(R.string.错误)
    }

    /**
     * JZ serializes this to JSON for the script. state is the HTTP status, or -1 on failure; msg
     * is the exception text; code is the body text. head maps header names to values, so a
     * repeated header keeps its last value, while headers keeps every header as "name:value".
     */
    class HttpCallback : Serializable {
        var state = 0
        var msg = ""
        var code = ""
        var head: MutableMap<String, String> = HashMap()
        var headers = ArrayList<String>()
    }

    /**
     * Request description that Gson fills from the script's JSON. post holds form fields, or a
     * lone "@" entry that is sent as a raw JSON body. postJson is used only when post is absent.
     * encode is the charset used to URL-encode header and form values.
     */
    inner class HttpClass : Serializable {
        var url: String? = null
        var post: MutableMap<String, String>? = null
        var postJson: String? = null
        var head: MutableMap<String, String>? = null
        var encode: String? = null

        // 响应内容的字符集，为空时按默认方式解码
        var decode: String? = null
        /**
         * Passed to NetUtils.getHttpClient. In JZ it also turns on following a URL that
         * NetUtils.findRedirectUrl extracts from the response body.
         */
        var redirect = true
    }


    /**
     * Takes either a JSON description or a bare URL and always answers with HttpCallback JSON,
     * unless the input is unusable. For example, "abc" returns null, while a string starting with
     * "http" becomes a GET request with the default User-Agent.
     */
    @JsExposed(returnType = 2)
    fun JZ(obj: String): String? {
        val httpCallback = HttpCallback()
        var httpClass: HttpClass?
        try {
            val jsonobject = JSONObject(obj)
            // Gson can build this inner class without running its field initializers, so a missing
            // redirect key is forced to true here explicitly.
            httpClass = if (jsonobject.isNull("url")) null else Gson().fromJson(
                obj,
                HttpClass::class.java
            ).apply {
                if (jsonobject.isNull("redirect")) {
                    redirect = true
                }
            }
        } catch (e: Exception) {
            httpClass = null
        }
        // This branch is reached when the input is not valid JSON, or when it is JSON whose url is
        // missing or null.
        if (httpClass == null) {
            if (!obj.startsWith("http")) return null
            httpClass = HttpClass().apply {
                url = obj
            }
        }
        val request = Request.Builder()
        request.url(httpClass.url!!)

        // The default User-Agent is added only when no head map is given at all; a supplied map
        // without User-Agent is sent as it is.
        if (httpClass.head == null) {
            httpClass.head = hashMapOf("User-Agent" to AppData.webviewDefaultUa)
        }
        val encode = httpClass.encode
        val heads = httpClass.head
        // With an encode charset, header values pass through URLEncoder; for example, with "UTF-8"
        // the value "a b" is sent as "a+b".
        if (!encode.isNullOrEmpty()) heads!!.forEach {
            request.addHeader(
                it.key,
                URLEncoder.encode(it.value, encode)
            )
        } else heads!!.forEach {
            request.addHeader(it.key, it.value)
        }
        val posts = httpClass.post
        // A body is sent as raw JSON only when post has exactly one entry, keyed "@", with a
        // non-empty value. For example, {"@":"x","k":"v"} is posted as a form with both fields.
        if (posts != null && posts.size == 1 && !posts["@"].isNullOrEmpty()) {
            request.post(
                posts["@"]!!.toRequestBody(
                    "application/json;charset=utf-8".toMediaTypeOrNull()
                )
            )
        } else if (posts != null) {
            val b = FormBody.Builder()
            // addEncoded takes values as already encoded, so without encode the form values go out
            // verbatim.
            if (!encode.isNullOrEmpty()) {
                posts.forEach {
                    b.addEncoded(it.key, URLEncoder.encode(it.value, encode))
                }
            } else {
                posts.forEach {
                    b.addEncoded(it.key, it.value)
                }
            }

            request.post(b.build())

        } else if (httpClass.postJson != null) {
            // When none of the three body forms is present, no post is set and the request stays a
            // GET.
            request.post(
                httpClass.postJson!!.toRequestBody(
                    ("application/json;charset=" + if (encode.isNullOrEmpty()) "utf-8" else encode).toMediaTypeOrNull()
                )
            )
        }

        try {
            val requ = request.build()
            val client = NetUtils.getHttpClient(httpClass.redirect)
            val response = client.newCall(requ).execute()
            val headers: Headers = response.headers
            // Every response header is recorded twice: once in the list, which keeps duplicates,
            // and once in the map, where the last value wins.
            for (v in 0 until headers.size) {
                httpCallback.headers.add(
                    headers.name(v) +
                            ":" +
                            headers.value(v)
                )
                httpCallback.head[headers.name(v)] = headers.value(v)
            }
            httpCallback.state = response.code
            // Without decode, OkHttp's string() chooses the charset from the Content-Type header,
            // falling back to UTF-8; otherwise the raw bytes are decoded with the named charset.
            httpCallback.code = if (cn.obsavan.toolutils.JsUtils.isEmpty(httpClass.decode)) response.body!!.string() else String(
                response.body!!.bytes(),
                Charset.forName(httpClass.decode)
            )
            // Trace: the body of A points to B, so the Referer becomes A, the url becomes B, the
            // chain becomes {A}, and JZ recurses. If B's body points back to A, A is already in
            // the chain, so B's result is returned. The finally block empties the chain again as
            // the calls unwind.
            if (httpClass.redirect) {
                val next = NetUtils.findRedirectUrl(httpClass.url!!, httpCallback.code)
                val current = httpClass.url!!
                if (next != null && next != current && next !in redirectChain) {
                    httpClass.head!!["Referer"] = current
                    httpClass.url = next
                    redirectChain.add(current)
                    try {
                        return JZ(
                            GsonUtils.toJson(httpClass)
                        )
                    } finally {
                        redirectChain.remove(current)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are reported inside the returned JSON, not thrown to the script.
            e.printStackTrace()
            httpCallback.state = -1
            httpCallback.msg = e.toString()
            e.printStackTrace()
        }

        return Gson().toJson(httpCallback)
    }


    /**
     * Writes under AppData.dataRoot. It needs a non-null e3Data and returns false when the name
     * leaves that directory or the write fails.
     */
    @JsExposed(returnType = 3)
    fun downloadStr(fileName: String, content: String): Boolean {
        if (e3Data == null) return false
        val target = resolveInside(AppData.dataRoot, fileName) ?: return false
        return FileIOUtils.writeFileFromString(target.path, content)
    }

    /**
     * The name is appended directly to the dir string, and the result is accepted only if its
     * canonical path lies strictly below the canonical dir. For example, with dir "/d/", "a/../b"
     * resolves to "/d/b" and is accepted, while "../b" resolves to "/b" and gives null. An
     * IOException also gives null.
     */
    private fun resolveInside(dir: String, name: String): File? {
        return try {
            val base = File(dir).canonicalFile
            val target = File(dir + name).canonicalFile
            if (target.path.startsWith(base.path + File.separator)) target else null
        } catch (e: IOException) {
            null
        }
    }


    /**
     * With e3Data, the string runs in a new ScriptRunner over a fresh E3Context built from it.
     * Without e3Data it goes to ERunManager at coordinates 0,0, where failures appear in a dialog
     * through JsErrorCallback. Either result is turned into a string.
     */
    @JsExposed(returnType = 1)
    fun e3(str: String): String {
        if (e3Data != null) {
            val re = ScriptRunner(E3Context(e3Data),false)

            val rs = re.eval(str)

            return if (rs is String) {
                rs
            } else rs.toString()
        }
        val rs = ERunManager.runScript(0f,0f,str,JsErrorCallback(str))
        return if (rs is String) {
            rs
        } else rs.toString()
    }

    /**
     * Jsoup fetches the page with a 10-second timeout and the app's SSL socket factory.
     * ignoreContentType lets non-HTML bodies through. The result is the parsed document serialized
     * again, not the raw bytes, and it is null on a null url or any exception.
     */
    @JsExposed(returnType = 1)
    fun get0(url: String?): String? {
        if (url == null) return null
        return try {
            val x =  Jsoup.connect(url).timeout(10000)
            x.sslSocketFactory(SslUtils.getSslSocketFactory())
            x.header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
            x.userAgent(AppData.webviewDefaultUa)
            x.ignoreContentType(true)
            x.get().html()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 生成 JS 端的包装函数，每个带 [JsExposed] 的方法都通过反射从 javaContext 调用。
     */
    private fun getAllFunctions(): String {
        // For e2(code, rule) with returnType 1, the generated code is: var method_e2 =
        // ScriptAPI.getMethod("e2",[java.lang.String,java.lang.String]); function
        // e2(param0,param1){var retStr = method_e2.invoke(javaContext,param0,param1);return retStr
        // + '';}
        val methods = javaClass.declaredMethods
        var functionAll =
            " var ScriptAPI = java.lang.Class.forName(\"%s\", true, javaLoader);" + "\n"
        for (method in methods) {
            val qme = method.getAnnotation(
                JsExposed::class.java
            ) ?: continue
            val methodName = method.name
            var methodParam2 = ""
            var methodParam = ""
            var methodParam3 = ""
            // The Java parameter class names choose the exact overload in getMethod, and the JS
            // parameters are simply named param0, param1 and so on.
            if (method.parameterTypes.size > 0) {
                val paramTypes = Array(method.parameterTypes.size) { "" }
                val paramName = Array(method.parameterTypes.size) { "" }
                for (i in method.parameterTypes.indices) {
                    paramTypes[i] = method.parameterTypes[i].name
                    paramName[i] = "param$i"
                }
                methodParam = String.format(",[%s]", TextUtils.join(",", paramTypes))
                methodParam2 = TextUtils.join(",", paramName)
                methodParam3 = ",$methodParam2"
            }
            var returnFlag = ""
            // Kotlin functions returning Unit compile to void. returnFlag only affects the
            // fallback branch below.
            if (method.returnType.simpleName != "void") returnFlag = "return"
            functionAll += String.format(
                " var method_%s = ScriptAPI.getMethod(\"%s\"%s);" + "\n",
                methodName,
                methodName,
                methodParam
            )
            // Under returnType 1, a Java null becomes the JS string "null". Under returnType 3,
            // only a result whose text is exactly "true" gives true.
            functionAll += when (qme.returnType) {
                1 -> String.format(
                    " function %s(%s){" +
                            "var retStr = method_%s.invoke(javaContext%s);" +
                            "return retStr + '';}",
                    methodName,
                    methodParam2,
                    methodName,
                    methodParam3
                )
                2 -> String.format(
                    " function %s(%s){" +
                            "var retStr = method_%s.invoke(javaContext%s);" +
                            "return JSON.parse(retStr);}",
                    methodName,
                    methodParam2,
                    methodName,
                    methodParam3
                )
                3 -> String.format(
                    " function %s(%s){" +
                            "var retStr = method_%s.invoke(javaContext%s);" +
                            "return retStr + '' == 'true';}",
                    methodName,
                    methodParam2,
                    methodName,
                    methodParam3
                )
                4 -> String.format(
                    " function %s(%s){" +
                            "return method_%s.invoke(javaContext%s);" +
                            "}",
                    methodName,
                    methodParam2,
                    methodName,
                    methodParam3
                )
                else -> String.format(
                    " function %s(%s){" +
                            "%s method_%s.invoke(javaContext%s);" +
                            "}",
                    methodName,
                    methodParam2,
                    returnFlag,
                    methodName,
                    methodParam3
                )
            }
        }
        // request wraps a plain string as {'url': obj} and passes the JSON text to m_request. 打开
        // and evalE3 are aliases of open and e3.
        return functionAll +
                " \n function request(obj){if(typeof(obj) == \"string\") {return request({'url':obj})}else{return m_request(JSON.stringify(obj))}}" +
                "\n function 打开(url){return open(url)};" +
                "\n function evalE3(str){return e3(str)};"
    }

    /**
     * When a script calls this, the exception comes out of the reflective invoke and run2's catch
     * reports it as an E3Exception.
     */
    @JsExposed
    fun BC(msg: String) {
        throw Exception("执行JS时发生错误 $msg")
    }

    /**
     * A non-throwing form of run2: on failure it reports to e3Data's error handler, if there is
     * one, shows a toast and returns null.
     */
    fun runScript(js: String): String? {
        return try {
            run2(js)
        } catch (e: Exception) {
            val msg = "执行JS脚本发生错误 $e :\n\n $js"
            e3Data?.getErrorHandler()?.onError(-1,msg,"")
            App.toastRes(R.string.发生错误2)
            null
        }
    }

    /**
     * Same as JZ; the returnType 2 wrapper turns the JSON into a JS object.
     */
    @JsExposed(returnType = 2)
    fun 加载(obj: String): String? {
        return JZ(obj)
    }

    /**
     * Goes through e2Rex to the same E2Utils.parse call that e2 makes.
     */
    @JsExposed(returnType = 1)
    fun E2(code: String, rule: String): String {
        return e2Rex(code, rule)
    }

    @JsExposed
    fun alert(value: String) {
        DiaUtils.showMessage(value)
    }

    @JsExposed(returnType = 1)
    fun e2(code: String, rule: String): String {
        return E2Utils.parse(code, rule,e3Data,ev)
    }

    /**
     * The list is serialized as a JSON array, which the wrapper parses into a JS array.
     */
    @JsExposed(returnType = 2)
    fun e2Arr(code: String, rule: String): String {
        return Gson().toJson(E2Utils.parseList(code, rule,e3Data,ev))
    }

    @JsExposed(returnType = 1)
    fun e2Rex(code: String, rule: String): String {
        return E2Utils.parse(code, rule,e3Data,ev)
    }

    /**
     * A null url fails at the !!, and a null fetch result reaches JS as the string "null".
     */
    @JsExposed(returnType = 1)
    fun get1(url: String?): String? {
        return NetUtils.fetchText(url!!)
    }

    /**
     * Returns the dataCode given to the constructor.
     */
    @JsExposed(returnType = 1)
    fun getCode(): String {
        return dataCode
    }

    /**
     * Without e3Data this returns null, which the returnType 1 wrapper turns into the string
     * "null".
     */
    @JsExposed(returnType = 1)
    fun getVar(sign: String): String? {
        return e3Data?.getVar(sign)
    }

    /**
     * Reads from the extension's data/file/ directory under AppData.getIdPath. An empty name, a
     * path outside that directory or any read exception gives "".
     */
    @JsExposed(returnType = 1)
    fun readStr(fileName: String): String {
        if (e3Data==null) return ""
        val qjtt = e3Data.getInfo().id
        var readStr = ""
        if (fileName.isNotEmpty()) try {
            val target = resolveInside(AppData.getIdPath(qjtt) + "data/file/", fileName)
            if (target != null) readStr = FileIOUtils.readFile2String(target.path)
        } catch (ignore: Exception) {
        }
        return readStr
    }

    /**
     * With no returnType, the fallback wrapper returns the invoked Java Boolean as it is, not a
     * converted JS boolean. The cache directory is per extension id, and it is created when
     * missing.
     */
    @JsExposed
    fun writeCahce(key: String, content: String): Boolean {
        if (e3Data==null) return false
        val qjtt = e3Data.getInfo().id
        if ("" != key) {
            val dir = AppData.cacheRoot + "qm_" + qjtt + "/"
            val file = File(dir)
            if (!file.exists()) file.mkdirs() else file.isDirectory
            val target = resolveInside(dir, key) ?: return false
            return FileIOUtils.writeFileFromString(target.path, content)
        }
        return false
    }

    /**
     * The counterpart of writeCahce over the same directory. An empty key, an escaping key or a
     * missing file gives "".
     */
    @JsExposed(returnType = 1)
    fun readCache(key: String): String {
        if (e3Data==null) return ""
        val qjtt = e3Data.getInfo().id
        var readStr = ""
        if ("" != key) {
            val dir = AppData.cacheRoot + "qm_" + qjtt + "/"
            val file = File(dir)
            if (!file.exists()) file.mkdirs() else file.isDirectory
            val target = resolveInside(dir, key) ?: return ""
            readStr = FileIOUtils.readFile2String(target.path) ?: ""
        }
        return readStr
    }

    /**
     * An "http" prefix means a plain text fetch, which throws if it returns null. An "mdata"
     * prefix gives "". Anything else is parsed as HttpClass JSON, and any failure in that path is
     * rethrown as an Exception carrying the cause.
     */
    @JsExposed(returnType = 1)
    fun getHttp(obj: String): String? {
        if (obj.startsWith("http")) {
            return NetUtils.fetchText(obj) ?:
            throw Exception(App.getString(R.string.加载网络文件失败))
        }
        if (obj.startsWith("mdata")) {
            return ""
        }

        try {
            val httpClass = Gson().fromJson(obj, HttpClass::class.java)
                ?: return null
            if (httpClass.head == null) {
                httpClass.head = hashMapOf("User-Agent" to AppData.webviewDefaultUa)
            }
            val request = Request.Builder()
            request.url(httpClass.url!!)
            val posts = httpClass.post
            val encode = httpClass.encode
            if (posts != null && posts.size == 1 && !posts["@"].isNullOrEmpty()) {
                request.post(
                    posts["@"]!!.toRequestBody(
                        "application/json;charset=utf-8".toMediaTypeOrNull()
                    )
                )
            } else if (posts != null) {
                val b = FormBody.Builder()
                if (!encode.isNullOrEmpty()) {
                    posts.forEach {
                        b.addEncoded(it.key, URLEncoder.encode(it.value, encode))
                    }
                } else {
                    posts.forEach {
                        b.addEncoded(it.key, it.value)
                    }
                }

                request.post(b.build())

            } else if (httpClass.postJson != null) {
                request.post(
                    httpClass.postJson!!.toRequestBody(
                        ("application/json;charset=" + if (encode.isNullOrEmpty()) "utf-8" else encode).toMediaTypeOrNull()
                    )
                )
            }

            // Unlike JZ, the headers are added after the body, no response headers are collected,
            // and body-driven redirects are not followed.
            if (!encode.isNullOrEmpty()) {
                val heads = httpClass.head
                heads?.forEach {
                    request.addHeader(it.key, URLEncoder.encode(it.value, encode))
                }
            } else {
                val heads = httpClass.head
                heads?.forEach {
                    request.addHeader(it.key, it.value)
                }
            }
            val requ = request.build()
            val client = NetUtils.getHttpClient()
            val response = client.newCall(requ).execute()
            return if (cn.obsavan.toolutils.JsUtils.isEmpty(httpClass.decode)) {
                response.body!!.string()
            } else
                String(response.body!!.bytes(), Charset.forName(httpClass.decode))
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception("无法加载网络文件 $e ")
        }
    }

    /**
     * Turns a fetch-style object into a RequestItem for NetUtils.request and returns its result as
     * JSON. A missing url, or any other failure, becomes an E3Exception with code -1.
     */
    @JsExposed(returnType = 2)
    fun m_request(str: String): String? {
        return try {
            val qjson = JSONObject(str)
            val args = RequestItem()
            args.setUrl(qjson.getString("url"))
            val heads = cn.obsavan.apps.utils.AppUtils.getJsonValue(qjson, "headers", JSONObject(), 5)!!
            for (s in heads.keys()) {
                args.headers[s] = cn.obsavan.apps.utils.AppUtils.getStringOr(heads, s, "")!!
            }
            // The request becomes a POST when method is "post" or post is "true", compared without
            // regard to case.
            if (cn.obsavan.apps.utils.AppUtils.getStringOr(qjson, "method", "")!!.equals("post", ignoreCase =  true) ||
                cn.obsavan.apps.utils.AppUtils.getStringOr(qjson, "post", "")!!.equals("true", ignoreCase = true)
            ) {
                args.post = HashMap()
                // With json "true", the body string is stored under the "@" key, which is the key
                // JZ and getHttp treat as a raw JSON body; otherwise each key of the body object
                // becomes a field.
                if (cn.obsavan.apps.utils.AppUtils.getStringOr(qjson, "json", "")!!
                        .equals("true", ignoreCase =  true)
                ) {
                    args.post!!["@"] = qjson.getString("body") ?: qjson.getString("body")
                    ?: ""
                } else {
                    val bodys = cn.obsavan.apps.utils.AppUtils.getJsonValue(qjson, "body", JSONObject(), 5)!!
                    for (s in bodys.keys()) {
                        args.post!![s] = cn.obsavan.apps.utils.AppUtils.getStringOr(bodys, s, "")!!
                    }
                }
            }
            args.setEncode(cn.obsavan.apps.utils.AppUtils.getStringOr(qjson, "encode", "")!!)
            args.setDecode(cn.obsavan.apps.utils.AppUtils.getStringOr(qjson, "decode", "")!!)
            // cacheTime and mode default to 0 when they are absent.
            args.cacheTime = cn.obsavan.apps.utils.AppUtils.getIntOr(qjson, "cacheTime", 0)

            GsonUtils.toJson(
                NetUtils.request(cn.obsavan.apps.utils.AppUtils.getIntOr(qjson, "mode", 0),args)
            )
        } catch (e: Exception) {
            throw E3Exception(-1,"请求参数有误 $e")
        }
    }

    /**
     * Creates any missing parent directories of the target, so names such as "a/b.txt" work. An
     * empty name or a path outside data/file/ returns false.
     */
    @JsExposed(returnType = 3)
    fun writeStr(fileName: String, content: String): Boolean {
        if (e3Data==null) return false
        val qjtt = e3Data.getInfo().id
        return if (fileName.isNotEmpty()) {
            val dir = AppData.getIdPath(qjtt) + "data/file/"
            val target = resolveInside(dir, fileName) ?: return false
            val file = target.parentFile ?: return false
            if (!file.exists()) file.mkdirs() else file.isDirectory
            FileIOUtils.writeFileFromString(target.path, content)
        } else false
    }

    /**
     * Builds the request exactly as JZ does but saves the response bytes through QvUtils.saveFile
     * instead of returning text. A null body or any exception gives false, and a missing e3Data
     * throws.
     */
    @JsExposed(returnType = 3)
    fun writeNetFile(saveName: String, obj: String): Boolean {
        if (e3Data == null) throw E3Exception(-1,"writeNetFile 函数仅允许在扩展中运行，调试中无法执行。")
        var httpClass: HttpClass?
        try {
            val jsonobject = JSONObject(obj)
            httpClass = if (jsonobject.isNull("url")) null else Gson().fromJson(
                obj,
                HttpClass::class.java
            ).apply {
                if (jsonobject.isNull("redirect")) {
                    redirect = true
                }
            }
        } catch (e: Exception) {
            httpClass = null
        }
        if (httpClass == null) {
            if (!obj.startsWith("http")) return false
            httpClass = HttpClass().apply {
                url = obj
            }
        }
        val request = Request.Builder()
        request.url(httpClass.url!!)

        if (httpClass.head == null) {
            httpClass.head = hashMapOf("User-Agent" to AppData.webviewDefaultUa)
        }
        val encode = httpClass.encode
        val heads = httpClass.head
        if (!encode.isNullOrEmpty()) heads!!.forEach {
            request.addHeader(
                it.key,
                URLEncoder.encode(it.value, encode)
            )
        } else heads!!.forEach {
            request.addHeader(it.key, it.value)
        }
        val posts = httpClass.post
        if (posts != null && posts.size == 1 && !posts["@"].isNullOrEmpty()) {
            request.post(
                posts["@"]!!.toRequestBody(
                    "application/json;charset=utf-8".toMediaTypeOrNull()
                )
            )
        } else if (posts != null) {
            val b = FormBody.Builder()
            if (!encode.isNullOrEmpty()) {
                posts.forEach {
                    b.addEncoded(it.key, URLEncoder.encode(it.value, encode))
                }
            } else {
                posts.forEach {
                    b.addEncoded(it.key, it.value)
                }
            }

            request.post(b.build())

        } else if (httpClass.postJson != null) {
            request.post(
                httpClass.postJson!!.toRequestBody(
                    ("application/json;charset=" + if (encode.isNullOrEmpty()) "utf-8" else encode).toMediaTypeOrNull()
                )
            )
        }
        try {
            val requ = request.build()
            val client = NetUtils.getHttpClient(httpClass.redirect)
            val response = client.newCall(requ).execute()

            return QvUtils.saveFile(e3Data.getExtendId(),saveName,response.body?.bytes()?:return false)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Without e3Data the link goes to UrlRouter; with it, QvUtils opens the page in the extension
     * context. The result is true in both cases.
     */
    @JsExposed(returnType = 3)
    fun open(url: String): Boolean{
        if (e3Data == null) UrlRouter.openLink(url, "", false, false, false, false, 0)
        else QvUtils.openPage(e3Data, url)
        return true
    }

    /**
     * Does nothing when e3Data is null.
     */
    @JsExposed
    fun putVar(sign: String, value: String) {
        e3Data?.putVar(sign, value)
    }

    /**
     * Turns a failed fetch into "" instead of null.
     */
    @JsExposed(returnType = 1)
    fun getWebStr(url: String): String {
        return NetUtils.fetchText(url)?:""
    }

    /**
     * Everything is parsed as one script, so the script's own code follows the prelude and can
     * call every wrapper. The value of the last evaluated statement becomes the returned string.
     */
    fun run2(js: String): String {
        var pushLength = "\n\n "
        pushLength += js
        val js2 = (allFunctions + pushLength).trimIndent()
        try {
            val ct = Context.enter()
            // Level -1 makes Rhino interpret the script instead of generating bytecode.
            ct.optimizationLevel = -1
            ct.languageVersion = Context.VERSION_ES6

            val scope = ct.initStandardObjects()

            // 供包装函数通过反射调用本对象的方法
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope))
            // The prelude's Class.forName call needs this loader to find this class.
            ScriptableObject.putProperty(
                scope,
                "javaLoader",
                Context.javaToJS(clazz.classLoader, scope)
            )
            val rs = ct.evaluateString(scope, js2, clazz.simpleName, 1, null)
            // Java objects returned from script code are unwrapped, so their own toString is used.
            val res = if (rs is NativeJavaObject) {
                rs.unwrap()
            } else rs

            return "$res"
        } catch (e: Exception) {
            e.printStackTrace()
            throw E3Exception(-1,"执行JS脚本发生错误 $e :\n\n $js")
        } finally {
            // Pairs with Context.enter, releasing the Rhino context bound to this thread even when
            // evaluation throws.
            Context.exit()
        }
    }

    /**
     * 标记暴露给 JS 的方法。returnType：1 返回字符串，2 按 JSON 解析后返回，3 返回布尔值，
     * 4 直接返回调用结果，其他值按方法有无返回值决定是否返回。
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class JsExposed(val returnType: Int = 0)

    /**
     * Delegates to BC, so the script fails with msg in the error text.
     */
    @JsExposed
    fun 报错(msg: String) {
        BC(msg)
    }
}

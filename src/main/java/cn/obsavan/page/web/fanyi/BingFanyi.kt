/*
 * Translates a JSON array of texts through Bing's web translator and returns the translations as a
 * JSON array in the same order. translateJson first collapses duplicate texts with BingFanyi打包.去重.
 * It then joins each batch from 分批 with SEP into one POST, splits the reply on the separator, and
 * spreads the results back to every original position through 映射. Each request needs the IG, key
 * and token that 取凭据 scrapes from the translator page. These are cached in 当前凭据 and cleared after
 * a failed request, so the next call fetches them again. warmup and translateAsync run their work
 * on App's normal thread.
 */
package cn.obsavan.page.web.fanyi

import cn.obsavan.apps.App
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.util.concurrent.TimeUnit

/**
 * 必应网页翻译：先取翻译页的 IG / key / token（[warmup]），再按 [BingFanyi打包] 去重、切批后
 * 逐批提交，结果按原顺序组成 JSON 数组返回。
 */
object BingFanyi {

    /** 翻译服务地址（测试时指向本机） */
    @JvmStatic
    var 服务地址 = "https://www.bing.com"

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private class 凭据(val ig: String, val key: String, val token: String)

    @Volatile
    private var 当前凭据: 凭据? = null

    // 读取翻译页中的 IG 与防滥用参数
    @Synchronized
    private fun 取凭据(): 凭据? {
        // Returns the cached credentials if present. @Synchronized makes concurrent callers wait
        // here rather than each fetching the translator page at the same time.
        当前凭据?.let { return it }
        val html = client.newCall(Request.Builder().url("$服务地址/translator").build()).execute().use {
            if (!it.isSuccessful) return null
            it.body.string()
        }
        val ig = Regex("IG:\"([^\"]+)\"").find(html)?.groupValues?.get(1) ?: return null
        // The first captured group, a number, becomes key and the quoted string after it becomes
        // token; if either pattern is absent no credentials are produced.
        val m = Regex("params_AbusePreventionHelper\\s*=\\s*\\[(\\d+),\"([^\"]+)\"").find(html) ?: return null
        return 凭据(ig, m.groupValues[1], m.groupValues[2]).also { 当前凭据 = it }
    }

    /** 预先取好凭据，首次翻译时少等一次请求 */
    @JvmStatic
    fun warmup() {
        App.runOnNormalThread { runCatching { 取凭据() } }
    }

    private fun 翻译一段(text: String, from: String, to: String): String? {
        val c = 取凭据() ?: return null
        val body = FormBody.Builder()
            .add("fromLang", from)
            .add("to", to)
            .add("text", text)
            .add("token", c.token)
            .add("key", c.key)
            .build()
        val request = Request.Builder()
            .url("$服务地址/ttranslatev3?isVertical=1&IG=${c.ig}&IID=translator.5028")
            .post(body)
            .build()
        val json = client.newCall(request).execute().use {
            if (!it.isSuccessful) {
                // A failed status drops the cached credentials, so the next 取凭据 fetches fresh
                // ones.
                当前凭据 = null
                return null
            }
            it.body.string()
        }
        return runCatching {
            JSONArray(json).getJSONObject(0).getJSONArray("translations").getJSONObject(0).getString("text")
        }.getOrNull()
    }

    /**
     * [textsJson] 为原文 JSON 数组；返回同序的译文 JSON 数组，失败时为空数组。
     */
    @JvmStatic
    fun translateJson(textsJson: String, from: String, to: String): String {
        return try {
            val arr = JSONArray(textsJson)
            val texts = List(arr.length()) { arr.optString(it) }
            val dedup = BingFanyi打包.去重(texts)
            val uniqueResult = arrayOfNulls<String>(dedup.唯一.size)
            for (batch in BingFanyi打包.分批(dedup.唯一)) {
                // One failed batch makes the whole call return an empty array, discarding batches
                // already translated.
                val out = 翻译一段(batch.文本.joinToString(BingFanyi打包.SEP), from, to) ?: return "[]"
                // Splitting on SEP.trim() still matches if the spaces around the marker change in
                // the reply. A missing part falls back to the source text: three texts but two
                // parts leaves the third untranslated.
                val parts = out.split(BingFanyi打包.SEP.trim())
                batch.唯一下标.forEachIndexed { i, ui ->
                    uniqueResult[ui] = parts.getOrNull(i)?.trim() ?: dedup.唯一[ui]
                }
            }
            val result = JSONArray()
            // Expands the unique results back to every original segment; a slot never filled
            // becomes an empty string.
            dedup.映射.forEach { result.put(uniqueResult[it] ?: "") }
            result.toString()
        } catch (e: Exception) {
            "[]"
        }
    }

    @JvmStatic
    fun translateAsync(textsJson: String, from: String, to: String, callback: (String) -> Unit) {
        App.runOnNormalThread { callback(translateJson(textsJson, from, to)) }
    }
}

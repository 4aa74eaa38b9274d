/*
 * Takes the EON returned by the parser script for one episode and turns its 地址 value into playable
 * entries for qi. The web and web= forms go to qi.onParserWebView. Any other value is read as an
 * http address, a JSON array of sources or a single JSON object. The resulting NamedParams list is
 * stored in qi.parserResultList under sign, and qi.play(sign) is called on the UI thread.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.EON
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONObject
import app.util.NamedParams

class VideoUrlParseCallback(val qi: QvBoFangQi, val sign: String,val url: String) : MKV.LoadCallback {
    override fun onLoaded(resultEON: EON, r: Headers?, netItem: NetItem?) {
        // This local shadows the constructor's url, which is the original episode address; when 地址
        // is absent the user gets a toast and nothing is stored or played.
        var url: String = resultEON.getStr("地址") ?: run {
            App.toast(App.getString2(R.string.读取地址失败))
            return
        }

        // "web" in any case reopens the original episode address in a web view, and "web=x" opens
        // x.
        if(url.equals("web",true)) {
            qi.onParserWebView(sign,this.url)
            return
        }else if(url.startsWith("web=",true)) {
            qi.onParserWebView(sign,url.substring(4))
            return
        }
        val arr: MutableList<NamedParams> = mutableListOf()

        // 检查是否为 http 开头
        if(url.startsWith("http")) {

            val key: String? = when {
                url.isNullOrEmpty() -> null 
                else -> url.substringBefore(":")
            }

            // The name is the substringBefore helper's result for ":", but it becomes empty when
            // that prefix ends with "/", "?", "=" or ".".
            val name = if(key == null || key.endsWith("/") || key.endsWith("?") ||
                key.endsWith("=") || key.endsWith(".")) "" else key

            arr.add(NamedParams(name ?: "",url,null))
        }else {

            var f = false

            // 尝试解析为json数组
            val jArr = try {
                // Any string that is not a valid JSON array gives null here, so parsing falls
                // through to the single-object form.
                JSONArray(url)
            }catch (e: Exception) {
                null
            }

            if(jArr != null) {
                f = true
                // Each element needs a "url". Its name comes from "name", or defaults to "v" plus
                // the index, such as "v0". A failing element stops the loop and triggers the
                // single-object attempt, while elements already added stay in arr.
                for(k in 0 until jArr.length()) {
                    try {
                        val oj = jArr.getJSONObject(k)
                        var name = "v$k"
                        if(!oj.isNull("name") )
                            name = oj.getString("name")
                        var url = oj.getString("url")
                        val na = NamedParams(name,url,null)
                        // Headers may come from "head", from "head" then its nested "headers", or
                        // from a top-level "headers"; every value is read as a string into extras.
                        if(!oj.isNull("head") || !oj.isNull("headers")) {
                            var oh = oj
                            if(!oj.isNull("head")) {
                                oh = oj.getJSONObject("head")
                            }
                            if(!oh.isNull("headers")) {
                                oh = oh.getJSONObject("headers")
                            }

                            val heads = HashMap<String,String>()
                            val keys = oh.keys()
                            while(keys.hasNext()) {
                                val key = keys.next()
                                heads[key] = oh.getString(key)
                            }

                            na.extras = heads

                        }
                        arr.add(na)
                    }catch (e2: Exception) {
                        // 数组项解析失败时，再尝试按单个对象解析
                        f = false
                        break;
                    }
                }
            }

            if(!f) {
                try {
                    // The name starts from the prefix rule applied to the whole raw string and is
                    // replaced by "name" when that field is present; a missing "url" throws and
                    // ends in the toast below.
                    val oj = JSONObject(url)
                    var name = ""
                    var jsonUrl = oj.getString("url")
                    if(!url.isNullOrEmpty()) {
                        val key: String? = url.substringBefore(":")
                        name =  if(key == null || key.endsWith("/") || key.endsWith("?") ||
                            key.endsWith("=") || key.endsWith(".")) "" else key
                    }
                    if(!oj.isNull("name") )
                        name = oj.getString("name")

                    val na = NamedParams(name,jsonUrl,null)
                    if(!oj.isNull("head") || !oj.isNull("headers")) {
                        var oh = oj
                        if(!oj.isNull("head")) {
                            oh = oj.getJSONObject("head")
                        }
                        if(!oh.isNull("headers")) {
                            oh = oh.getJSONObject("headers")
                        }

                        val heads = HashMap<String,String>()
                        val keys = oh.keys()
                        while(keys.hasNext()) {
                            val key = keys.next()
                            heads[key] = oh.getString(key)
                        }

                        na.extras = heads

                    }
                    arr.add(na)
                }catch (e: Exception) {
                    // A parse failure only shows the exception text, so the possibly empty list is
                    // still stored and played.
                    App.toast(e.toString())
                }
            }

        }

        // Each call replaces any earlier result stored under the same sign.
        qi.parserResultList[sign] = arr

        App.runOnUi {
            qi.play(sign)
        }

    }

}

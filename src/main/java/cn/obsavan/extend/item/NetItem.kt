/*
 * Describes how a page is fetched: mode, address, POST body, encoding, cookie, user agent, header
 * text, and paging start and step. inin reads these fields from an EON config. toEON writes them
 * back, leaving out empty strings and default values, so toString gives a compact EON and
 * toString(true) wraps it in 读源码(...).
 */
package cn.obsavan.extend.item

import app.text.CommonHelpers
import cn.nr19.jian.`object`.EON
import java.io.Serializable
import java.util.Locale
import okhttp3.Headers

class NetItem: Serializable{
    var mode = 0        // 模式
    var url:String? = null      // 地址
    var post:String? = null     // post表单
    var code:String? = null     // 编码
    var cookie:String? = null   // COOKIE
    var ua:String? = null       // UA
    var header:String? = null   // 协议头
    var qishi = 1               // 起始
    var dizheng = 1             // 递增
    var heads: Headers? = null
    var pn_max = 0

    constructor(str:String){
        if(str.isEmpty()) return

        // A string starting with 读源码( goes through CommonHelpers.trimEnds first, and any other
        // string is parsed as EON directly.
        var s = if(str.startsWith("读源码(",false)) CommonHelpers.trimEnds(1,4,str) else str

        inin(EON(s))
    }

    constructor()
    constructor(obj: EON) {
        inin(obj)
    }

    constructor(mode: Int, url: String){
        this.mode = mode
        this.url = url
    }

    /**
     * 获取到一个读源码具体配置对象
     */
    fun inin(obj: EON){
        // Mode text is matched without regard to case, so "okhttp" gives 1 and "Web" gives 2.
        // JSOUP, a missing value and any unknown value all give 0.
        mode =  when((obj.getStr("模式")?:"").uppercase(Locale.ROOT)){
            "OKHTTP" -> 1
            "WEB" -> 2
            "JSOUP" -> 0
            else -> 0
        }

        url = obj.getStr("地址")
        // For each field, the upper-case key wins over the lower-case one. A missing start or step
        // falls back to 1.
        post = obj.getStr("POST")?:obj.getStr("post")
        code = obj.getStr("编码")
        cookie = obj.getStr("COOKIE")?:obj.getStr("cookie")
        header = obj.getStr("协议头")?:obj.getStr("header")
        ua = obj.getStr("UA")?:obj.getStr("ua")

        qishi = obj.getInt("起始")?:1
        dizheng = obj.getInt("递增")?:1
    }

    fun toString(isFuns: Boolean): String {
        if(!isFuns) return toString()
        return "读源码($this)"
    }

    override fun toString(): String {
        return toEON().toString()
    }

    fun toEON():EON{
        val eon = EON()

        // Mode 0 writes no 模式 key, which inin reads back as 0. Any mode outside 0 to 2 is written
        // as JSOUP, which also reads back as 0.
        when(mode){
            0-> {}
            1-> eon.put("模式","OKHTTP")
            2-> eon.put("模式","WEB")
            else-> eon.put("模式","JSOUP")
        }
        url?.let {
            if(it.isNotEmpty()) eon.put("地址",it)
        }
        code?.let {
            if(it.isNotEmpty()) eon.put("编码", it)
        }
        post?.let {
            if (it.isNotEmpty()) eon.put("POST",it)
        }
        cookie?.let {
            if(it.isNotEmpty()) eon.put("COOKIE",it)
        }
        ua?.let {
            if (it.isNotEmpty()) eon.put("UA",it)
        }
        header?.let {
            if (it.isNotEmpty()) eon.put("协议头",it)
        }

        if(qishi !=1)eon.put("起始",qishi)
        if(dizheng !=1)eon.put("递增",dizheng)
        return eon
    }
}

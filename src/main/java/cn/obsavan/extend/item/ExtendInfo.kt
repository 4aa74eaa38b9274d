/*
 * Gathers an extension's identity, page addresses, base URL and string constants. setQmInfo copies
 * id, sign and name from a KuoZhanSql row. It then reads the "轻站" section of a main.eon tree,
 * using the one passed in or else one loaded from the extension's directory, and flattens its
 * constants into vals. Last, it stores a small XML description under the "QMINFO" key, and getVal
 * serves lookups from vals.
 */
package cn.obsavan.extend.item

import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import com.blankj.utilcode.util.FileIOUtils
import java.util.HashMap
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/**
 * 拓展信息
 */
class ExtendInfo {
    var id = 0L;var net:NetItem? = null
        // Fills in the base URL from the request address when none is set yet
        set(value) {
            field = value
            // Only an empty baseURL is filled, so a URL set earlier wins, and a null request URL
            // fills it with an empty string.
            if (value != null && baseURL.isEmpty()) baseURL = value.url ?: ""
        }

    var unid = ""
    var name = ""

    var baseURL = ""
    var homePage = ""
    var searchPage = ""
    var enableBaseUrl = false
    val vals = HashMap<String, String>()


    fun getVal(name: String): Any? {
        return vals[name]
    }

    fun setQmInfo(sql: KuoZhanSql, mainEon:EONNode? = null){

        id = sql.id
        unid = sql.sign
        name = sql.name

        try{
            // The file read and the parse sit inside the try, so a missing or unreadable file
            // quietly leaves only id, unid and name set.
            val mainEon = mainEon?:run{ EONNode(FileIOUtils.readFile2String(AppData.extendsDirOf(sql.id) + "main.eon")!!) }

            mainEon.get("轻站")?.let {
                if (it is EONNode){
                    it.getStr("搜索页")?.let {
                        searchPage = it
                    }
                    it.getStr("主页")?.let {
                        homePage = it
                    }
                    this.enableBaseUrl = it.boolean_("地址补全",false)
                    it.get("常量")?.let {
                        val con = when(it){
                            is StrNode -> EON(it.value)
                            is EONNode -> EON(it)
                            else -> EON()
                        }
                        for ((name, value) in con) {
                            // Every constant becomes a string: script and expression nodes give
                            // their raw value, other nodes give their toString, and unknown types
                            // give an empty string.
                            vals[name] = when(value){
                                is String -> value
                                is Number -> value.toString()
                                is E3Node -> value.value
                                is JsNode -> value.value
                                is E2Node -> value.value
                                is Node -> value.toString()
                                else -> ""
                            }
                        }
                    }
                }
            }
            val doc = Jsoup.parse("", "", Parser.xmlParser())
            val qm = doc.appendElement("qm")
            qm.appendElement("name").appendText(sql.name)
            qm.appendElement("sign").appendText(sql.sign)
            qm.appendElement("version").appendText(sql.version.toString())

            vals["QMINFO"] = qm.toString()

        }catch (e:Exception){}

    }

}

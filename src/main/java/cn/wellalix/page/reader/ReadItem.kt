/*
 * Serializable holder for an optional host string and NetItem, plus name, URL, head and body text
 * and two mutable OItem lists.
 */
package cn.wellalix.page.reader

import cn.obsavan.apps.item.OItem
import cn.obsavan.extend.item.NetItem
import java.io.Serializable

class ReadItem:Serializable {

    var host:String? = null
    var net:NetItem? = null

    var name:String = ""
    var url:String = ""
    var head:String = ""
    var body:String = ""

    var hostVars:MutableList<OItem> = mutableListOf()
    var inVars:MutableList<OItem> = mutableListOf()
}

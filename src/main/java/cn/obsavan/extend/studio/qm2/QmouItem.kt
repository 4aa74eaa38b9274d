/*
 * Serializable data holder with no behavior; host, or and ors default to null, and every other
 * field defaults to zero, empty text or an empty list.
 */
package cn.obsavan.extend.studio.qm2

import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.OItems
import java.io.Serializable

class QmouItem : Serializable {
    var type: Int = 0
    var host: OItem? = null
    var sign: String = ""
    var attr: String = ""
    var or: String? = null
    var vars: MutableList<OItem> = mutableListOf()
    var ins: MutableList<OItems> = mutableListOf()
    var ors: MutableList<OItem>?=null
}

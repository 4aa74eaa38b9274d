/*
 * Serializable data holder with no behavior: identity and version fields, nested QmouItem entries,
 * shared values, OItem entries and two strings that default to empty.
 */
package cn.obsavan.extend.studio.qm2

import cn.obsavan.apps.item.OItem
import java.io.Serializable

class QItem : Serializable {
    var sqlId: Int = 0
    var sname: String = ""
    var sign: String = ""
    var name: String = ""
    var info: String? = null
    var icon: String? = null
    var version: Int = 0
    var baseUrl: Boolean = false
    var coreVersion: Int = 0
    var mous = mutableListOf<QmouItem>()
    var vars: List<Any> = mutableListOf() //公共变量

    var ins: MutableList<OItem> = mutableListOf()

    var inq: String = "";
    var ine: String = "";
}

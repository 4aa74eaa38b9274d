/*
 * Serializable record of four numeric fields (k is a Long) and five string fields, all starting at
 * zero or empty.
 */
package cn.obsavan.apps.luyou.ad

import java.io.Serializable

class AdReg : Serializable {

    var f = 0

    var k = 0L

    var p = 0

    var w = 0

    var r = ""

    var g = ""

    var gn = ""

    var e = ""

    var a = ""
}

/*
 * A LitePal-stored entry holding four string parts and a def text, with zd1 defaulting to 6 and
 * zd2 to 0.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class IPV6Sql : LitePalSupport() {
    var v1 : String = ""
    var v2 : String = ""
    var v3 : String = ""
    var v4 : String = ""

    var def: String = ""

    var zd1: Int = 6
    var zd2: Int = 0

}

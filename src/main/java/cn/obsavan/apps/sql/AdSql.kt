/*
 * A LitePal-stored record holding a name, a sign, an update URL and time, a size and a stop flag.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class AdSql: LitePalSupport() {
    var id: Long = 0
    
    var name: String = ""

    var sign: String = ""

    var upurl: String = ""


    var uptime: Long = 0
    
    var size: Int = 0
    var stop: Boolean = false

}

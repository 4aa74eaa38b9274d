/*
 * LitePal row storing a host URL, a name and a time.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class YiChangTiShiBMD() : LitePalSupport() {
    var id = 0L
    var hosturl = ""
    var name = ""
    var time = 0L
}

/*
 * A LitePal-stored RSS source with a name, a URL, an update time and a position.
 */
package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class ExtendRss : LitePalSupport {

    var id: Long = 0
    var name: String = ""
    var uptime: Long = 0
    var url: String = ""

    var position: Int = 0


    constructor()

    constructor(name: String, url: String) {
        this.name = name
        this.url = url
        // The position is the saved count plus one, so the first feed gets 1.
        this.position = LitePal.count(ExtendRss::class.java) + 1

    }


}

/*
 * LitePal row holding a named value and its list position.
 */
package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class UaSql : LitePalSupport {
    var id = 0L
    var name = ""
    var value = ""
    var position = 0

    constructor() {}
    constructor(name: String, value: String) {
        this.name = name
        this.value = value
        // With three rows already stored, position becomes 3.
        position = LitePal.count(UaSql::class.java)
    }
}

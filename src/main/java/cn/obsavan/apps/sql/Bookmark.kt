/*
 * A LitePal-stored bookmark with a catalog, name, URL, image, value, type, a hidden flag, a time
 * and a sort position.
 */
package cn.obsavan.apps.sql

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class Bookmark: LitePalSupport() {
    var id: Long = 0

    var catalog: Int = 0
        set(value) {
            field = value
            if(position == 0) position = LitePal.count(Bookmark::class.java)
        }

    var name: String = ""
    var url: String = ""
    var img: String = ""
    var value: String = ""
    var type: Int = 0
    var hidden: Boolean = false

    var time = 0L
    var position = 0
}

/*
 * A LitePal-stored home screen item with a type, name, URL, image, value and position. The
 * position is the current row count, so new items go last. If no icon is given, the text icon
 * falls back to "qm" when the name yields no first character.
 */
package cn.obsavan.apps.sql

import app.files.CommonUtils

import cn.obsavan.toolutils.utils.StringUtils

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class HomeItemSql: LitePalSupport {
    var id: Long = 0
    
    var type: Int = 0
    
    var name: String = ""
    
    var url: String = ""
    var img: String = ""
    var value: String = ""
    
    var position: Int = 0

    constructor(name: String, url: String, img: String) {
        // Positions start at 0. For example, if 3 items are saved, the new one gets 3.
        position = LitePal.count(HomeItemSql::class.java)

        this.name = name
        this.url = url
        this.img = img
        // Without an icon, build a text icon from the first character of the name
        if(img.length == 0) this.img = "t:" + (StringUtils.prefixOfLength(1, name) ?: "qm") + CommonUtils.randomColor()
    }

    constructor(name: String) {
        position = LitePal.count(HomeItemSql::class.java)
        this.name = name
    }

    constructor()

    /**
     * This sets the position of an item built with the empty constructor. It returns the same
     * object so calls can be chained.
     */
    fun add(): HomeItemSql {
        position = LitePal.count(HomeItemSql::class.java)
        return this
    }
}

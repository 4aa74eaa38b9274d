/*
 * LitePal row for an entry with a name, timestamps, group, type, position and display fields.
 * Setting type to 5 while position is still 0 looks up the stored type-5 rows to pick the next
 * position. createColorIcon fills img from the name and a random color.
 */
package cn.obsavan.apps.sql

import app.files.CommonUtils
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class KuoZhanSql() : LitePalSupport() {
    var id = 0L
    var name = ""
    var azTime = 0L
    var syTime = 0L
    var groupId = 0L
    var type = 0

    // New type-5 entries without a position are placed after the last one
    set(value) {
        field = value
        if(position == 0 && type==5){
            val temp = LitePal.where("type=5").order("position desc").findFirst(KuoZhanSql::class.java)
            // If the highest stored type-5 position is 3, this gives 4; with no type-5 rows it
            // gives 1.
            position =  (temp?.position ?: 0) + 1
        }

    }
    var hidden = false
    var version = 0
    var sign = ""
    var msg = ""
    var img = ""
    var position = 0
    var author = ""
    var upUrl = ""
    var enable = true
    var hasSearch = false

    constructor(name: String):this(){
        this.name = name
    }


    fun createColorIcon(){
        val ss = if(name.length>= 1) name.substring(0,1) else " "
        img = "t:" +ss+  CommonUtils.randomColor()
    }
}

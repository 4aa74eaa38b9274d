/*
 * LitePal row of script metadata whose filePath names a .js file under AppData.webScriptDir after
 * sign. Reading filePath with an empty sign creates a sign from the md5 of name and saves the row,
 * so the getter also writes to the database.
 */
package cn.obsavan.apps.sql

import app.files.CommonUtils
import cn.obsavan.apps.AppData
import java.io.File
import org.litepal.crud.LitePalSupport

class WebScriptSql : LitePalSupport() {
    var id = 0L
    var name        = ""
    var enable      = 1
    var match       = ""
    var updataUrl   = ""
    var uptime      = 0L
    var yyapi       = ""
    var resource    = ""
    var require         = ""
    var connect     = ""
    var antifeature     = ""
    var runat = ""
    var author      = ""
    var description      = ""
    var sign      = ""
    var version      = ""

    val filePath: String
        get() {
            if(sign == ""){
                sign = CommonUtils.md5(name)
                // While a file with that sign already exists, a new sign is hashed from name plus
                // a random number.
                while (File("${AppData.webScriptDir}${sign}.js").exists()){
                    sign = CommonUtils.md5(name+CommonUtils.randomInt(1, 100))
                }
                save()
            }
            return "${AppData.webScriptDir}${sign}.js"
        }
}

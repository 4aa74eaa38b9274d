/*
 * Mutable, serializable bag of list display settings with defaults; toJson turns the whole object
 * into a JSON string through a new Gson instance.
 */
package cn.obsavan.extend.studio.qm2

import com.google.gson.Gson
import java.io.Serializable

class Q2List : Serializable {
    companion object{
    }
    var target: String =""
    var headMou: String? =null
    var imgHeader: String? =null
    var type: Int =0
    var row: Int =1
    var imgWidth: Int =0
    var imgHeight: Int =0
    var flow: Boolean =false
    var desc: Boolean =false
    var rd: Int =0
    var max: Int =0
    var btNext: Boolean =false

    fun toJson(): String {
        return Gson().toJson(this)
    }

}

/*
 * Holds an integer id and an EON map of page data, and round-trips them: toString writes an EON
 * with "id" and "data" keys, and the single-string constructor reads that same shape back.
 */
package cn.obsavan.extend.item

import app.renroto.JianEval
import cn.obsavan.apps.App
import cn.nr19.jian.`object`.EON
import java.io.Serializable

class EVPageDataItem: Serializable {
    var id:Int
    var data = EON()

    constructor(){
        id = 0
    }

    constructor(str:String){
        id = 0
        // If parsing fails, the id stays 0 and data stays empty, and a toast is shown.
        try {
            val on = EON(str)
            id = JianEval.toInt(on.get("id"))
            if(on.get("data") is EON)
                data.putAll(on.get("data") as EON)
        }catch (e:Exception){
            e.printStackTrace()
            App.toast("解析失败")
        }
    }

    constructor(qlid:Int,data:String){
        id = qlid
        try {
            this.data = EON(data)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    operator fun get(key:String):Any?{
        return data[key]
    }

    fun getUrlPar():String{
        return data.toString()
    }

    override fun toString(): String {
        val on = EON()
        on.put("id",id)
        on.put("data",data)
        return on.toString()
    }
    var extent: ExtendInfo? = null
}

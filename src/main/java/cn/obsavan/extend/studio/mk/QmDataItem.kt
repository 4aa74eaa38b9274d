/*
 * List entity that keeps EON entries as strings, in insertion order. A value longer than 50000
 * characters is replaced by the result of TextCache.saveAndGet, and gStr passes every stored value
 * through TextCache.loadAndDelete.
 */
package cn.obsavan.extend.studio.mk

import cache.TextCache
import cn.nr19.jian.`object`.EON
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class QmDataItem() : MultiItemEntity, Serializable {
    var sel = false
    var itemHeight = 0
    var type = 0

    var datas: LinkedHashMap<String, String> = linkedMapOf()
    constructor(obj: EON) : this() {
        for(item in obj.entries){
            val value = item.value.toString()
            // 过长的值交由 TextCache 保存
            if(value.length > 50000){
                // A 50001-character value is cached here; one of exactly 50000 stays inline.
                datas[item.key] = TextCache.saveAndGet(value)
            }else{
                datas[item.key] = value
            }
        }
    }

    /**
     * 若过大将从缓存获取
     */
    fun gStr(key: String): String?{
        return datas[key]?.let {
            TextCache.loadAndDelete(it)
        }
    }

    override val itemType: Int
        get() = type

    fun getStringMap():LinkedHashMap<String, String>{
        return datas
    }

    /**
     * Copies the map as stored, without going through TextCache.
     */
    fun toEon(): EON{
        val eon = EON()
        eon.putAll(datas)
        return eon
    }
}

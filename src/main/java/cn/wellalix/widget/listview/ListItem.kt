/*
 * Holds the data for one list row: ids, title, image, description, link, selection state and
 * free-form extras. Rows are built through the overloaded constructors or the ItemFactory
 * companion, and extras live in a map created on first setData.
 */
package cn.wellalix.widget.listview

import android.view.View
import cn.obsavan.apps.App
import java.io.Serializable

open class ListItem: Serializable {
    var id: Int = 0// 列表项ID
    var type: String = ""// 列表项类型
    var name: String = ""// 列表项标题
    var img: String = ""// 列表项图片
    var msg: String = ""// 列表项描述
    var url: String = ""// 关联url
    var isSelected: Boolean = false// 是否选中
    var imgId: Int = 0// 本地图片资源 ID
    var obj: Any? = null

//    列表项功能按钮
    var info: String = ""
    var button: String = ""
    var t: String = ""

    var imgColor: Int = 0

    var nameColor: Int = 0

    var datatype:Int = 0

    var t3 = false




    //暂存视图，使用时注意内存泄露
    var view: View? = null

    // 存放列表项的多个数据，类似于 JSONObject
    var data: HashMap<String, Any>? = null
    fun getData(name: String): Any? {
        return data?.get(name)
    }
    fun setData(name: String, obj: Any) {
        // The map is created only on the first write, so an item that has no extras keeps data
        // null, and getData returns null for every key.
        if (this.data == null) this.data = HashMap()
        this.data?.put(name, obj)
    }

    var b: Boolean = false

    var t2: Int = 0

    // 简单使用构造函数
    constructor(name: String) {
        this.name = name
    }

    /**
     * A call with only a name picks the one-argument constructor, because Kotlin prefers an
     * overload that uses no default values.
     */
    constructor(name: String,imgId:Int=0) {
        this.name = name
        this.imgId = imgId
    }

    constructor(id: Int, name: String, url: String? =null){
        this.id = id
        this.name = name
        // A null url is stored as an empty string, so url never holds null.
        this.url = url?:""
    }

    constructor(id: Int, name: String, msg: String, url: String) {
        this.id = id
        this.name = name
        this.url = url
        this.msg = msg
    }

    constructor(name: String, msg: String, url: String) {
        this.name = name
        this.msg = msg
        this.url = url
    }

    // 简单使用构造函数
    constructor(name: String,msg: String=""){
        this.name = name
        this.msg = msg
    }
    constructor() {}



    companion object ItemFactory{
        fun ofResource(id:Int, nameRes:Int, imgId:Int): ListItem {
            val i = ListItem()
            i.id = id
            // Unlike ofName, the title comes from App.getString with a resource id.
            i.name = App.getString(nameRes)
            i.imgId = imgId
            return i
        }

        fun ofName(id: Int, imgId: Int, name: String, ):ListItem{
            val i = ListItem()
            i.id = id
            i.name = name
            i.imgId = imgId
            return i
        }

    }


}

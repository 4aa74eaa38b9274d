package cn.obsavan.page.web.script

import java.io.Serializable

/**
 * Serializable, so renaming or retyping fields can break previously stored instances.
 */
class WebScriptItem:Serializable {

    var ID:Long = 0
        set(value) {
            // Setting ID always regenerates unid. Assigning unid directly keeps it out of step
            // with ID until ID is set again.
            field = value
            unid = "a$value"
        }
    var unid:String = ""

    // Tampermonkey metadata
    var runat:String = "" // 脚本运行时机（document-start、document-end、document-idle、document-body）
    var match:MutableList<String> = mutableListOf() // 要运行脚本的 URL 模式 (* 为通配符)
    var require:MutableList<String> = mutableListOf() // 要被加载到页面的外部脚本
    var filePath:String = "" // 脚本文件路径
    var yyApis:MutableList<String> = mutableListOf() // 获取 API
    var resource:MutableMap<String,String> = HashMap() // 自定义资源文件 ( 可以通过 GM_getResourceText / GM_getResourceURL 获取 )
    var connect:MutableList<String> = mutableListOf() // 脚本白名单
    var antifeature:MutableList<String> = mutableListOf() // 脚本特征检查


    class ResourceClass{
        var url:String = ""
        var value:String = ""
    }
}

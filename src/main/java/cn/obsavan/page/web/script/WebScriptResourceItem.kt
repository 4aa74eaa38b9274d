/*
 * Mutable holder of two strings, url and value, both defaulting to empty.
 */
package cn.obsavan.page.web.script

class WebScriptResourceItem{
    var url:String = "" // 资源名
    var value:String = "" // url地址
}

/*
 * An exception that keeps its details in an ErrorLog: each constructor sets the code and name and
 * records the message, and toString returns the log's text.
 */
package cn.obsavan.apps.extend.script.app

open class E3Exception : Exception {
    val log = ErrorLog()

    constructor(errcode: Int, msg: String): super() {
        log.code = errcode
        // Code -5 replaces the name with a fixed label, and the message is still recorded.
        if(errcode == -5){
            log.name = "解析语法出现问题"
        }else{
            log.name = msg
        }

        log.record(msg)
    }

    constructor(errcode: Int, name: String, msg: String): super() {
        log.code = errcode
        log.name = name
        log.record(msg)
    }

    override fun toString(): String {
        return log.text
    }

    fun toLog(): ErrorLog {
        return this.log
    }
}

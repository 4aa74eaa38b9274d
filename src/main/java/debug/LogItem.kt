package debug

/**
 * One entry of a light-site page's debug log. [type] is the script event id, or -1 for a message
 * and -5 for an error (whose text is [msg]); [data] holds the address of the cached event text.
 */
class LogItem(var type: Int, var msg: String = "") {
    var keyword = ""
    var group = ""
    var data = ""
    var time = System.currentTimeMillis()
}

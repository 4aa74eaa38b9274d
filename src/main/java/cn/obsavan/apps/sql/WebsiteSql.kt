/*
 * LitePal row keyed by a host string, holding a ua string and boolean switches that all start
 * false.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class WebsiteSql:LitePalSupport() {
    var id = 0L
    var host = ""
    var ua = ""
    var disableJavascript = false
    var disableOpenThirdApp = false
    var disableScriptExtend = false
    var pcMode = false
    var invisible = false
    var disAppTouch = false
    var noPic = false
    var disableAdblock = false
}

/*
 * Holds a script item together with its runat text and an integer state.
 */
package cn.wellalix.page.web.c

import cn.obsavan.page.web.script.WebScriptItem

class WebScriptPutState {
    var script:WebScriptItem? = null
    var runat = ""
    var state = 0
}

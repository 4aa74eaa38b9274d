/*
 * When called, writes 3 into the held WebScriptPutState's state.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.c.WebScriptPutState

class ScriptPutDone2(private val state: WebScriptPutState) : () -> Unit {
    override fun invoke() {
        state.state = 3
    }
}

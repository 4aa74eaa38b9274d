/*
 * Sets the shared WebScriptPutState's state to 3 when invoked.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.c.WebScriptPutState

class ScriptPutDone1(private val state: WebScriptPutState) : () -> Unit {
    override fun invoke() {
        state.state = 3
    }
}

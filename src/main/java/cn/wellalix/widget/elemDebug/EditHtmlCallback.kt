/*
 * Sends edited HTML back into the page by calling the page script m_edit_cur_html with it.
 */
package cn.wellalix.widget.elemDebug

import cn.obsavan.toolutils.utils.StringUtils

private class EditHtmlCallback(
    private val view: ElemDebugView,
) : (String) -> Unit {

    override fun invoke(html: String) {
        // Line breaks are removed so the text stays on one line inside the single-quoted
        // JavaScript literal built below.
        val text = html.trim().replace("\n", "").replace("\r", "")
        view.nListener.getWebView().evaluateJavascript("m_edit_cur_html('${StringUtils.escape(text, "'")}')")
    }
}

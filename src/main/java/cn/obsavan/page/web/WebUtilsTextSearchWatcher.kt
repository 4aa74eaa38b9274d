/*
 * Searches the web view as the user types: after each edit the whole current text goes to
 * findAllAsync, while the other two callbacks do nothing.
 */
package cn.obsavan.page.web

import android.text.Editable
import android.text.TextWatcher
import cn.wellalix.page.web.WebKt

class WebUtilsTextSearchWatcher(val mWeb: WebKt): TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable) {

            mWeb.findAllAsync(s.toString())
    }
}

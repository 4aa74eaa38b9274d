package cn.nr19.mbrowser.view.main.pageview.web

import android.text.Editable
import android.text.TextWatcher

import cn.wellalix.page.web.WebKt

object WebUtils {

    // Highlights every match of the typed text in the page
    class SearchTextWatcher(val web: WebKt): TextWatcher {
        /**
         * Searches again with the whole current text after every edit. The other two callbacks are
         * intentionally empty.
         */
        override fun afterTextChanged(s: Editable) {
            web.findAllAsync(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
}

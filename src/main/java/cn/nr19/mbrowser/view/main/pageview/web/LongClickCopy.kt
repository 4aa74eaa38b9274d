package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import app.files.CommonUtils

/**
 *
 * 长按复制
 *
 **/
class LongClickCopy(private val text: String) : (Context) -> Unit {
    /**
     * Copies the text captured at construction; the Context is needed only for the copy.
     */
    override fun invoke(it: Context) {
        CommonUtils.copyToClipboard(it, text)
    }
}

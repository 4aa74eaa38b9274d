package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import cn.obsavan.utils.Utils

/**
 *
 * 长按复制
 *
 **/
class LongClickCopy(private val text: String) : (Context) -> Unit {
    /**
     * Copies the text captured at construction; the Context is needed only for Utils.copy.
     */
    override fun invoke(it: Context) {
        Utils.copy(it, text)
    }
}

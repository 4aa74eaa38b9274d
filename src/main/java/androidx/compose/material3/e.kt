package androidx.compose.material3

import android.widget.TextView
import cn.obsavan.page.extend.BackupPage
import kotlin.jvm.internal.Ref

/**
 * Callback bound to three captured values; [selector] picks what it does with the value it
 * receives.
 */
class e(
    @JvmField val first: Any?,
    @JvmField val selector: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (selector) {
            // Delete confirmation of a bookmark sync card: choice 0 removes the card and saves the
            // remaining rules.
            4 -> {
                if (p1 as Int == 0) {
                    val page = first as BackupPage
                    page.root.removeView(second as BackupPage.BookmarkCard)
                    page.saveBookmarkRules()
                }
            }
            // Time window of the range delete: the label shows the choice and the window is kept
            // in milliseconds either side (0 for no limit, -1 for the whole day).
            6 -> {
                val index = p1 as Int
                (first as TextView).text = (second as List<*>)[index] as CharSequence
                (third as Ref.IntRef).element = when (index) {
                    0 -> 1800000
                    1 -> 3600000
                    2 -> 10800000
                    3 -> 21600000
                    4 -> -1
                    else -> 0
                }
            }
        }
        return Unit
    }
}

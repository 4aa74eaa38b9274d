package androidx.compose.foundation.text.input.internal.selection

import android.view.View
import app.fragment.ButtonDialogFragment
import app.fragment2.BaseTabFragment
import cn.wellalix.page.web.WebPage
import functions.Action

/**
 * Deferred action; [selector] picks the body and the types [first], [second] and [third] must have.
 */
@Suppress("UNCHECKED_CAST")
class f(
    @JvmField val first: Any?,
    @JvmField val selector: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : Action<Unit> {

    override fun invoke() {
        when (selector) {
            // Runs on the UI thread: the created page loads the address.
            2 -> {
                first as BaseTabFragment
                (second as WebPage).load(third as String, "")
            }
            // Creation-complete handler of a dialog: the content view goes in first, then the
            // callback gets the dialog.
            else -> {
                val dialog = first as ButtonDialogFragment
                dialog.setView(second as View)
                (third as (Any?) -> Any?).invoke(dialog)
            }
        }
    }
}

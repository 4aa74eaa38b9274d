package app.text

import android.view.View
import android.view.ViewGroup

/**
 * Runnable posted to the UI thread; [kind] picks what it does. Kind 12 adds a tag's view to its
 * tag list once the tag has been recorded.
 */
class TagViewRunnable(private val target: Any, private val view: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            12 -> (target as ViewGroup).addView(view as View, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) // TagListView measures its tags with margins
        }
    }
}

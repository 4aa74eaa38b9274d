/*
 * Adds the view held in a shared reference to a JianTagGroup at wrap-content size, either at a
 * given index or at the end, then sets its node html and invalidates the group. The view is read
 * when the runnable runs, not when it is built, so whatever the reference holds by then is what
 * gets added.
 */
package app.editor.condition

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.nr19.jian.token.Node
import kotlin.jvm.internal.Ref

class AddViewRunnable(
    private val index: Int,
    private val viewRef: Ref.ObjectRef<View?>,
    private val owner: JianTagGroup,
) : Runnable {
    override fun run() {
        val v = viewRef.element
        // An index of -1 appends the view at the end
        if (index == -1) {
            this.owner.addView(v, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            this.owner.addView(v, index, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        this.owner.setNodeHtml(v!!, null as Node?)
        this.owner.postInvalidate()
    }
}

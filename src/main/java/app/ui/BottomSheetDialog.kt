/*
 * Bottom sheet that inflates a fixed layout, moves a caller-supplied view into its frame and makes
 * the first button dismiss the sheet. content, layoutWidth and layoutHeight are read only in
 * onCreateView, so they must be set before the sheet is shown.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.reader.sheet.ReaderBottomSheet
import cn.obsavan.mbrowser.R

class BottomSheetDialog : ReaderBottomSheet() {
    lateinit var mRoot: View
    lateinit var mFrame: FrameLayout
    lateinit var firstButton: View

    var content: View? = null

    var layoutHeight: Int = 0
    var layoutWidth: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRoot = inflater.inflate(R.layout.def_bottom_dv, null)

        mFrame = mRoot.findViewById<FrameLayout>(R.id.frameContent)
        content?.let {
            // The view is detached from its current parent first, because a view that still has a
            // parent cannot be added to another.
            val parent = it.parent as? ViewGroup
            parent?.removeView(it)
            mFrame.addView(it, layoutWidth, layoutHeight)
        }

        firstButton = mRoot.findViewById<View>(R.id.btn0)
        firstButton.setOnClickListener(ClickActionListener(this, 0))

        return mRoot
    }
}

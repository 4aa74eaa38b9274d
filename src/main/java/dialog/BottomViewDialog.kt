package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.reader.sheet.ReaderBottomSheet

/**
 * Bottom sheet that shows a view made elsewhere at the given width and height (layout params: -1
 * fills, -2 wraps). The view leaves any earlier parent first.
 */
class BottomViewDialog(private val contentView: View, private val width: Int, private val height: Int) : ReaderBottomSheet() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        contentView.layoutParams = ViewGroup.LayoutParams(width, height)
        return contentView
    }
}

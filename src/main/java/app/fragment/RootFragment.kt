package app.fragment

import android.view.View
import app.sheet.BottomSheetFragment

class RootFragment : BottomSheetFragment() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mRoot: View

    /** Fills the sheet (title, content view) once its view exists; run once, on the first resume. */
    @JvmField var editorAction: (() -> Any?)? = null

    override fun onResume() {
        super.onResume()
        editorAction?.invoke()
        editorAction = null
    }
}

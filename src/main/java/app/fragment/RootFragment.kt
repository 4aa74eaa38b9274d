package app.fragment

import android.view.View
import app.sheet.BottomSheetFragment

class RootFragment : BottomSheetFragment() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mRoot: View
}

/*
 * Reader bottom sheet that sizes itself against the app screen height when started, strips nested
 * fragment state from its saved bundles, and reports dismissal through an optional callback. ctx
 * is captured in onAttach and read again in onStart, so the host must be an AppCompatActivity or
 * the cast throws.
 */
package app.reader.sheet

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Surface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import cn.obsavan.apps.AppData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.blankj.utilcode.util.ScreenUtils

open class ReaderBottomSheet : BottomSheetDialogFragment(){

    lateinit var ctx: AppCompatActivity
    /**
     * Bundle key whose entry is always removed from incoming state, and from outgoing state while
     * clearFragmentsTag is true.
     */
    private val BUNDLE_FRAGMENTS_KEY = "android:support:fragments"
    var mDismissed = false
    var mShownByMe = false
    var nDismissListener: (() -> Unit) ?= null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context as AppCompatActivity
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (clearFragmentsTag) {
            outState.remove(BUNDLE_FRAGMENTS_KEY)
        }
        super.onSaveInstanceState(outState)
    }

    var clearFragmentsTag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Removed before super so the base onCreate never receives that entry, whatever
        // clearFragmentsTag is.
        savedInstanceState?.remove(BUNDLE_FRAGMENTS_KEY)
        super.onCreate(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        nDismissListener?.invoke()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Pass window insets through unchanged on the content view and every ancestor
            val bottomSheet: View? = view
            // Climbs from the fragment's view through each parent; the loop stops at a null
            // parent, or in the catch if a parent is not a View and the cast throws.
            var v = bottomSheet
            while (v != null) {
                v.setOnApplyWindowInsetsListener { _, insets -> insets }
                v = v.parent as View?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog is BottomSheetDialog) {
            val behavior = dialog.behavior
            var h = ScreenUtils.getAppScreenHeight()
            // Example: an app height of 2000 minus a screenMode of 100 gives a window 1900 tall
            // and, when the branch below runs, a peek height of 1140.
            h -= AppData.screenMode
            dialog.window?.apply { setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, h); setGravity(android.view.Gravity.BOTTOM) }

            when ((ctx.windowManager.defaultDisplay.rotation)) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }.apply {
                // Skipped only for rotation 0 or 180 with a status bar no taller than the
                // navigation bar; rotations 90 and 270 always take this branch.
                if (!((this == 0 || this == 180) && AppData.statusBarHeight <= AppData.navigationBarHeight)) {
                    behavior.peekHeight = (h * .6).toInt()
                    behavior.state = 3
                }
            }
        }
    }

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        // Committing with state loss allowed means the add is not rejected after the host has
        // saved its state.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

}

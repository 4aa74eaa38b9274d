/*
 * A bottom-sheet fragment whose root is either an inflated layout with a close button or a bare
 * FrameLayout, chosen by the flag that create() stores. Content goes into mFrame through setView;
 * onCreateView sets mFrame and onDismiss clears it. onCreateCompleteEvent defers work until the
 * next resume.
 */
package app.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.reader.sheet.ReaderBottomSheet
import cn.obsavan.mbrowser.R
import functions.Action

/**
 * 通用的底部弹窗框架
 */
open class ButtonDialogFragment : ReaderBottomSheet() {
    var mFrame: FrameLayout? = null
    var mView: View? = null

    companion object {
        fun create(displayCloseButton: Boolean): ButtonDialogFragment {
            val frag = ButtonDialogFragment()

            frag.arguments = Bundle()
            frag.requireArguments().putBoolean("displayCloseButton", displayCloseButton)

            return frag
        }
    }

    var onCreateCompleteEvent: Action<Unit>? = null

    fun getView(context: Context): View {
        // With no arguments, for example when the fragment is constructed directly, the flag reads
        // false and a plain FrameLayout is used.
        return if (arguments?.getBoolean("displayCloseButton", false) == true) {
            View.inflate(context, R.layout.def_bottom_dv, null).apply {
                findViewById<View>(R.id.btn0).setOnClickListener { dismiss() }
            }
        } else {
            FrameLayout(context)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Assumes the sheet container sits three levels above this view. A missing level or a
        // wrong type throws, and the exception is only printed.
        try {
            val _parent = requireView().parent

            ((_parent.parent.parent) as View)
                .fitsSystemWindows = false

            ((requireView().parent) as ViewGroup).setBackgroundResource(android.R.color.transparent)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        mView = getView(context)
        // The close-button layout must contain frameContent, since the fallback cast succeeds only
        // for the plain FrameLayout root.
        mFrame = (mView!!.findViewById<View>(R.id.frameContent) as FrameLayout?)
            ?: mView!! as FrameLayout

        return mView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.mFrame = null
        this.mView = null
        dialog.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Cleared after running so that later resumes do not repeat it.
        if (onCreateCompleteEvent != null) {
            onCreateCompleteEvent!!.invoke()
            onCreateCompleteEvent = null
        }
    }

    /**
     * Replaces any previous content, and does nothing before onCreateView or after dismissal.
     */
    fun setView(v: View) {
        mFrame?.removeAllViews()
        mFrame?.addView(v)
    }
}

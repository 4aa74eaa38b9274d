/*
 * Gives a dialog fragment a layout with a header, a title and a content frame. Subclasses change
 * layoutRes, then fill the sheet through setTitle and setView. When created, it pads the sheet
 * above the navigation bar and puts window-insets listeners on the view's ancestors. It dismisses
 * itself if its container has no BottomSheetBehavior, and runs dismissCallback when closed.
 */
package app.sheet

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.files.CommonUtils
import app.reader.sheet.ReaderBottomSheet
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.dia.InsetsPassThroughListener
import cn.obsavan.page.dia.NoOpInsetsListener
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import studio.lantafen.ListHideClickListener

/**
 * Subclasses can override layoutRes, but the layout must contain ttName and frame views; headView
 * and btnBack are optional.
 */
open class BottomSheetFragment : ReaderBottomSheet() {

    lateinit var mView: View
    lateinit var mName: TextView


    lateinit var mFrame: FrameLayout
    open var layoutRes = R.layout.f_lp_a_dialog

    open var dismissCallback: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Turns off fitsSystemWindows on the third ancestor and clears the direct parent's
        // background. A missing ancestor or a failed cast is only logged.
        try {
            (requireView().parent.parent.parent as View).fitsSystemWindows = false
            (requireView().parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 为自身及所有父视图设置窗口插入监听
        try {
            // Walks up each View parent, putting a NoOpInsetsListener on every level. The walk
            // ends on a null parent or on a failed cast at the top of the view tree, which the
            // catch absorbs.
            var v: View? = view
            while (v != null) {
                v.setOnApplyWindowInsetsListener(NoOpInsetsListener())
                v = v.parent as View?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before super.onCreate so that it applies to the dialog that gets
        // built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
        super.onCreate(savedInstanceState)

        // 为自身及所有父视图设置窗口插入监听
        try {
            // Walks up from the fragment's view through each View parent, installing
            // InsetsPassThroughListener(1). onActivityCreated walks the same chain later with
            // NoOpInsetsListener.
            var v: View? = view
            while (v != null) {
                v.setOnApplyWindowInsetsListener(InsetsPassThroughListener(1))
                v = v.parent as View?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root means the layout's root layout_ attributes are not applied.
        mView = inflater.inflate(layoutRes, null)
        mView.findViewById<View?>(R.id.headView)?.let {
            it.layoutParams?.let { l ->
                l.height = App.getDimensionPx(R.dimen.diaHead)
            }
        }

        // Both views are required: a missing one makes the assignment to the non-null lateinit
        // fields throw.
        mName = mView.findViewById(R.id.ttName)

        mFrame = mView.findViewById(R.id.frame)

        mView.findViewById<View?>(R.id.btnBack)?.let {
            it.setOnClickListener(ListHideClickListener(this, 2))
        }

        // On API 30 and later, the height is read from the window's current navigation-bar insets,
        // or 0 before insets exist. Older versions read the system dimension resource instead.
        val navHeight = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val insets = ctx.window.decorView.rootWindowInsets
                if (insets != null) {
                    val bars = insets.getInsets(WindowInsets.Type.navigationBars())
                    bars?.bottom ?: 0
                } else 0
            }
            else -> {
                // Use resources approach for older APIs
                val id = ctx.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                if (id > 0) ctx.resources.getDimensionPixelSize(id) else 0
            }
        }
        // Bottom padding is added only for a real navigation bar, taller than 10 px, and it also
        // gives the content a 5 dp top padding.
        if (navHeight > 10) {
            mView.setPadding(0, CommonUtils.dpToPx(5), 0, navHeight)
        }

        return mView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the frame when the fragment is destroyed, which frees the content view passed to
        // setView.
        mFrame.removeAllViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The subclass's dismiss callback runs when the sheet closes.
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        try {
            // BottomSheetBehavior.from throws if the container has no BottomSheetBehavior. In that
            // case the error is shown in a toast and the sheet is closed.
            val sheet = mView.parent as View
            BottomSheetBehavior.from(sheet)
        } catch (e: Exception) {
            App.toast("err - $e")
            dismiss()
        }
    }


    fun setTitle(name: String?) {
        mName.text = name
    }

    /**
     * Requires onCreateView to have run. Any earlier content is replaced, and the new view fills
     * the frame. Nested scrolling is enabled so inner scrolling can work with
     * the sheet's drag.
     */
    fun setView(v: View) {
        mFrame.removeAllViews()
        mFrame.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // EdListView has its own scroll switch, while the platform scroll containers get nested
        // scrolling.
        if (v is EdListView) {
            v.setScrollEnabled(true)
        } else if (v is RecyclerView) {
            v.isNestedScrollingEnabled = true
        } else if (v is NestedScrollView) {
            v.isNestedScrollingEnabled = true
        } else if (v is android.widget.ScrollView) {
            v.isNestedScrollingEnabled = true
        }
    }

}

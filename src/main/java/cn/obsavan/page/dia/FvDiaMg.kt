/*
 * Shows a bottom-sheet dialog fragment for the address it is created with and handles its
 * lifecycle hooks. create stores the address and sign in the arguments, and setup after creation
 * goes through onCreateCompleteEvent to FvDiaSetupAction. Window insets are consumed on the root
 * view and its View ancestors, and dismiss and resume are passed on to codeView. A global layout
 * listener can point the BottomSheetBehavior at the nested scrolling child inside the sheet;
 * onDestroyView removes that listener again.
 */
package cn.obsavan.page.dia

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ScrollingView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.obsavan.mbrowser.R
import cn.obsavan.page.local.LocalVueFrame
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.fragment.ButtonDialogFragment
import functions.Action
import java.lang.ref.WeakReference

class FvDiaMg : ButtonDialogFragment() {
    /**
     * Invoked after codeView on every dismissal.
     */
    var dismissListener: Action<Unit>? = null
    var codeView: LocalVueFrame? = null
    @JvmField
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        // 创建完成后执行对话框初始化。
        onCreateCompleteEvent = FvDiaSetupAction(this)
    }
    
    companion object {
        /**
         * The url goes to the "url" argument with a "dia:" prefix removed; sign goes to "sign".
         */
        @JvmStatic
        fun create(url: String, sign: String?): FvDiaMg {
            val mg = FvDiaMg()
            mg.arguments = Bundle()
            // Only a leading "dia:" is stripped: "dia:page" stores "page", while "x/dia:page" is
            // kept as is.
            mg.requireArguments().putString("url", if (url.startsWith("dia:")) url.substring(4) else url)
            mg.requireArguments().putString("sign", sign)
            return mg
        }
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // 为根视图及各级父视图设置窗口 inset 监听
            var v: android.view.View? = view
            while (v != null) {
                // Each listener returns CONSUMED as platform insets, falling back to the incoming
                // insets if that conversion gives null. The walk stops at a null parent. A parent
                // that is not a View makes the cast throw, and the catch keeps the listeners
                // already set.
                v.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { _, insets ->
                    WindowInsetsCompat.CONSUMED.toWindowInsets() ?: insets
                })
                v = v.parent as android.view.View?
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate and before the dialog exists, so the bottom-sheet
        // theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
        try {
            var v: android.view.View? = view
            while (v != null) {
                v.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { _, insets ->
                    insets
                })
                v = v.parent as android.view.View?
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        val currentListener = layoutListener
        if (currentListener != null) {
            // The listener is removed, but the field keeps its reference.
            view?.viewTreeObserver?.removeGlobalOnLayoutListener(currentListener)
        }
    }
    
    /**
     * Repeats the search on every global layout pass, so the behavior follows whichever scrolling
     * child is current, for example after a ViewPager page change.
     */
    class MyOnGlobalLayoutListener(
        val childView: View,
        val behavior: BottomSheetBehavior<*>
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            updateBehavior()
        }
        
        private fun updateBehavior() {
            val scrollView = findScrollingChild(childView)
            if (scrollView != null) {
                try {
                    // The declared field nestedScrollingChildRef of BottomSheetBehavior receives a weak reference to the
                    // found child. Any reflection failure is only printed.
                    val field = BottomSheetBehavior::class.java.getDeclaredField("nestedScrollingChildRef")
                    field?.let {
                        it.isAccessible = true
                        it.set(behavior, WeakReference<View>(scrollView))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        
        private fun findScrollingChild(view: View): View? {
            // For a ViewPager only the page shown at the current scroll position is searched first. The
            // pager itself is checked afterwards.
            if (view is ViewPager){
                // Decor children are excluded, and the page whose left edge is nearest scrollX
                // wins. With pages at 0, 1080 and 2160 and scrollX 1080, the second page is
                // searched.
                val child = view.children
                    .filter { (it.layoutParams as? ViewPager.LayoutParams)?.isDecor != true }
                    .minByOrNull { Math.abs(it.left - view.scrollX) }
                if (child != null) {
                    val scr = findScrollingChild(child)
                    if (scr != null){
                        return scr
                    }
                }
            }
            
            // A view with nested scrolling enabled, the pager included, ends the search before its
            // children are visited.
            if (ViewCompat.isNestedScrollingEnabled(view)) {
                return view
            }
            
            // A SwipeRefreshLayout is searched only one level deep, for a direct ScrollingView
            // child, and is not recursed into.
            if (view is SwipeRefreshLayout) {
                for (child in view.children) {
                    if (child is ScrollingView) {
                        return child
                    }
                }
            } else if (view is ViewGroup) {
                // Other groups are searched depth-first in child order, and the first hit wins.
                for (i in 0 until view.childCount) {
                    val foundView = findScrollingChild(view.getChildAt(i))
                    if (foundView != null) {
                        return foundView
                    }
                }
            }
            
            return null
        }
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        // codeView is notified before dismissListener.
        super.onDismiss(dialog)
        codeView?.onDismiss()
        dismissListener?.invoke()
    }
    
    override fun onResume() {
        super.onResume()
        codeView?.onResume()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}

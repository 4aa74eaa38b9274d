package app.dialog

import android.view.Window
import android.view.WindowManager
import com.blankj.utilcode.util.KeyboardUtils
import kotlin.jvm.internal.Ref

/**
 * Groups a popup's window, its layout params, its y anchor and a shared offset holder.
 * 键盘高度变化时上移弹窗，offsetRef 记下当前上移量，键盘收起时回到 anchorY。
 */
class PopupWindowState(
    val offsetRef: Ref.IntRef,
    val params: WindowManager.LayoutParams,
    val anchorY: Float,
    val window: Window
) : KeyboardUtils.OnSoftInputChangedListener {
    override fun onSoftInputChanged(height: Int) {
        offsetRef.element = height
        params.y = anchorY.toInt() - height
        window.attributes = params
    }
}

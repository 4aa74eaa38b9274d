package app.dialog

import android.view.Window
import android.view.WindowManager
import kotlin.jvm.internal.Ref

/**
 * Groups a popup's window, its layout params, its y anchor and a shared offset holder.
 */
class PopupWindowState(
    val offsetRef: Ref.IntRef,
    val params: WindowManager.LayoutParams,
    val anchorY: Float,
    val window: Window
)

package gesture

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import cn.obsavan.utils.touch.OnTouchType

/**
 * Touch listener for a view; touchType tells which touches it watches and listener receives them.
 * It never consumes a touch, so the view's own handling still runs.
 */
class TouchDetector : View.OnTouchListener {
    var listener: Listener? = null
    var touchType: OnTouchType = OnTouchType.N

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = false

    /** Receiver of a TouchDetector's touches. */
    abstract class Listener
}

package studio.lantafen

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.extend.studio.mk.card.KrCardData

/**
 * Records where a touch on the card's list went down, so menus opened afterwards (showAddMenu)
 * appear at the finger. It never takes the touch.
 */
class CardTouchListener(val card: KrCardData) : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            card.downX = e.rawX
            card.downY = e.rawY
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

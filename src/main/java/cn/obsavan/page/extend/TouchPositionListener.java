/*
 * Copies the raw screen x and y of each touch event the RecyclerView passes to the intercept hook
 * into the owning TouchRecyclerView. Click handlers elsewhere can then read where the last touch
 * happened.
 */
package cn.obsavan.page.extend;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class TouchPositionListener implements RecyclerView.OnItemTouchListener {
    public final TouchRecyclerView owner;

    public TouchPositionListener(TouchRecyclerView touchRecyclerView) {
        this.owner = touchRecyclerView;
    }

    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.owner.setDownX(e.getRawX());
        this.owner.setDownY(e.getRawY());
        // Never intercepting keeps normal scrolling and item clicks working.
        return false;
    }
}

package app.page.flist;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.u.view.list.f.FListView;

/**
 * Keeps an FListView's downX and nDownPositionY at the raw screen position of the last touch, so
 * its row menus open where the finger went down. The touch itself is left to the list.
 */
public final class FListTouchListener implements RecyclerView.OnItemTouchListener {
    public final FListView owner;

    public FListTouchListener(FListView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        owner.setDownX(e.getRawX());
        owner.setNDownPositionY(e.getRawY());
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

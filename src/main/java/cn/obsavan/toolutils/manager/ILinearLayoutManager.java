/*
 * A LinearLayoutManager whose vertical scrolling can be turned off through verticalScrollEnabled
 * and whose layout pass never throws. Index and state errors are printed, and any other exception
 * is dropped silently.
 */
package cn.obsavan.toolutils.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ILinearLayoutManager extends LinearLayoutManager {
    public boolean verticalScrollEnabled = true;

    public ILinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean canScrollVertically() {
        // False whenever the flag is cleared; otherwise it defers to the orientation check.
        return this.verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException | IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception unused) {
        }
    }
}

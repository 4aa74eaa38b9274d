/*
 * A GridLayoutManager whose vertical scrolling can be turned off through verticalScrollEnabled. It
 * runs with item prefetch disabled, and it catches exceptions from the layout and
 * prefetch-collection passes so they don't propagate.
 */
package cn.obsavan.toolutils.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IGridLayoutManager extends GridLayoutManager {
    /**
     * Clearing this blocks vertical scrolling even in a vertical grid. Setting it only allows what
     * the orientation already allows.
     */
    public boolean verticalScrollEnabled = true;

    public IGridLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        setItemPrefetchEnabled(false);
    }

    @Override
    public final boolean canScrollVertically() {
        return this.verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public final void collectAdjacentPrefetchPositions(int i, int i2, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(i, i2, state, layoutPrefetchRegistry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the layout pass is caught and dropped without logging, so the call
        // returns normally.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception unused) {
        }
    }

    public IGridLayoutManager(Context context, int i) {
        super(context, i);
        setItemPrefetchEnabled(false);
    }
}

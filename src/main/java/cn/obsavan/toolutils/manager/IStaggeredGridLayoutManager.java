/*
 * A StaggeredGridLayoutManager whose layout pass never lets an exception escape. Index and state
 * errors are printed and any other exception is dropped silently, while scrolling and prefetch
 * keep the parent's behavior.
 */
package cn.obsavan.toolutils.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class IStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public IStaggeredGridLayoutManager(int i, int i2) {
        super(i, i2);
    }

    public IStaggeredGridLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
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

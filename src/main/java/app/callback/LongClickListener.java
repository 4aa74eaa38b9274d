package app.callback;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public final class LongClickListener
implements View.OnLongClickListener {
    public final JianItemAdapter holder;
    public final BaseViewHolder viewHolder;

    public LongClickListener(JianItemAdapter jianItemAdapter, BaseViewHolder viewHolder) {
        this.holder = jianItemAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        int n = this.viewHolder.getLayoutPosition();
        JianItemAdapter jianItemAdapter = this.holder;
        int n2 = n - jianItemAdapter.getHeaderLayoutCount();
        // The index is position minus the header count with no clamp. The long-click listener is called without a null check, and
        // its result is returned as the long-click result.
        return jianItemAdapter.getOnItemLongClickListener().onItemLongClick(jianItemAdapter, view, n2);
    }
}

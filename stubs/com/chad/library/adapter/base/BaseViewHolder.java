// Replacement for BaseRecyclerViewAdapterHelper 2.x's view holder (2.x is served by no registry here; the served
// 3.x keeps its holder in com.chad.library.adapter.base.viewholder). Written from the app's callers: it is the 3.x
// holder plus the 2.x members they call (getView that gives null for a missing view, addOnClickListener,
// setOnCheckedChangeListener, setChecked). Child clicks go to the 3.x adapter's OnItemChildClickListener.
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

public class BaseViewHolder extends com.chad.library.adapter.base.viewholder.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    /** 2.x: null when the layout has no view with that id. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) getViewOrNull(viewId);
    }

    /** Clicks on these child views go to the adapter's item-child-click listener. */
    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int id : viewIds) {
            View view = getViewOrNull(id);
            if (view == null) continue;
            if (!view.isClickable()) view.setClickable(true);
            view.setOnClickListener(v -> {
                RecyclerView.Adapter<?> adapter = getBindingAdapter();
                if (!(adapter instanceof BaseQuickAdapter)) return;
                BaseQuickAdapter<?, ?> quickAdapter = (BaseQuickAdapter<?, ?>) adapter;
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                OnItemChildClickListener listener = quickAdapter.getOnItemChildClickListener();
                if (listener != null) {
                    listener.onItemChildClick(quickAdapter, v, position - quickAdapter.getHeaderLayoutCount());
                }
            });
        }
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }
}

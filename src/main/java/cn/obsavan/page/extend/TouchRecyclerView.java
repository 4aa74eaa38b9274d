/*
 * A RecyclerView that owns a list of ExtendGroup items and an ExtendGroupAdapter. The constructor
 * installs a touch listener that gets this view, turns off change animations and disables
 * overscroll. bindAdapter attaches a linear layout manager and the adapter and wires item clicks.
 * The down-coordinate fields have public getters and setters for touch code to share.
 */
package cn.obsavan.page.extend;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.obsavan.toolutils.manager.ILinearLayoutManager;
import app.text.CallbackDispatcher;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchRecyclerView extends RecyclerView {
    public float downX;
    public float downY;
    @Nullable
    public ExtendGroupAdapter listAdapter;
    @NotNull
    public final ArrayList<ExtendGroup> items = new ArrayList<>();

    public TouchRecyclerView(@NotNull Context context) {
        super(context, null);
        // The item touch listener is added before anything else, so it sees every touch from
        // construction on.
        addOnItemTouchListener(new TouchPositionListener(this));
        if (getItemAnimator() instanceof SimpleItemAnimator) {
            RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @NotNull
    public final ArrayList<ExtendGroup> getList() {
        return this.items;
    }

    public final void bindAdapter(@NotNull ExtendGroupAdapter adapter) {
        // Each call installs a fresh layout manager, replacing any earlier one.
        setLayoutManager(new ILinearLayoutManager(getContext()));
        super.setAdapter(adapter);
        this.listAdapter = adapter;
        adapter.setOnItemClickListener(new CallbackDispatcher(this, 16));
    }

    @Nullable
    public final ExtendGroupAdapter getAdapter() {
        return this.listAdapter;
    }

    public final float getDownX() {
        return this.downX;
    }

    public final float getDownY() {
        return this.downY;
    }

    public final void setAdapter(@Nullable ExtendGroupAdapter extendGroupAdapter) {
        // Only stores the reference: unlike bindAdapter it does not call super.setAdapter or set a
        // click listener, so the view keeps showing whatever adapter was attached before.
        this.listAdapter = extendGroupAdapter;
    }

    public final void setDownX(float downX) {
        this.downX = downX;
    }

    public final void setDownY(float downY) {
        this.downY = downY;
    }
}

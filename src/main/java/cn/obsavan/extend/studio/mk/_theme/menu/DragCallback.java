/*
 * Lets the user reorder ThemeMenuView's list by dragging after a long press, in any direction,
 * with swiping turned off. Each time ItemTouchHelper reports a move, onMove hides the long-click
 * menu, reorders the list view's data list and then tells its adapter, so the data and the rows
 * stay in step.
 */
package cn.obsavan.extend.studio.mk._theme.menu;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public final class DragCallback extends ItemTouchHelper.Callback {
    public final ThemeMenuView menuView;

    public DragCallback(ThemeMenuView menuView) {
        super();
        this.menuView = menuView;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A plain long press starts the drag, so no code has to call startDrag.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging works in every direction. The 0 means no
        // swipe directions.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        View longclickMenuView = this.menuView.getLongclickMenuView();
        // The long-click menu is hidden as soon as a drag moves an item.
        if (longclickMenuView != null) {
            longclickMenuView.setVisibility(View.GONE);
        }
        if (Math.abs(fromPosition - toPosition) == 1) {
            Collections.swap(this.menuView.getListView().getNList(), fromPosition, toPosition);
        } else if (fromPosition > toPosition) {
            int i = fromPosition;
            while (i > toPosition) {
                Collections.swap(this.menuView.getListView().getNList(), i, i - 1);
                i--;
            }
        } else if (fromPosition < toPosition) {
            int i2 = fromPosition;
            while (i2 < toPosition) {
                Collections.swap(this.menuView.getListView().getNList(), i2, i2 + 1);
                i2++;
            }
        }
        RecyclerView.Adapter nAdapter = this.menuView.getListView().getNAdapter();
        if (nAdapter != null) {
            // The adapter has not been notified yet, so these still read the same values as
            // fromPosition and toPosition.
            nAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }
}

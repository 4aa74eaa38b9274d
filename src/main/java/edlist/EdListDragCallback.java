/*
 * Lets users reorder an EdListView's rows by long-press dragging vertically, with swiping turned
 * off. onMove rewrites the backing list first and only then tells the adapter.
 */
package edlist;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.u.view.list.list_ed.EdListView;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EdListDragCallback extends ItemTouchHelper.Callback {
    public final EdListView listView;

    public EdListDragCallback(@NotNull EdListView edListView) {
        this.listView = edListView;
    }

    /**
     * Never reached, since the swipe flags are 0 and isItemViewSwipeEnabled returns false.
     */
    @Override
    public final void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public final void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // drag up and down, no swipe
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * A jump of more than one row is done as successive adjacent swaps, so the rows in between
     * shift by one. For example, moving from 5 to 2 swaps (5,4), (4,3), (3,2). With equal
     * positions nothing is swapped.
     */
    @Override
    public final boolean onMove(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder viewHolder2) {
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = viewHolder2.getAdapterPosition();
        if (Math.abs(adapterPosition - adapterPosition2) == 1) {
            Collections.swap(this.listView.getList(), adapterPosition, adapterPosition2);
        } else if (adapterPosition > adapterPosition2) {
            // bubble the item up one step at a time
            while (adapterPosition > adapterPosition2) {
                Collections.swap(this.listView.getList(), adapterPosition, adapterPosition - 1);
                adapterPosition--;
            }
        } else if (adapterPosition < adapterPosition2) {
            // bubble the item down one step at a time
            while (adapterPosition < adapterPosition2) {
                Collections.swap(this.listView.getList(), adapterPosition, adapterPosition + 1);
                adapterPosition++;
            }
        }
        // With no adapter the list is still reordered but the view is not notified.
        RecyclerView.Adapter nAdapter = this.listView.getNAdapter();
        if (nAdapter == null) {
            return true;
        }
        // The holder positions are read again because adapterPosition was changed by the loops.
        nAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), viewHolder2.getAdapterPosition());
        // Always returns true, so every move is accepted.
        return true;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
    }
}

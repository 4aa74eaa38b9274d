/*
 * Drives drag-to-reorder for a ListView's RecyclerView through ItemTouchHelper. A long press
 * starts a drag, swiping is off, and each move reorders the backing list and then notifies the
 * adapter. getMovementFlags and onMove both check the ListView's touch-sort switch, so turning it
 * off blocks new drags and any further moves. When a drag ends, clearView runs the supplied
 * callback.
 */
package listview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListView;

import java.util.Collections;

import functions.Action;

import kotlin.Unit;

public final class ListItemTouchCallback extends ItemTouchHelper.Callback {
    public final ListView listView;
    public final Action<Unit> onDragFinished;


    public ListItemTouchCallback(ListView listView, Action<Unit> onDragFinished) {
        super();
        this.listView = listView;
        this.onDragFinished = onDragFinished;
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // These getClass calls act as null checks; a null argument throws NullPointerException.
        recyclerView.getClass();
        viewHolder.getClass();
        super.clearView(recyclerView, viewHolder);
        // Runs after ItemTouchHelper restores the released view.
        this.onDragFinished.invoke();
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        recyclerView.getClass();
        viewHolder.getClass();
        ListView listView = this.listView;
        if (!listView.getEnableTouchSort()) {
            return 0;
        }

        // A column count of 0 or 1 is treated as a single column.
        if (listView.getColumnCount() <= 1) {
            // A single column drags up and down; grids also drag left and right.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        // The second argument, 0, means no swipe directions.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        // With swiping off, drags are the only gesture this callback handles.
        return false;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        recyclerView.getClass();
        viewHolder.getClass();
        viewHolder2.getClass();
        ListView listView = this.listView;
        if (!listView.getEnableTouchSort()) {
            return false;
        }
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = viewHolder2.getAdapterPosition();

        // Swap one step at a time so the items in between shift by one.
        if (Math.abs(adapterPosition - adapterPosition2) == 1) {
            Collections.swap(listView.getList(), adapterPosition, adapterPosition2);
        } else if (adapterPosition > adapterPosition2) {
            while (adapterPosition > adapterPosition2) {
                Collections.swap(listView.getList(), adapterPosition, adapterPosition - 1);
                adapterPosition--;
            }
        } else if (adapterPosition < adapterPosition2) {
            while (adapterPosition < adapterPosition2) {
                Collections.swap(listView.getList(), adapterPosition, adapterPosition + 1);
                adapterPosition++;
            }
        }


        RecyclerView.Adapter<?> adapter = listView.getNAdapter();
        if (adapter != null) {
            // Positions are read again from the holders. The list swap alone does not change them,
            // so this reports a move from the dragged item's old slot to the target's slot.
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), viewHolder2.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move happened, even when there is no adapter to
        // notify.
        return true;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        viewHolder.getClass();

    }
}

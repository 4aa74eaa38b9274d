/*
 * Turns ItemTouchHelper's horizontal swipe into a reveal gesture: the row's itemView is scrolled,
 * not translated, to expose a left menu of leftWidth or a right menu of rightWidth pixels, and no
 * swipe ever removes a row. onSelectedChanged captures the open state when a gesture starts and
 * picks the new state on release, onChildDraw maps the finger offset to a clamped scroll, and
 * clearView parks the row at the chosen state's resting scroll. A single callback instance keeps
 * this state for whichever row is active.
 */
package cn.obsavan.toolutils.utils.recycler_adapter_touchhelper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwipeRevealCallback extends ItemTouchHelper.Callback {

    /** 水平方向左边Item Menu宽度 */
    
    public final int leftWidth;

    /** 水平方向右边Item Menu宽度 */
    
    public final int rightWidth;

    @NotNull
    public final com.chad.library.adapter.base.BaseQuickAdapter adapter;

    
    /**
     * -1 when the left menu is open (negative scrollX), 1 when the right menu is open, 0 when
     * closed; set at gesture start and chosen again on release.
     */
    public int swipeState;
    
    /**
     * State when the gesture began; onChildDraw compares it with swipeState to tell live swiping
     * from the settle animation after release.
     */
    public int startState;
    
    /**
     * scrollX matching startState, so a swipe continues from where an already open row sits.
     */
    public int startOffset;
    
    /**
     * Last clamped scroll during the swipe, read on release to choose the new state.
     */
    public int currentOffset;


    public SwipeRevealCallback(
            @NotNull ItemMoveListener listener,
            int leftWidth, int rightWidth) {
        super();
        // The listener must also be a BaseQuickAdapter, otherwise this cast throws ClassCastException.
        adapter = (com.chad.library.adapter.base.BaseQuickAdapter) listener;

        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;

    }


    
    @Override
    public final int getMovementFlags(
            @NotNull RecyclerView recyclerView,
            @NotNull RecyclerView.ViewHolder viewHolder) {
        // Vertical drags reorder rows; horizontal swipes only reveal menus.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    
    /**
     * A threshold above 1 means distance alone never counts the row as swiped away, so onSwiped
     * has nothing to do.
     */
    @Override
    public final float getSwipeThreshold(@NotNull RecyclerView.ViewHolder viewHolder) {
        return 1.5f;
    }


    /**
     * With long press off, a drag starts only through ItemTouchHelper.startDrag.
     */
    @Override
    public final boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return true;
    }

    
    @Override
    public final float getSwipeEscapeVelocity(float defaultValue) {
        // Needing a hundredfold fling speed keeps flings from swiping the row away as well.
        return defaultValue * 100;
    }

    
    @Override
    public final boolean onMove(@NotNull RecyclerView recyclerView,
                          @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder target) {
        // Rows of different view types cannot swap.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        final int fromPosition = viewHolder.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();
        ((ItemMoveListener) adapter).onItemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public final void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    
    @Override
    public final void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release (IDLE) currentOffset picks the state: the left menu opens past 25% of
        // leftWidth when it was not already open, but stays open only past 75%, e.g. leftWidth
        // 200: -60 opens it from closed, while -140 closes an open one; the right menu uses 35%
        // and 75% of rightWidth.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwipeRevealCallback.ItemStateListener) {
                ((ItemStateListener)viewHolder).onItemSelect();
            }
            /* 正在滑动 */
            currentOffset = 0;
            int scrollX = viewHolder.itemView.getScrollX();
            // The existing scroll gives the starting state, e.g. scrollX -200 means the left menu
            // is open.
            swipeState = scrollX < 0 ? -1 : (scrollX > 0 ? 1 : 0);
            this.startState = swipeState;
            if(swipeState == -1){
                this.startOffset = -leftWidth;
            }else if(swipeState == 1){
                this.startOffset = rightWidth;
            }else{
                this.startOffset = 0;
            }
        } else {
            /* 松手啦 */
            if (currentOffset < 0 && ( (startState != -1 && Math.abs(currentOffset) > leftWidth * 0.25) || Math.abs(currentOffset) > leftWidth* 0.75 )) {
                /* 向左滑出足够距离, 展示左边 Menu */
                swipeState = -1;
            } else if (currentOffset > 0 && ( Math.abs(currentOffset) > rightWidth*0.75 || (startState!=1&&Math.abs(currentOffset) > rightWidth*0.35)) ) {
                /* 向右滑出足够距离, 展示右边 Menu */
                swipeState = 1;
            } else {
                /* 不足以触发, 关闭 */
                swipeState = 0;
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    
    @Override
    public final void onChildDraw(@NotNull Canvas c, @NotNull RecyclerView recyclerView,
                            @NotNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if(swipeState==startState){
                // A rightward finger (positive dX) lowers scrollX, exposing the left menu; e.g.
                // startOffset 0, dX 250, leftWidth 200 gives -250, clamped to -200.
                currentOffset = startOffset + -(int) dX;
                if (currentOffset > rightWidth) {
                    currentOffset = rightWidth;
                } else if (currentOffset < -leftWidth) {
                    currentOffset = -leftWidth;
                }
                viewHolder.itemView.scrollTo(currentOffset, 0);
            }else{
                // After release swipeState differs from startState, so the row moves toward the
                // new state's resting scroll as the recovery animation brings dX to 0.
                int offsetSet;
                if(swipeState==-1){
                    offsetSet = -leftWidth + (int) dX;
                }else if(swipeState==1){
                    offsetSet = rightWidth + (int) dX;
                }else{
                    offsetSet = 0 + (int) dX;
                }

                viewHolder.itemView.scrollTo(offsetSet, 0);
            }

            // Skipping super keeps ItemTouchHelper from translating the row, since the motion is
            // done with scrollTo.
            return;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    
    @Override
    public final void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // Super clears ItemTouchHelper's own view changes; the scroll below then leaves the row at
        // rest, e.g. at rightWidth when the right menu is open.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SwipeRevealCallback.ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemClear();
            int offset = 0;
            if(swipeState==-1){
                offset = -leftWidth;
            }else if(swipeState==1){
                offset = rightWidth;
            }else{
                offset = 0;
            }
            viewHolder.itemView.scrollTo(offset, 0);
        }
    }

    
    /**
     * Implemented by the adapter given to the constructor; it receives adapter positions for each
     * accepted drag step, and the default does nothing.
     */
    public interface ItemMoveListener {

        
        default void onItemMove(int fromPosition, int toPosition) {
        }
    }

    
    /**
     * Implemented by view holders: onItemSelect runs when a drag or swipe starts, onItemClear when
     * the row is released, before it is scrolled to rest.
     */
    public interface ItemStateListener{
        void onItemSelect();

        void onItemClear();
    }
}

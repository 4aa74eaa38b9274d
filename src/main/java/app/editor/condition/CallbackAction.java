/*
 * Callback bound to a NodeSwipeView that works in one of two kinds. Kind 0 takes an Integer index
 * from the move strip and forwards it to the owner's itemClickListener. Any other kind takes a
 * MotionEvent, routes it to the owner's touchListener against dataView, and returns whether it was
 * handled. The owner's fields are read on each call, so a listener set or replaced after
 * construction is still the one used.
 */
package app.editor.condition;

import android.view.MotionEvent;

import com.blankj.utilcode.util.TouchUtils;

import functions.ValueCallback2;

import kotlin.Unit;

public final class CallbackAction implements ValueCallback2 {
    /**
     * 0 selects the index branch; every other value selects the touch branch.
     */
    public final int kind;
    public final NodeSwipeView owner;

    public CallbackAction(NodeSwipeView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                // Unboxing throws NullPointerException on a null index, and the cast throws
                // ClassCastException on any argument that is not an Integer.
                int intValue = (Integer) obj;
                NodeSwipeView owner = this.owner;
                // 0 calls onMoveUp, 1 calls onMoveDown and 2 calls onInsert, as the strip's labels
                // read. Other values, or a null itemClickListener, do nothing.
                if (intValue != 0) {
                    if (intValue != 1) {
                        if (intValue == 2) {
                            NodeSwipeView.ItemClickListener listener = owner.itemClickListener;
                            if (listener != null) {
                                listener.onInsert();
                            }
                        }
                    } else {
                        NodeSwipeView.ItemClickListener listener = owner.itemClickListener;
                        if (listener != null) {
                            listener.onMoveDown();
                        }
                    }
                } else {
                    NodeSwipeView.ItemClickListener listener = owner.itemClickListener;
                    if (listener != null) {
                        listener.onMoveUp();
                    }
                }
                // Unit is returned whether or not a listener ran.
                return Unit.INSTANCE;
            }
            default: {
                NodeSwipeView owner = this.owner;
                // touchListener is called without a null check, so it must be set before any touch
                // reaches this branch.
                TouchUtils.OnTouchUtilsListener touch = owner.touchListener;
                MotionEvent event = (MotionEvent) obj;
                // Throws NullPointerException when no event is passed.
                event.getClass();
                int action = event.getAction();
                boolean handled;
                // DOWN goes to onUtilsDown, MOVE to onUtilsMove, and UP and CANCEL to onUtilsStop. Other actions, including
                // unmasked pointer actions, return false.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            handled = touch.onUtilsMove(owner.dataView, event);
                        } else if (action != MotionEvent.ACTION_CANCEL) {
                            handled = false;
                        } else {
                            handled = touch.onUtilsStop(owner.dataView, event);
                        }
                    } else {
                        handled = touch.onUtilsStop(owner.dataView, event);
                    }
                } else {
                    handled = touch.onUtilsDown(owner.dataView, event);
                }
                // The result is boxed to Boolean because invoke returns Object.
                return handled;
            }
        }
    }
}

package app.editor.condition;

import android.view.MotionEvent;

import com.blankj.utilcode.util.c0;

import functions.ValueCallback2;

import kotlin.Unit;

public final class CallbackAction implements ValueCallback2 {
    public final int kind;
    public final NodeSwipeView owner;

    /**
     * kind 0 maps an Integer to an itemClickListener call. Any other kind forwards touch events on
     * dataView to touchListener.
     */
    public CallbackAction(NodeSwipeView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                int intValue = (Integer) obj;
                NodeSwipeView owner = this.owner;
                // 0 calls onMoveDown, 1 calls onInsert and 2 calls onMoveUp. Other values, or a
                // null itemClickListener, do nothing.
                if (intValue != 0) {
                    if (intValue != 1) {
                        if (intValue == 2) {
                            NodeSwipeView.ItemClickListener listener = owner.itemClickListener;
                            if (listener != null) {
                                listener.onMoveUp();
                            }
                        }
                    } else {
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
                return Unit.INSTANCE;
            }
            default: {
                NodeSwipeView owner = this.owner;
                c0 touch = owner.touchListener;
                MotionEvent event = (MotionEvent) obj;
                event.getClass();
                int action = event.getAction();
                boolean handled;
                // DOWN goes to d, MOVE to e, and UP and CANCEL to f. Other actions, including
                // unmasked pointer actions, return false.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            handled = touch.e(owner.dataView, event);
                        } else if (action != 3) {
                            handled = false;
                        } else {
                            handled = touch.f(owner.dataView, event);
                        }
                    } else {
                        handled = touch.f(owner.dataView, event);
                    }
                } else {
                    handled = touch.d(owner.dataView, event);
                }
                return handled;
            }
        }
    }
}

/*
 * Callback bound to a NodeSwipeView. Kind 0 puts a notes string into the owner's ttNotes and hides
 * that view when the string is empty. Any other kind forwards a MotionEvent to the owner's
 * touchListener for dataView and returns whether it was handled.
 */
package app.editor.condition;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.TouchUtils;

import functions.ValueCallback2;

import kotlin.Unit;

public final class ViewUpdateAction implements ValueCallback2 {
    public final int kind;
    public final NodeSwipeView owner;

    public ViewUpdateAction(NodeSwipeView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                String str = (String) obj;
                // Throws NullPointerException for a null string before the view is touched.
                str.getClass();
                TextView ttNotes = this.owner.ttNotes;
                ttNotes.setText(str);
                // An empty string collapses the view with GONE so it takes no space, while "a"
                // gives VISIBLE.
                ttNotes.setVisibility(str.length() == 0 ? View.GONE : View.VISIBLE);
                return Unit.INSTANCE;
            default:
                NodeSwipeView owner = this.owner;
                // touchListener is called without a null check, so it must be set before touch
                // events reach this branch.
                TouchUtils.OnTouchUtilsListener touch = owner.touchListener;
                MotionEvent event = (MotionEvent) obj;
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
                // Boxed to Boolean since invoke returns Object.
                return handled;
        }
    }
}

/*
 * Drives the sideways swipe of a NodeSwipeView and keeps the gesture state in that view's
 * moveStata, moveX and showToolVar. onDown resets the state. onMove locks the gesture to
 * horizontal or vertical once it passes 10 px, then slides the data view by moveX within the strip
 * widths. onStop decides which strip stays open and snaps the data view to its rest position.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.toolutils.utils.DisplayUtils;

import android.view.MotionEvent;

import com.blankj.utilcode.util.TouchUtils;

public final class SwipeTouchListener extends TouchUtils.OnTouchUtilsListener {
    public final NodeSwipeView swipeView;

    public SwipeTouchListener(NodeSwipeView nodeSwipeView) {
        this.swipeView = nodeSwipeView;
    }

    @Override
    public final boolean onDown(View view, int x, int y, MotionEvent event) {
        NodeSwipeView nodeSwipeView = this.swipeView;
        JianTagGroup dataView = nodeSwipeView.getDataView();
        if (dataView != null) {
            dataView.setMoveView(false);
        }
        nodeSwipeView.getLeftView().setMoveView(false);
        nodeSwipeView.getRightView().setMoveView(false);
        nodeSwipeView.setMoveX(0.0f);
        nodeSwipeView.setMoveStata(0);
        return true;
    }

    @Override
    public final boolean onMove(View view, int direction, int x, int y, int dx, int dy, int totalX, int totalY, MotionEvent event) {
        NodeSwipeView swipeView = this.swipeView;
        boolean handled = false;

        // The direction is decided once per gesture. If the horizontal and vertical totals are
        // equal (e.g. both 0), it stays undecided and the move is reported unhandled. Otherwise,
        // more than 10 px horizontally and more than vertically locks it to horizontal; else more
        // than 10 px vertically locks it to vertical. Example: 15/4 locks horizontal, 5/12 locks
        // vertical, and 6/3 stays undecided. An undecided or vertical gesture is still reported
        // handled without moving anything.
        if (swipeView.getMoveStata() == 0) {
            if (totalX != totalY) {
                if (Math.abs(totalX) > 10 && Math.abs(totalX) > Math.abs(totalY)) {
                    swipeView.setMoveStata(1);
                } else if (Math.abs(totalY) > 10) {
                    swipeView.setMoveStata(-1);
                }
            } else {
                swipeView.setMoveStata(0);
                handled = false;
                return handled;
            }
        }

        if (swipeView.getMoveStata() == 1) {
            JianTagGroup dataView = swipeView.getDataView();
            if (dataView != null) dataView.setMoveView(true);

            swipeView.getLeftView().setMoveView(true);
            swipeView.getRightView().setMoveView(true);
            // Keeps the parent from taking over the gesture once it is horizontal; onStop releases
            // this.
            swipeView.getParent().requestDisallowInterceptTouchEvent(true);
            swipeView.postInvalidate();

            // The offset starts from the strip that is already open. Example: a 200 px left strip
            // that is open, with totalX of -50, gives moveX 150. An open side is clamped at 0, so one
            // drag cannot cross to the other strip.
            switch (swipeView.getShowToolVar()) {
                case -1:
                    swipeView.setMoveX(totalX + swipeView.getLeftView().getMeasuredWidth());
                    if (swipeView.getMoveX() < 0.0f) {
                        swipeView.setMoveX(0.0f);
                    }
                    break;
                case 1:
                    swipeView.setMoveX(totalX + (-swipeView.getRightView().getMeasuredWidth()));
                    if (swipeView.getMoveX() > 0.0f) {
                        swipeView.setMoveX(0.0f);
                    }
                    break;
                default:
                    swipeView.setMoveX(totalX);
                    break;
            }
            // Final clamp to the strip widths. Example: with a 200 px right strip, moveX -260
            // becomes -200; with a 150 px left strip, moveX 190 becomes 150.
            if (swipeView.getMoveX() < 0.0f && Math.abs(swipeView.getMoveX()) > swipeView.getRightView().getMeasuredWidth()) {
                swipeView.setMoveX(-swipeView.getRightView().getMeasuredWidth());
            }

            if (swipeView.getMoveX() > 0.0f && swipeView.getMoveX() > swipeView.getLeftView().getMeasuredWidth()) {
                swipeView.setMoveX(swipeView.getLeftView().getMeasuredWidth());
            }

            View dataView2 = swipeView.getDataView();
            // Only the data view moves; the strips stay in place and are uncovered as it slides.
            if (dataView2 != null) dataView2.setX(swipeView.getMoveX());
        }
        handled = true;
        return handled;
    }

    @Override
    public final boolean onStop(View view, int direction, int x, int y, int totalX, int totalY, int vx, int vy, MotionEvent event) {
        NodeSwipeView swipeView = this.swipeView;
        float abs = Math.abs(swipeView.getMoveX());

        // Picks the strip to leave open. From closed, passing a fifth of a strip's width (integer
        // division) opens it: with a 200 px right strip, moveX -50 opens it (50 > 40) and -30 does
        // not. From an open strip, crossing to the other side closes it. Otherwise, a nonzero
        // direction keeps it open only if the offset is within 10 dp of the full width, and closes
        // it if not. A zero direction leaves the state as it is.
        switch (swipeView.getShowToolVar()) {
            case -1:
                if (swipeView.getMoveX() < 0.0f) {
                    swipeView.setShowToolVar(0);
                    break;
                } else if (direction != 0) {
                    swipeView.setShowToolVar(abs < swipeView.getLeftView().getMeasuredWidth() - DisplayUtils.dpToPx(10) ? 0 : -1);
                    break;
                }
                break;
            case 0:
                if (swipeView.getMoveX() < 0.0f) {
                    if (abs > swipeView.getRightView().getMeasuredWidth() / 5) {
                        swipeView.setShowToolVar(1);
                    }
                } else if (swipeView.getMoveX() > 0.0f && abs > swipeView.getLeftView().getMeasuredWidth() / 5) {
                    swipeView.setShowToolVar(-1);
                }
                break;
            case 1:
                if (swipeView.getMoveX() > 0.0f) {
                    swipeView.setShowToolVar(0);
                } else if (direction != 0) {
                    swipeView.setShowToolVar(abs < swipeView.getRightView().getMeasuredWidth() - DisplayUtils.dpToPx(10) ? 0 : 1);
                }
                break;
        }

        // Snaps the data view to rest: shifted right by the left strip's width, at 0, or shifted
        // left by the right strip's width.
        switch (swipeView.getShowToolVar()) {
            case -1:
                View dataView = swipeView.getDataView();
                if (dataView != null) dataView.setX(swipeView.getLeftView().getMeasuredWidth());
                break;
            case 0:
                View dataView2 = swipeView.getDataView();
                if (dataView2 != null) dataView2.setX(0.0f);
                break;
            case 1:
                View dataView3 = swipeView.getDataView();
                if (dataView3 != null) dataView3.setX(-swipeView.getRightView().getMeasuredWidth());
                break;
        }
        // Gives touch handling back to the parent, even when no horizontal swipe took place.
        swipeView.getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }
}

package cn.obsavan.theme.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import app.dialog.PopupManager;

import kotlin.Unit;

/**
 * mode 为 0 时不做任何事；否则显示顶栏，并把 mFrame 的顶部接到顶栏底部。
 */
public final class ConstraintMenuAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final View.OnCreateContextMenuListener listener;

    public ConstraintMenuAction(View.OnCreateContextMenuListener onCreateContextMenuListener, int i) {
        this.mode = i;
        this.listener = onCreateContextMenuListener;
    }

    @Override
    public final Object invoke() {
        // Mode 0 does nothing. Any other mode needs a TFpContent listener; a mismatch fails at the
        // cast.
        int i = this.mode;
        View.OnCreateContextMenuListener onCreateContextMenuListener = this.listener;
        switch (i) {
            case 0:
                // kind 0: nothing constructs it; TFpContent$showMeneView$1 isn't in the tree
                return Unit.INSTANCE;
            default:
                TFpContent content = (TFpContent) onCreateContextMenuListener;
                ConstraintSet constraintSet2 = content.constraintSet;
                int id = content.getMFrame().getId();
                View topBar = content.topNav;
                // Pins mFrame's TOP to the top bar's BOTTOM, the mirror of the bottom-bar
                // case in ConstraintToggleAction.
                constraintSet2.connect(id, ConstraintSet.TOP, topBar.getId(), ConstraintSet.BOTTOM);
                constraintSet2.setVisibility(content.topNav.getId(), View.VISIBLE);
                // Nothing changes on screen until the set is applied.
                constraintSet2.applyTo(content.getRoot());
                return Unit.INSTANCE;
        }
    }
}

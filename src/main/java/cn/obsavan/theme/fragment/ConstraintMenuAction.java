package cn.obsavan.theme.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import app.dialog.PopupManager;

import kotlin.Unit;

/**
 * mode 为 0 时交给弹窗处理；否则显示顶栏，并把 mFrame 的顶部接到顶栏底部。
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
        // The listener type depends on mode: a DismissableDialog for 0, a TFpContent otherwise. A
        // mismatch fails at the cast.
        int i = this.mode;
        View.OnCreateContextMenuListener onCreateContextMenuListener = this.listener;
        switch (i) {
            case 0:
                return TFpContent$showMeneView$1.runWithDialog((PopupManager.DismissableDialog) onCreateContextMenuListener);
            default:
                TFpContent content = (TFpContent) onCreateContextMenuListener;
                ConstraintSet constraintSet2 = content.constraintSet;
                int id = content.getMFrame().getId();
                View topBar = content.topBar;
                // Pins mFrame's TOP (3) to the top bar's BOTTOM (4), the mirror of the bottom-bar
                // case in ConstraintToggleAction.
                constraintSet2.connect(id, 3, topBar.getId(), 4);
                constraintSet2.setVisibility(content.topBar.getId(), 0);
                // Nothing changes on screen until the set is applied.
                constraintSet2.applyTo(content.getRootLayout());
                return Unit.INSTANCE;
        }
    }
}

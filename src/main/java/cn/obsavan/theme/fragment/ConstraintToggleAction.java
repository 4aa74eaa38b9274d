/*
 * Shows or hides the bottom bar of a TFpContent by editing the content's shared ConstraintSet and
 * applying it to the root. Mode 0 pins mFrame's bottom to the bar's top and shows the bar. Any
 * other mode only marks the bar GONE and leaves that connection in place.
 */
package cn.obsavan.theme.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import kotlin.Unit;

/**
 * mode 为 0 时显示底栏，并把 mFrame 的底部接到底栏顶部；否则隐藏底栏。
 */
public final class ConstraintToggleAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final TFpContent content;

    public ConstraintToggleAction(TFpContent content, int i) {
        this.mode = i;
        this.content = content;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        TFpContent content = this.content;
        switch (i) {
            case 0:
                ConstraintSet constraintSet2 = content.constraintSet;
                int id = content.getMFrame().getId();
                View bottomBar = content.bottomNav;
                constraintSet2.connect(id, ConstraintSet.BOTTOM, bottomBar.getId(), ConstraintSet.TOP);
                constraintSet2.setVisibility(content.bottomNav.getId(), View.VISIBLE);
                // Edits take effect only at applyTo. Because the set belongs to the content, they
                // also carry into every later applyTo made by other actions on that content.
                constraintSet2.applyTo(content.getRoot());
                return Unit.INSTANCE;
            default:
                ConstraintSet constraintSet = content.constraintSet;
                View bottomBar2 = content.bottomNav;
                constraintSet.setVisibility(bottomBar2.getId(), View.GONE);
                constraintSet.applyTo(content.getRoot());
                return Unit.INSTANCE;
        }
    }
}

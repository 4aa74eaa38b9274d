/*
 * For any mode other than 0, hides the top bar of a TFpContent. The fragment must be a TFpContent,
 * or the cast throws ClassCastException.
 */
package cn.obsavan.theme.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import kotlin.Unit;


/**
 * mode 为 0 时不做任何事；否则隐藏顶栏。
 */
public final class FragmentHideAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final Fragment fragment;

    public FragmentHideAction(Fragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                // kind 0: nothing constructs it; TFpContent$showMeneView$1 and ui.MenuFragment aren't in the tree
                return Unit.INSTANCE;
            default:
                TFpContent content = (TFpContent) fragment;
                View topBar = content.topNav;
                topBar.setVisibility(View.GONE);
                ConstraintSet constraintSet = content.constraintSet;
                View topBar2 = content.topNav;
                // The bar is marked GONE in the shared set as well as on the view. applyTo copies
                // each view's visibility from the set, so a later apply would otherwise bring the
                // bar back.
                constraintSet.setVisibility(topBar2.getId(), View.GONE);
                constraintSet.applyTo(content.getRoot());
                return Unit.INSTANCE;
        }
    }
}

package cn.obsavan.theme.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import kotlin.Unit;

import ui.MenuFragment;

/**
 * mode 为 0 时交给菜单 Fragment 处理；否则隐藏顶栏。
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
                // Mode 0 needs the fragment to be a MenuFragment, or the cast throws.
                return TFpContent$showMeneView$1.runWithFragment((MenuFragment) fragment);
            default:
                // Any other mode needs a TFpContent.
                TFpContent content = (TFpContent) fragment;
                View topBar = content.topBar;
                // Hidden on the view at once and also stored in the shared set, so a later applyTo
                // from that set keeps the top bar GONE.
                topBar.setVisibility(8);
                ConstraintSet constraintSet = content.constraintSet;
                View topBar2 = content.topBar;
                constraintSet.setVisibility(topBar2.getId(), 8);
                constraintSet.applyTo(content.getRootLayout());
                return Unit.INSTANCE;
        }
    }
}

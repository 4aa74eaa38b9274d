package cn.obsavan.apps.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import floatwindow.FloatPlayerRegistry;

public final class FrameStateListener extends kotlin.reflect.full.a_2 {
    @Override
    public final void onScreenMode(int state) {
        // State -1, and state 10 through its break, both fall through to releasePlayer. State
        // 11 turns floating off, 12 turns it on and attaches, and any other state does nothing.
        if (state != -1) {
            switch (state) {
                case 10:
                    break;
                case 11: {
                    FrameLayout container = FloatPlayerManager.floatContainer;
                    FloatPlayerRegistry.updateState(false, false);
                    return;
                }
                case 12: {
                    FrameLayout container = FloatPlayerManager.floatContainer;
                    FloatPlayerRegistry.updateState(true, true);
                    // Attach the floating player once the container is empty
                    ViewGroup parent = FloatPlayerManager.floatContainer;
                    // The controller is added only to an empty container, so repeated 12 states do
                    // not add it twice.
                    if (parent != null && parent.getChildCount() == 0) {
                        ViewGroup target = FloatPlayerManager.floatContainer;
                        if (target != null) {
                            target.addView(FloatPlayerManager.floatController);
                        }
                    }
                    return;
                }
                default:
                    return;
            }
        }
        FrameLayout container = FloatPlayerManager.floatContainer;
        FloatPlayerManager.releasePlayer();
    }
}

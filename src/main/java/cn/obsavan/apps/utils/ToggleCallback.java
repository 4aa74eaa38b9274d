/*
 * One-argument callback over a PlayerView. In mode 0, a true argument makes the view the floating
 * controller. Any other mode selects a track of type 3 using the given Integer.
 */
package cn.obsavan.apps.utils;

import android.widget.FrameLayout;

import app.player.PlayerView;
import app.ui.ActionInvoker;
import cn.obsavan.apps.App;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToggleCallback implements Function1 {
    public final int mode;
    public final PlayerView target;

    public ToggleCallback(PlayerView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // On true, the target becomes FloatPlayerManager.floatController and
                // floatVideoView is cleared before ActionInvoker 22 runs with the activity. On
                // false, the manager is left unchanged.
                if (((Boolean) obj).booleanValue()) {
                    FrameLayout fVideoFullLayout = FloatPlayerManager.floatContainer;
                    FloatPlayerManager.floatController = this.target;
                    FloatPlayerManager.floatVideoView = null;
                    App.Companion.withActivity(new ActionInvoker(22));
                }
                return Unit.INSTANCE;
            default:
                this.target.selectTrack(3, (Integer)obj);
                return Unit.INSTANCE;
        }
    }
}

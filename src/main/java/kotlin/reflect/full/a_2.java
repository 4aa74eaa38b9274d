package kotlin.reflect.full;

import android.content.res.Resources;

import app.host.PlayerHost;
import app.state.PlayerStateHolder;
import floatwindow.FloatPlayer;
import floatwindow.FloatPlayerRegistry;

/**
 * Owner of the floating window's player (cn.obsavan.apps.utils.FrameStateListener): the screen
 * modes the player reports go to {@link #onScreenMode(int)}, and the drag switch goes to the "floatplayer"
 * window's state. The floating player keeps no progress record and shows no speed.
 */
public abstract class a_2 implements PlayerHost {

    public abstract void onScreenMode(int state);

    @Override
    public int getDefaultWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public PlayerStateHolder.ProgressListener getProgressListener() {
        return position -> { };
    }

    @Override
    public void setScreenMode(int mode) {
        onScreenMode(mode);
    }

    @Override
    public void setDraggable(boolean draggable) {
        FloatPlayer player = FloatPlayerRegistry.get("floatplayer");
        if (player != null) {
            player.mState.setEnabled(draggable);
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
    }
}

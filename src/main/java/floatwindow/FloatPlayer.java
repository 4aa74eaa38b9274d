package floatwindow;

import android.view.WindowManager;

import app.config.PlayerState;

/**
 * A floating window shown through the window manager: its root view, its layout params and its
 * state.
 */
public final class FloatPlayer {
    public final PlayerState mState;
    public final FloatLayout layout;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;

    public FloatPlayer(WindowManager windowManager, WindowManager.LayoutParams layoutParams,
                       FloatLayout layout, PlayerState state) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.layout = layout;
        this.mState = state;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /** Takes the window off the screen and out of the registry. */
    public void performRemove() {
        mState.setPlaying(false);
        FloatPlayerRegistry.players.values().remove(this);
        windowManager.removeView(layout);
    }
}

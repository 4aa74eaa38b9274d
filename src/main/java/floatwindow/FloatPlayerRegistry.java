package floatwindow;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The floating windows that are showing, by tag; the floating video player is "floatplayer".
 */
public final class FloatPlayerRegistry {
    public static final Map<String, FloatPlayer> players = new HashMap<>();

    private FloatPlayerRegistry() {}

    public static FloatPlayer get(String tag) {
        return players.get(tag);
    }

    /**
     * Shows or hides the floating player window and marks it playing or not; nothing happens when
     * no window is registered.
     */
    public static void updateState(boolean visible, boolean playing) {
        FloatPlayer player = players.get("floatplayer");
        if (player == null) {
            return;
        }
        player.layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        player.mState.setPlaying(playing);
    }
}

package app.host;

import app.player.PlayerListener;
import app.state.PlayerStateHolder;

/**
 * What a PlayerView's owner provides: the player's listener and the state its controls read.
 */
public interface PlayerHost extends PlayerListener, PlayerStateHolder {
}

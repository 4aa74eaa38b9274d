package app.player;

/**
 * The listener a PlayerView is built with (its owner, through app.host.PlayerHost).
 */
public interface PlayerListener {
}

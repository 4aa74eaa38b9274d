/*
 * Callback that receives a new playback speed as a float.
 */
package app.player;

public interface SpeedChangeListener {
    void onSpeedChanged(float speed);
}

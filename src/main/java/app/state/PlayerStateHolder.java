package app.state;

/**
 * What a player's controls read from their owner and report back to it: the width to use before
 * layout (and the most a stretch may reach), play progress, screen mode, speed, and whether the
 * owner's window may be dragged while the controls are stretched.
 */
public interface PlayerStateHolder {
    int getDefaultWidth();

    ProgressListener getProgressListener();

    void setScreenMode(int mode);

    void setDraggable(boolean draggable);

    void onSpeedChanged(float speed);

    interface ProgressListener {
        void onProgress(int position);
    }
}

/*
 * Runnable that sets the control view's progress visibility. When hideProgress is true it hides
 * both the progress block and the progress bar.
 */
package app.player;

import android.view.View;

public final class ProgressVisibilityTask implements Runnable {
    public final boolean hideProgress;
    public final PlayerControlView view;

    public ProgressVisibilityTask(PlayerControlView playerControlView, boolean hideProgress) {
        this.hideProgress = hideProgress;
        this.view = playerControlView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean hide = this.hideProgress;
        PlayerControlView view = this.view;
        if (hide) {
            view.getDivProgress().setVisibility(View.GONE);
            view.getProgressBar().setVisibility(View.GONE);
        } else {
            // Showing only makes the progress block visible and leaves the progress bar as it was.
            view.getDivProgress().setVisibility(View.VISIBLE);
        }
    }
}

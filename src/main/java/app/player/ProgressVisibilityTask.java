package app.player;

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
        // Hiding sets both views to GONE, but showing restores only divProgress. The progress bar
        // keeps whatever visibility it had.
        if (hide) {
            view.getDivProgress().setVisibility(8);
            view.getProgressBar().setVisibility(8);
        } else {
            view.getDivProgress().setVisibility(0);
        }
    }
}

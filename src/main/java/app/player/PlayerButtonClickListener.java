package app.player;

import android.view.View;

/**
 * One class serves two buttons. Action 0 sets screen direction 0. Any other value hides the
 * controls, restarts their fade-out and shows the playlist.
 */
public final class PlayerButtonClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerControlView view;

    public PlayerButtonClickListener(PlayerControlView playerControlView, int action) {
        this.action = action;
        this.view = playerControlView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        PlayerControlView controlView = this.view;
        switch (action) {
            case 0:
                controlView.setScreenDirection(0);
                return;
            default:
                controlView.hideControls();
                controlView.startFadeOut();
                controlView.getListPlayList().setVisibility(View.VISIBLE);
                return;
        }
    }
}

/*
 * Connects the control view's seek bar to the player. Drags update the time label, pause progress
 * updates and fade-out, and seek when released.
 */
package app.player;

import android.widget.SeekBar;

import xyz.doikki.videoplayer.util.PlayerUtils;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerControlView view;

    public SeekBarListener(PlayerControlView playerControlView) {
        this.view = playerControlView;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        PlayerControlView controlView = this.view;
        // Progress set by code is ignored, so only user drags change the label.
        if (!fromUser) {
            return;
        }
        // Bar progress is mapped onto the duration. Example: duration 600000, progress 250 and max
        // 1000 give 150000.
        long duration = (controlView.dkplayer.getDuration() * progress) / controlView.getSeekProgress().getMax();
        controlView.getTtCurPlayProgressTime().setText(PlayerUtils.stringForTime((int) duration));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        PlayerControlView controlView = this.view;
        // Stops the progress updates, so they cannot move the bar during the drag.
        controlView.stopProgress();
        // Keeps the controls visible while the user drags.
        controlView.stopFadeOut();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PlayerControlView controlView = this.view;
        // Uses the same mapping as onProgressChanged, so the seek lands on the time the label
        // showed.
        long duration = (controlView.dkplayer.getDuration() * controlView.getSeekProgress().getProgress()) / controlView.getSeekProgress().getMax();
        controlView.dkplayer.seekTo(duration);
        // Restarts what onStartTrackingTouch stopped, after the seek.
        controlView.startProgress();
        controlView.startFadeOut();
    }
}

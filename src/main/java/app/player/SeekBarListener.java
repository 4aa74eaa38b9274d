package app.player;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerControlView view;

    public SeekBarListener(PlayerControlView playerControlView) {
        this.view = playerControlView;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        PlayerControlView controlView = this.view;
        // Only user drags update the time label; programmatic progress changes are ignored.
        if (!fromUser) {
            return;
        }
        // Maps bar position to playback time. Progress 250 of max 1000 on a 120000 ms duration
        // gives 30000 ms. Multiplying before dividing keeps precision.
        long duration = (controlView.a.a.getDuration() * progress) / controlView.getSeekProgress().getMax();
        controlView.getTtCurPlayProgressTime().setText(se.c_2.d((int) duration));
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        PlayerControlView controlView = this.view;
        pe.a_2 controller = controlView.a.b;
        // Cancels the pending t_2 callback if one was posted, so it cannot fire during the drag.
        if (controller.o) {
            controller.removeCallbacks(controller.t_2);
            controller.o = false;
        }
        controlView.a.b.l();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PlayerControlView controlView = this.view;
        // Seeks only once, when the finger lifts, not on every progress change.
        long duration = (controlView.a.a.getDuration() * controlView.getSeekProgress().getProgress()) / controlView.getSeekProgress().getMax();
        controlView.a.seekTo(duration);
        controlView.a.b.k();
        controlView.a.b.j();
    }
}

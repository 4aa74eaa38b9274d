/*
 * Keeps a TextView in step with a seek bar by showing progress plus one, matching the 1-based
 * scale of the seek-bar dialog.
 */
package cn.obsavan.toolutils.utils;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarTextUpdater implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final TextView valueView;

    public SeekBarTextUpdater(TextView valueView) {
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 shows "1" and progress 9 shows "10". Touch start and stop are ignored.
        String text = String.valueOf(progress + 1);
        this.valueView.setText((CharSequence) text);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}

/*
 * Shows a SeekBar's progress as a scaled number in a TextView and ignores touch start and stop.
 */
package cn.obsavan.page.extend;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView label;

    public SeekBarProgressListener(TextView label) {
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each step stands for 10, starting at 50
        StringBuilder sb = new StringBuilder();
        // Progress 0 shows 50, 5 shows 100 and 10 shows 150.
        sb.append((progress + 5) * 10);
        this.label.setText(sb.toString());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Shows a seek bar's position in a label as a size value in steps of ten.
 */
package cn.obsavan.page.nv;

import android.widget.SeekBar;
import android.widget.TextView;

public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    public final TextView label;
    
    public FontSizeSeekListener(TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // The offset of five sets the floor: progress 0 shows 50, progress 5 shows 100, and
        // progress 15 shows 200.
        String val = String.valueOf((i + 5) * 10);
        label.setText(val);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

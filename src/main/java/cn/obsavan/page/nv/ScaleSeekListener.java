/*
 * Shows a seek bar position in a label as a scale value in steps of one half.
 */
package cn.obsavan.page.nv;

import android.annotation.SuppressLint;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    public final TextView label;
    
    public ScaleSeekListener(TextView label) {
        this.label = label;
    }
    
    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 shows 0.5, progress 1 shows 1.0 and progress 3 shows 2.0; a float printed
        // with String.valueOf always has a decimal point.
        String val = String.valueOf((progress + 1) * 0.5f);
        label.setText(val);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    
    }
}

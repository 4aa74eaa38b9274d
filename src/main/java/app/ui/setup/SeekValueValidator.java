/*
 * Checks a typed value against the range min to max and shows an alert when it is out of range.
 * Otherwise it shows the value with its suffix, passes it to onValid and moves the seek bar to
 * match.
 */
package app.ui.setup;

import android.widget.SeekBar;
import android.widget.TextView;

import cn.obsavan.toolutils.utils.DialogUtils;

import kotlin.Unit;
import functions.ValueCallback2;
import kotlin.jvm.functions.Function1;

public final class SeekValueValidator implements ValueCallback2 {
    public final int max;
    public final int min;
    public final TextView valueView;
    public final String suffix;
    public final Function1 onValid;
    public final SeekBar seekBar;
    public final int step;

    public SeekValueValidator(int max, int min, TextView valueView, String suffix, Function1 onValid, SeekBar seekBar, int step) {
        this.max = max;
        this.min = min;
        this.valueView = valueView;
        this.suffix = suffix;
        this.onValid = onValid;
        this.seekBar = seekBar;
        this.step = step;
    }

    @Override
    public final Object invoke(Object o) {
        // The input must be a String holding a plain integer; anything else throws
        // NumberFormatException before any range check.
        int newV = Integer.parseInt((String) o);

        // Both bounds are inclusive: a value equal to max or min passes.
        if (newV > max) {
            DialogUtils.showAlert("大于限制值 " + max);
        } else if (newV < min) {
            DialogUtils.showAlert("少于限制值 " + min);
        } else {
            valueView.setText(newV + suffix);
            onValid.invoke(newV);
            // Progress counts steps from min. With min 10, step 5 and value 25 the bar goes to 3;
            // integer division drops any remainder, and step must be non-zero.
            seekBar.setProgress((newV - min) / step);
        }
        return Unit.INSTANCE;
    }
}

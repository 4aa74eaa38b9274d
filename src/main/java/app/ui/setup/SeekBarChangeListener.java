/*
 * Relays seek bar moves made by the user to progressCallback, along with the anchor's seekValue
 * TextView so the callback can update the displayed number.
 */
package app.ui.setup;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final Function2<Integer, TextView, Unit> progressCallback;
    public final View anchorView;

    public SeekBarChangeListener(Function2<? super Integer, ? super TextView, Unit> progressCallback, View anchorView) {
        this.progressCallback = (Function2<Integer, TextView, Unit>) progressCallback;
        this.anchorView = anchorView;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as a setProgress call, arrive with fromUser false and are not
        // relayed.
        if (fromUser) {
            // The lookup runs on every move, and findViewById returns null if the anchor has no
            // seekValue view.
            progressCallback.invoke(progress, anchorView.findViewById(R.id.seekValue));
        }
    }
}

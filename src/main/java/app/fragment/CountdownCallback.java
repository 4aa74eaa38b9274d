/*
 * Drives a CountdownView from SecondTimer callbacks. Each tick relabels the cancel button with the
 * seconds left, and finish hides the view and then tells its listener to close.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.SecondTimer.TimerListener;

public final class CountdownCallback implements TimerListener {
    public final CountdownView view;

    public CountdownCallback(CountdownView view) {
        this.view = view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void count(int i) {
        View cancelButton = this.view.findViewById(R.id.buttonCancel);
        cancelButton.getClass();
        TextView cancelView = (TextView) cancelButton;
        // Assumes the eight-tick run started in CountdownView.show, so tick 3 gives 8 - 3 = 5 and
        // the label reads 取消（5）; the two eights must change together.
        String remaining = Integer.valueOf(8 - i).toString();
        cancelView.setText("取消（" + (remaining == null ? "" : remaining) + "）");
    }

    @Override
    public final void finish() {
        CountdownView countdownView = this.view;
        // The view is hidden before close is called.
        countdownView.setVisibility(View.GONE);
        CountdownView.CountdownListener nListener = countdownView.getNListener();
        if (nListener != null) {
            nListener.close();
        }
    }
}

/*
 * Builds a popup with a labeled seek bar when invoked with an Activity. It shows the starting
 * value, the fixed bounds 1 and 10, and the label. ActionLambda receives the seek bar, view, value
 * text and onChange listener. DialogUtils.showPopupAt then displays it at 280 by 220 dp.
 */
package cn.obsavan.toolutils.utils;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.action2.ActionLambda;

import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.ThreadSizeListener;

import cn.obsavan.mbrowser.R;

import functions.ValueCallback2;

public final class SeekBarDialogBuilder implements ValueCallback2 {
    public final int value;
    public final String label;
    public final float min;
    public final float max;
    public final ThreadSizeListener onChange;

    public SeekBarDialogBuilder(int value, String label, float min, float max, ThreadSizeListener onChange) {
        this.value = value;
        this.label = label;
        this.min = min;
        this.max = max;
        this.onChange = onChange;
    }

    @Override
    public final Object invoke(Object activityObj) {
        Activity activity = (Activity) activityObj;
        activity.getClass();
        View view = View.inflate(activity, R.layout.diautils_seekbar, null);
        final TextView tdValue = (TextView) view.findViewById(R.id.tdValue);
        SeekBar seek = (SeekBar) view.findViewById(R.id.seek);
        final int value = this.value;
        tdValue.setText((CharSequence) String.valueOf(value));
        // 取值范围 1~10，进度条从 0 开始
        seek.setMax((int)(10.0F - 1.0F));
        seek.setProgress(value - 1);
        ((TextView) view.findViewById(R.id.ttName)).setText((CharSequence) this.label);
        ((TextView) view.findViewById(R.id.ttMin)).setText((CharSequence) String.valueOf(1));
        ((TextView) view.findViewById(R.id.ttMax)).setText((CharSequence) String.valueOf((int)10.0F));
        int popupWidth = DisplayUtils.dpToPx(280);
        int popupHeight = DisplayUtils.dpToPx(220);
        ActionLambda finalLambda = new ActionLambda(seek, view, tdValue, onChange, 4);
        // min and max are passed to showPopupAt with the popup size; the seek range itself stays
        // fixed at 1 to 10.
        DialogUtils.showPopupAt(view, min, max, popupWidth, popupHeight, finalLambda::invoke);
        return kotlin.Unit.INSTANCE;
    }

}

/*
 * Applies a vertical drag to the window's screen brightness when run with the activity, and shows
 * the new level in the layout's centre indicator as an icon, percentage text and progress bar.
 */
package web.video;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.mbrowser.R;

import kotlin.Unit;

import functions.ValueCallback2;

public final class BrightnessAdjuster implements ValueCallback2 {
    public final VideoGestureLayout layout;
    public final float offset;

    public BrightnessAdjuster(VideoGestureLayout layout, float offset) {
        this.layout = layout;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object activity) {
        Activity it = (AppCompatActivity) activity;
        it.getClass();
        Window window = it.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        VideoGestureLayout layout = this.layout;
        int measuredHeight = layout.getMeasuredHeight();
        // A stored -1 is treated as mid brightness, 0.5.
        if (layout.brightness == -1.0f) {
            layout.brightness = 0.5f;
        }
        // layout.brightness stays the baseline and offset is the whole drag from the down point,
        // so dragging half the view's height spans the full 0–1 range; e.g. baseline 0.5, height
        // 1000, offset 100 gives 0.7, shown as 70%.
        float newBrightness = layout.brightness + (offset * 2) / measuredHeight;
        if (newBrightness < 0.0f) {
            newBrightness = 0.0f;
        }
        if (newBrightness > 1.0f) {
            newBrightness = 1.0f;
        }
        int percent = (int) (newBrightness * 100);
        attrs.screenBrightness = newBrightness;
        window.setAttributes(attrs);
        ProgressBar progressBar = layout.progressBar;
        progressBar.setVisibility(View.VISIBLE);
        layout.iconView.setImageResource(R.drawable.dkplayer_ic_action_brightness);
        layout.percentText.setText(percent + "%");
        progressBar.setProgress(percent);
        return Unit.INSTANCE;
    }
}

/*
 * Fills the owner-provided icon, text and progress views in the middle of the video from the
 * player's slide events. A slide start hides the controller through the ControlWrapper kept by
 * attach and shows the centre panel. Each change callback then rewrites the icon and text, and the
 * stop hides the panel again. attach must run and the public views must be set before the first
 * slide, or these calls hit a null reference. The callbacks for play state, lock, visibility and
 * progress do nothing here.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IGestureComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Shows what a slide on the player changes (position, brightness, volume) in the middle of the
 * video; the owner inflates the layout and hands over its views.
 */
public class GestureControlView extends FrameLayout implements IGestureComponent {
    public ImageView iconView;
    public ProgressBar percentProgress;
    public TextView percentText;
    public LinearLayout centerContainer;
    /**
     * Set only by attach; onStartSlide uses it to hide the player's other controls during a slide.
     */
    private ControlWrapper controlWrapper;

    public GestureControlView(Context context) {
        super(context);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStartSlide() {
        controlWrapper.hide();
        centerContainer.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void onStopSlide() {
        centerContainer.setVisibility(GONE);
        setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        // A seek shows no bar, only the target time over the duration, for example
        // stringForTime(90000) and stringForTime(600000) joined by a slash. The fast-forward icon
        // appears only when the target is past the current position, so an equal position shows
        // rewind.
        percentProgress.setVisibility(GONE);
        iconView.setImageResource(slidePosition > currentPosition
                ? R.drawable.dkplayer_ic_action_fast_forward : R.drawable.dkplayer_ic_action_fast_rewind);
        percentText.setText(String.format("%s/%s", PlayerUtils.stringForTime(slidePosition), PlayerUtils.stringForTime(duration)));
    }

    @Override
    public void onBrightnessChange(int percent) {
        // The bar hidden by a seek is shown again here, since both kinds of slide share these
        // views.
        percentProgress.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.dkplayer_ic_action_brightness);
        percentText.setText(percent + "%");
        percentProgress.setProgress(percent);
    }

    @Override
    public void onVolumeChange(int percent) {
        percentProgress.setVisibility(VISIBLE);
        // Zero or below shows the muted icon. The text and bar take the percent as given, so 40
        // shows "40%" and setProgress(40).
        iconView.setImageResource(percent <= 0 ? R.drawable.dkplayer_ic_action_volume_off : R.drawable.dkplayer_ic_action_volume_up);
        percentText.setText(percent + "%");
        percentProgress.setProgress(percent);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}

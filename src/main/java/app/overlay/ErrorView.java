package app.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import functions.ValueCallback2;
import kotlin.jvm.functions.Function1;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The panel a player controller shows when playback fails; the owner inflates its buttons into it,
 * and their clicks go to callback.
 */
public class ErrorView extends LinearLayout implements IControlComponent {
    public ValueCallback2 callback;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(Function1 listener) {
        this.callback = listener::invoke;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    /** Shown on an error; a new play (idle state) hides it again. */
    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
            setVisibility(GONE);
        }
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

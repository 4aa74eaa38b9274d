package app.complete;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import functions.ValueCallback2;
import kotlin.jvm.functions.Function1;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The panel a player controller shows when a video has played to its end; the owner inflates its
 * buttons into it, and their clicks go to callback.
 */
public class CompleteView extends FrameLayout implements IControlComponent {
    public ValueCallback2 callback;

    public CompleteView(Context context) {
        super(context);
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

    /** Shown only while playback has completed. */
    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            bringToFront();
        } else {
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

package app.player;

import app.text.r;

import android.content.Context;
import android.util.AttributeSet;

import exo.media.MediaSourcePlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaPlayerView extends qe.h {

    @Nullable
    public r mediaSource;

    @Nullable
    public final r getMediaSoures() {
        return this.mediaSource;
    }

    @Override
    public final boolean n() {
        // Hands the stored source to the player only when both are present and the player is a
        // MediaSourcePlayer. Returns false in every other case.
        if (this.mediaSource == null || !(this.a instanceof MediaSourcePlayer)) {
            return false;
        }
        qe.a_2 player = this.a;
        MediaSourcePlayer mediaPlayer = (MediaSourcePlayer) player;
        r source = this.mediaSource;
        mediaPlayer.mediaSource = source;
        return true;
    }

    @Override
    public final void q(@NotNull String url) {
        throw null;
    }

    public final void setCacheEnabled(boolean enabled) {
    }

    /**
     * A null source makes n() return false and leaves the player's source untouched.
     */
    public final void setMediaSource(@Nullable r source) {
        this.mediaSource = source;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
    }

    public MediaPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}

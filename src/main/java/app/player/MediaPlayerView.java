/*
 * A VideoView that can feed an ExoPlayer MediaSource to the player instead of a URL.
 * setMediaSource stores the source, and prepareDataSource copies it into the player when the
 * player is a MediaSourcePlayer. PlayerFactory creates that player class.
 */
package app.player;

import com.google.android.exoplayer2.source.MediaSource;

import android.content.Context;
import android.util.AttributeSet;

import exo.media.MediaSourcePlayer;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaPlayerView extends VideoView {

    /**
     * Stays null until setMediaSource is called, and in that state prepareDataSource does nothing.
     */
    @Nullable
    public MediaSource mediaSource;

    @Nullable
    public final MediaSource getMediaSoures() {
        return this.mediaSource;
    }

    @Override
    public final boolean prepareDataSource() {
        // Returns false and leaves the player untouched when there is no source or when the player
        // can't take one.
        if (this.mediaSource == null || !(this.mMediaPlayer instanceof MediaSourcePlayer)) {
            return false;
        }
        AbstractPlayer player = this.mMediaPlayer;
        MediaSourcePlayer mediaPlayer = (MediaSourcePlayer) player;
        MediaSource source = this.mediaSource;
        // The player keeps a reference to this source.
        mediaPlayer.mediaSource = source;
        return true;
    }

    @Override
    public final void setUrl(@NotNull String url) {
        throw null;
    }

    /**
     * Exposes the headers map held by the base video view.
     */
    public final java.util.Map<String, String> getHeaders() {
        return this.mHeaders;
    }

    public final void setCacheEnabled(boolean enabled) {
    }

    public final void setMediaSource(@Nullable MediaSource source) {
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

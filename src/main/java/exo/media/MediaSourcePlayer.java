package exo.media;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.CueGroup;

import app.player.PlayerView;

import java.util.ArrayList;

import xyz.doikki.videoplayer.exo.ExoMediaPlayer;

/**
 * The ExoPlayer backend that plays a media source built beforehand (by MediaSourceProvider) instead
 * of one made from a url; MediaPlayerView hands the source over before the player prepares.
 */
public class MediaSourcePlayer extends ExoMediaPlayer {
    public MediaSource mediaSource;

    public MediaSourcePlayer(Context context) {
        super(context);
    }

    public ExoPlayer getExoPlayer() {
        return mInternalPlayer;
    }

    @Override
    public void prepareAsync() {
        if (mediaSource != null) {
            mMediaSource = mediaSource;
        }
        super.prepareAsync();
    }

    /** Subtitles go to the PlayerView that listens to this player, which shows them. */
    @Override
    public void onCues(CueGroup cueGroup) {
        if (mPlayerEventListener instanceof PlayerView) {
            ((PlayerView) mPlayerEventListener).onCues(cueGroup);
        }
    }

    /**
     * Hands the audio and subtitle track names (and which one plays) to the PlayerView's setup
     * panel, whose lists select a track by its position among the tracks of that type.
     */
    @Override
    public void onTracksChanged(Tracks tracks) {
        if (!(mPlayerEventListener instanceof PlayerView)) {
            return;
        }
        ArrayList<String> audios = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        int audioSelected = -1;
        int textSelected = -1;
        for (Tracks.Group group : tracks.getGroups()) {
            Format format = group.getTrackFormat(0);
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                if (group.isSelected()) audioSelected = audios.size();
                audios.add(trackName(format, audios.size()));
            } else if (group.getType() == C.TRACK_TYPE_TEXT) {
                if (group.isSelected()) textSelected = texts.size();
                texts.add(trackName(format, texts.size()));
            }
        }
        PlayerView view = (PlayerView) mPlayerEventListener;
        view.populateSubtitles(audios, audioSelected);
        view.populateTracks(texts, textSelected);
    }

    private static String trackName(Format format, int index) {
        if (format.label != null) return format.label;
        if (format.language != null) return format.language;
        return String.valueOf(index + 1);
    }
}

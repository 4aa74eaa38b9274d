/*
 * Static wrappers over platform graphics, metrics and translation APIs. They build a zero-offset
 * RenderEffect, shape a single space with a given Paint, set a fixed player version, cast an
 * Object to ViewTranslationCallback, and set values on PlaybackMetrics and TrackChangeEvent
 * builders.
 */
package app.compat;

import android.graphics.Paint;
import android.graphics.RenderEffect;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.view.translation.ViewTranslationCallback;

public final class PlaybackMetricsCompat {
    public static RenderEffect createOffsetEffect() {
        // An offset of 0,0 leaves the content where it is.
        return RenderEffect.createOffsetEffect(0.0f, 0.0f);
    }

    public static PositionedGlyphs shapeTextRun(Paint paint) {
        // Shapes the one-character text " " with start 0 and count 1, the same context range,
        // origin 0,0 and left-to-right direction.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static PlaybackMetrics.Builder setPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("2.18.1");
    }

    /**
     * Unchecked cast, so a non-callback argument throws ClassCastException.
     */
    public static ViewTranslationCallback asViewTranslationCallback(Object callback) {
        return (ViewTranslationCallback) callback;
    }

    public static void setNetworkBytesRead(PlaybackMetrics.Builder builder, long bytesRead) {
        builder.setNetworkBytesRead(bytesRead);
    }

    public static void setTrackStateActive(TrackChangeEvent.Builder builder) {
        // Always sets TRACK_STATE_ON, and nothing here sets another state.
        builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
    }

    public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
        builder.setVideoFrameRate(frameRate);
    }

    public static void setBitrate(TrackChangeEvent.Builder builder, int bitrate) {
        builder.setBitrate(bitrate);
    }
}

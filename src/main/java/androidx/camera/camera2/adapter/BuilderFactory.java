/*
 * Static helpers that each forward to one platform constructor or builder setter, so callers set
 * builder fields or build objects through a single call. The with methods return nothing, so
 * callers keep using their own builder reference.
 */
package androidx.camera.camera2.adapter;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.fonts.Font;
import android.hardware.camera2.params.InputConfiguration;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;

public final class BuilderFactory {
    /**
     * The builder's own return value is dropped, so this call cannot be chained and the passed
     * builder itself carries the change.
     */
    public static void withFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void withRoundedCorner(WindowInsets.Builder builder, int type, RoundedCorner roundedCorner) {
        builder.setRoundedCorner(type, roundedCorner);
    }

    public static void withSampleMimeType(TrackChangeEvent.Builder builder, String trackMetrics) {
        builder.setSampleMimeType(trackMetrics);
    }

    /**
     * The new builder starts from the settings of the given font rather than from a font source.
     */
    public static Font.Builder newFontBuilder(Font existingFont) {
        return new Font.Builder(existingFont);
    }

    /**
     * The raw list goes to the platform constructor that takes a collection of multi-resolution
     * inputs plus a format. Its element types are not checked here, so a wrong element fails
     * inside that constructor or later.
     */
    public static InputConfiguration newInputConfiguration(ArrayList outputs, int inputFormat) {
        return new InputConfiguration(outputs, inputFormat);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ContentInfo other) {
        return new ContentInfo.Builder(other);
    }

    /**
     * All four arguments go to the platform constructor unchanged and in the same order.
     */
    public static ScrollCaptureTarget newScrollCaptureTarget(View containingView, Rect scrollBounds, Point offsetInWindow, ScrollCaptureCallback callback) {
        return new ScrollCaptureTarget(containingView, scrollBounds, offsetInWindow, callback);
    }

    public static void withVideoFramesPlayed(PlaybackMetrics.Builder builder, int framesPlayed) {
        builder.setVideoFramesPlayed(framesPlayed);
    }

    public static void withChannelCount(TrackChangeEvent.Builder builder, int channelCount) {
        builder.setChannelCount(channelCount);
    }

    public static void withLanguage(TrackChangeEvent.Builder builder, String language) {
        builder.setLanguage(language);
    }

}

/*
 * Static wrappers that each make one platform call on an object passed in. They cover translation
 * values under the "android:text" key, PlaybackMetrics and TrackChangeEvent builder setters, a
 * RenderNode's render effect, ContentInfo clip data and WindowInsets privacy indicator bounds.
 */
package app.compat;

import android.content.ClipData;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.WindowInsets;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

public final class PlatformBuilderCompat {
    /**
     * Stores the value under the same "android:text" key that getTranslatedText reads from
     * responses.
     */
    public static void setTextValue(ViewTranslationRequest.Builder builder, TranslationRequestValue translationRequestValue) {
        builder.setValue("android:text", translationRequestValue);
    }

    public static void noOpApi() {
    }

    /**
     * The builder is changed in place, and its return value is discarded.
     */
    public static void setCodecName(TrackChangeEvent.Builder builder, String codecName) {
        builder.setCodecName(codecName);
    }

    /**
     * Returns the builder so calls can chain. The player name is fixed.
     */
    public static PlaybackMetrics.Builder setPlayerName(PlaybackMetrics.Builder builder) {
        return builder.setPlayerName("ExoPlayerLib");
    }

    public static OutcomeReceiver asOutcomeReceiver(Object receiver) {
        // Unchecked cast, so an argument that is not an OutcomeReceiver throws ClassCastException.
        return (OutcomeReceiver) receiver;
    }

    public static void noOpApiLevel() {
    }

    /**
     * Returns whatever the response holds under "android:text", which may be absent for responses
     * without a text value.
     */
    public static TranslationResponseValue getTranslatedText(ViewTranslationResponse viewTranslationResponse) {
        return viewTranslationResponse.getValue("android:text");
    }

    public static void setRenderEffect(RenderNode renderNode, RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }

    /**
     * The value is passed through unchanged and must already be in milliseconds.
     */
    public static void setNetworkTransferDuration(PlaybackMetrics.Builder builder, long durationMillis) {
        builder.setNetworkTransferDurationMillis(durationMillis);
    }

    public static void setLanguageRegion(TrackChangeEvent.Builder builder, String languageRegion) {
        builder.setLanguageRegion(languageRegion);
    }

    /**
     * Replaces the builder's clip with the given ClipData in place.
     */
    public static void setClipData(ContentInfo.Builder builder, ClipData clipData) {
        builder.setClip(clipData);
    }

    /**
     * Sets the bounds on the builder in place, and nothing is returned.
     */
    public static void setPrivacyIndicatorBounds(WindowInsets.Builder builder, Rect rect) {
        builder.setPrivacyIndicatorBounds(rect);
    }
}

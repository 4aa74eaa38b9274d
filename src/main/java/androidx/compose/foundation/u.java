/*
 * Collects static one-line wrappers for platform graphics, input, tracing and window-inset calls.
 * Each forwards its arguments unchanged except for their order or fixed extra values.
 */
package androidx.compose.foundation;

import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;
import android.os.Trace;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.WindowInsets;

public final class u {
    public static void A(RenderNode node, float value) {
        node.setRotationZ(value);
    }

    public static float a(MotionEvent event) {
        // Reads the raw Y of pointer index 0 only, in screen coordinates rather than view-relative
        // ones.
        return event.getRawY(0);
    }

    public static Typeface.CustomFallbackBuilder f(FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }

    public static void l(long value, String name) {
        // Takes the value first and the counter name second, the reverse of the order
        // Trace.setCounter uses.
        Trace.setCounter(name, value);
    }

    public static void p(RenderNode node, float value) {
        node.setAlpha(value);
    }

    public static void q(RenderNode node, Paint paint) {
        // Always turns the compositing layer on; the paint sets how the layer is composited.
        node.setUseCompositingLayer(true, paint);
    }

    public static void s(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void t(WindowInsets.Builder builder, DisplayCutout cutout) {
        builder.setDisplayCutout(cutout);
    }

    public static void x(RenderNode node) {
        // Always disables clipping to bounds; no parameter can enable it.
        node.setClipToBounds(false);
    }

    public static void y(RenderNode node, float value) {
        node.setRotationX(value);
    }
}

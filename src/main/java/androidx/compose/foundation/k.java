/*
 * Carries two three-argument callbacks over two captured objects, picked by a. Kind 0 applies the
 * captured indication and interaction source to a Modifier argument during composition. Any other
 * kind forwards the captured Spannable and Function4, together with a SpanStyle and two Integers,
 * to SpannableExtensions_androidKt.a.
 */
package androidx.compose.foundation;

import android.text.Spannable;

import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.platform.extensions.SpannableExtensions_androidKt;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class k implements Function3 {
    // Selects which captured lambda body invoke runs.
    public final int a;
    public final Object b;
    public final Object c;

    public k(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        switch (a) {
            case 0:
                // Arguments are cast as Modifier, Composer and Integer in that order, so a call in
                // any other order throws ClassCastException.
                return IndicationKt.b((Indication) b, (InteractionSource) c, (Modifier) arg1, (Composer) arg2, (Integer) arg3);
            default:
                return SpannableExtensions_androidKt.a((Spannable) b, (Function4) c, (SpanStyle) arg1, (Integer) arg2, (Integer) arg3);
        }
    }
}

/*
 * Function1 chosen by a: kind 0 unboxes a Long for the startInput helper f, and any other kind
 * passes an ImeAction to LegacyTextInputMethodRequest.b.
 */
package androidx.compose.foundation.text.input.internal;

import androidx.compose.ui.text.input.ImeAction;

import kotlin.jvm.functions.Function1;

public final class a_2 implements Function1 {
    public final int a;

    public a_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.a) {
            case 0:
                return AndroidLegacyPlatformTextInputServiceAdapter$startInput$2$1$1.f(((Long) obj).longValue());
            default:
                return LegacyTextInputMethodRequest.b((ImeAction) obj);
        }
    }
}

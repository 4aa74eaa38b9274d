/*
 * Unboxes a Long argument and returns what the platform text input session helper f makes of it.
 */
package androidx.compose.foundation.text.input.internal;

import kotlin.jvm.functions.Function1;

public final class c_2 implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return AndroidTextInputSession_androidKt$platformSpecificTextInputSession$3$2$1.f(((Long) obj).longValue());
    }
}

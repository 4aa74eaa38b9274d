/*
 * Unboxes the Integer change flags and returns what ComposableSingletons$CompositionKt.a gives for
 * them and the Composer.
 */
package androidx.compose.runtime;

import kotlin.jvm.functions.Function2;

public final class c_2 implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ComposableSingletons$CompositionKt.a((Composer) obj, ((Integer) obj2).intValue());
    }
}

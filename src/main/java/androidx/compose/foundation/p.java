/*
 * Ignores the first argument and returns the value of the ScrollState passed as the second.
 */
package androidx.compose.foundation;

import androidx.compose.runtime.saveable.SaverScope;

public final class p implements kotlin.jvm.functions.Function2 {
    @Override
    public final Object invoke(Object arg1, Object arg2) {
        return ((ScrollState) arg2).getValue();
    }
}

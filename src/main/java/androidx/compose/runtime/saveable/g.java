/*
 * Casts its argument to Map and returns SaveableStateHolderImpl.a's result unchanged.
 */
package androidx.compose.runtime.saveable;

import functions.ValueCallback2;

import java.util.Map;

public final class g implements ValueCallback2 {
    @Override
    public final Object invoke(Object map) {
        return SaveableStateHolderImpl.a((Map) map);
    }
}

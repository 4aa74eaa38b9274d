package androidx.compose.runtime;

import androidx.compose.runtime.snapshots.Snapshot;

import functions.BiFunction;
import functions.ValueCallback2;

import java.util.Set;

import kotlin.Unit;

/**
 * When a is 0, this delegates to the recomposer. Any other value passes b to Updater as the
 * callback.
 */
public final class u implements BiFunction {
    public final int a;
    public final Object b;

    public u(Object target, int kind) {
        a = kind;
        b = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (a) {
            case 0:
                return Recomposer$recompositionRunner$2.f((Recomposer) b, (Set) first, (Snapshot) second);
            default:
                return Updater.a((ValueCallback2) b, first, (Unit) second);
        }
    }
}

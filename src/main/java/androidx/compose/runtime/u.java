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
                // kind 0: nothing constructs it; Recomposer$recompositionRunner$2.f isn't in the tree
                return Unit.INSTANCE;
            default:
                // kind 1: nothing constructs it; Updater.a isn't in the tree
                return Unit.INSTANCE;
        }
    }
}

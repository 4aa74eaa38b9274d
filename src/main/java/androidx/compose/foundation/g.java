/*
 * Wraps two one-argument callbacks. Kind 0 passes a node and the captured Function1 to
 * GestureNodeKt.a, and any other kind passes a Float and the captured scroll state to
 * ScrollState.e, returning whatever that call returns.
 */
package androidx.compose.foundation;

import androidx.compose.ui.node.TraversableNode;

public final class g implements kotlin.jvm.functions.Function1 {
    // Selects which captured lambda body invoke runs.
    public final int a;
    public final Object b;

    public g(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (a) {
            case 0:
                return GestureNodeKt.a((kotlin.jvm.functions.Function1) b, (TraversableNode) arg);
            default:
                return ScrollState.e((ScrollState) b, (Float) arg);
        }
    }
}

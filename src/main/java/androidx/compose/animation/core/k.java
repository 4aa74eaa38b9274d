/*
 * Disposable-effect callback bound to one Transition. Selector 0 passes the transition and the
 * DisposableEffectScope to TransitionKt.e, and any other selector passes them to TransitionKt.g;
 * the callee's result is returned unchanged.
 */
package androidx.compose.animation.core;

import androidx.compose.runtime.DisposableEffectScope;

import functions.ValueCallback2;

public final class k implements ValueCallback2 {
    public final int a;
    public final Transition b;

    public k(Transition transition, int i) {
        this.a = i;
        this.b = transition;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        switch (this.a) {
            case 0:
                return TransitionKt.e(this.b, (DisposableEffectScope) obj);
            default:
                return TransitionKt.g(this.b, (DisposableEffectScope) obj);
        }
    }
}

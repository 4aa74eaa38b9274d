/*
 * Two-argument composable restart callback with two constructors, each of which fixes the
 * selector. The Transition form forwards a transition, its animation state, initial and target
 * states, a spec and change flags to TransitionKt.a. The ComposableLambdaImpl form forwards the
 * lambda and four stored arguments to ComposableLambdaImpl.d. Both forms pass the Composer and the
 * int argument last.
 */
package androidx.compose.animation.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import functions.BiFunction;

public final class l_2 implements BiFunction {
    public final int a;
    /**
     * Fields are shared by both forms with different roles: e holds the transition or the lambda,
     * f the animation state or third argument, and g the spec or fourth argument.
     */
    public final Object e;
    public final Object f;
    public final Object b;
    public final Object c;
    public final Object g;
    public final int d;

    public l_2(Transition transition, Transition.TransitionAnimationState animationState, Object initialState, Object targetState, FiniteAnimationSpec animationSpec, int changed) {
        this.a = 0;
        this.e = transition;
        this.f = animationState;
        this.b = initialState;
        this.c = targetState;
        this.g = animationSpec;
        this.d = changed;
    }

    @Override // functions.BiFunction
    public final Object invoke(Object obj, Object obj2) {
        switch (this.a) {
            case 0:
                Transition transition = (Transition) this.e;
                Transition.TransitionAnimationState animationState = (Transition.TransitionAnimationState) this.f;
                FiniteAnimationSpec animationSpec = (FiniteAnimationSpec) this.g;
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The casts hold only for an instance built by the Transition constructor, which
                // sets a to 0.
                return TransitionKt.a(transition, animationState, this.b, this.c, animationSpec, this.d, composer, intValue);
            default:
                ComposableLambdaImpl composableLambdaImpl = (ComposableLambdaImpl) this.e;
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return ComposableLambdaImpl.d(composableLambdaImpl, this.b, this.c, this.f, this.g, this.d, composer2, intValue2);
        }
    }

    /**
     * The third argument is stored in f and the fourth in g, and invoke reads b, c, f, g in that
     * order, so they reach ComposableLambdaImpl.d in the order given here.
     */
    public l_2(ComposableLambdaImpl composableLambdaImpl, Object first, Object second, Object third, Object fourth, int changed) {
        this.a = 1;
        this.e = composableLambdaImpl;
        this.b = first;
        this.c = second;
        this.f = third;
        this.g = fourth;
        this.d = changed;
    }
}

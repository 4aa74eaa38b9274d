/*
 * Maps each input through one of two static calls, chosen by kind. b is the first argument of
 * each.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class g implements Function {
    // selects the branch taken in apply()
    public final int a;
    public final Object b;

    public g(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                return AbstractBaseGraph$2.b((AbstractBaseGraph$2) this.b, input);
            // Any nonzero kind passes b uncast to DirectedGraphConnections.a.
            default:
                return DirectedGraphConnections.a(this.b, input);
        }
    }
}

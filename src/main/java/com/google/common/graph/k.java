/*
 * Maps each input through one of two static calls chosen by kind, with b as the first argument.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class k implements Function {
    // selects the branch taken in apply()
    public final int a;
    public final Object b;

    public k(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                return DirectedGraphConnections.c(this.b, input);
            // Any nonzero kind requires b to be a Network.
            default:
                return ImmutableNetwork.g((Network) this.b, input);
        }
    }
}

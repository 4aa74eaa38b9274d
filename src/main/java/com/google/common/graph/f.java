/*
 * Maps each input through one of three calls, chosen by kind, with the stored value b as the first
 * argument.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class f implements Function {
    // selects the branch taken in apply()
    public final int a;
    public final Object b;

    public f(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                return AbstractBaseGraph$2.a((AbstractBaseGraph$2) this.b, input);
            case 1:
                // Here b must be a ValueGraph and the input an EndpointPair.
                return AbstractValueGraph.e((ValueGraph) this.b, (EndpointPair) input);
            // Any kind besides 0 and 1 treats b as a Network.
            default:
                return ImmutableNetwork.h((Network) this.b, input);
        }
    }
}

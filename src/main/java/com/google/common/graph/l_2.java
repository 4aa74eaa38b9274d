/*
 * Maps each input through one of two calls chosen by kind.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class l_2 implements Function {
    // selects the branch taken in apply()
    public final int a;
    public final Object b;

    public l_2(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                // Kind 0 requires the input to be a DirectedGraphConnections.NodeConnection.
                return DirectedGraphConnections.b(this.b, (DirectedGraphConnections.NodeConnection) input);
            // Any other kind treats b as a Network and returns incidentNodes for the input edge.
            default:
                return ((Network) this.b).incidentNodes(input);
        }
    }
}

/*
 * Maps each input through one of four static calls, chosen by kind. The stored value b is cast to
 * the class the branch expects.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class e implements Function {
    // selects the branch taken in apply()
    public final int a;
    public final Object b;

    public e(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                return AbstractBaseGraph$2.c((AbstractBaseGraph$2) this.b, input);
            case 1:
                return AbstractNetwork$1$1.a((AbstractNetwork$1$1) this.b, input);
            // Only this branch also casts the input, so it must be an EndpointPair.
            case 2:
                return Graphs$TransposedGraph$1.a((Graphs$TransposedGraph$1) this.b, (EndpointPair) input);
            // Any kind other than 0, 1 or 2 ends here, passing b and the input uncast.
            default:
                return UndirectedGraphConnections.a(this.b, input);
        }
    }
}

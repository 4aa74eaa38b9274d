/*
 * Defers one of two static graph calls until get() runs. The constructor used fixes tag a, so an
 * instance always takes the same branch.
 */
package com.google.common.graph;

import com.google.common.base.Supplier;

public final class b_2 implements Supplier {
    // selects the branch taken in get()
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * Tag 0 keeps value in b and target in c, and get() passes them in that order to
     * AbstractBaseGraph.b.
     */
    public b_2(Object value, Object target) {
        this.a = 0;
        this.b = value;
        this.c = target;
    }

    /**
     * Tag 1 keeps the network in c, so get() casts c back to AbstractNetwork.
     */
    public b_2(AbstractNetwork network, Object value) {
        this.a = 1;
        this.c = network;
        this.b = value;
    }

    @Override
    public final Object get() {
        switch (this.a) {
            case 0:
                return AbstractBaseGraph.b(this.b, this.c);
            default:
                return AbstractNetwork.b((AbstractNetwork) this.c, this.b);
        }
    }
}

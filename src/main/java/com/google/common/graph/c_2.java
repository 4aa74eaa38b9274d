/*
 * Defers a call on a graph until get() runs. The caller-given kind picks the class the target is
 * cast to.
 */
package com.google.common.graph;

import com.google.common.base.Supplier;

public final class c_2 implements Supplier {
    // selects the branch taken in get()
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * With kind 0 the target must be an AbstractBaseGraph. Any other kind casts it to
     * AbstractNetwork, and another type fails with ClassCastException.
     */
    public c_2(Object target, Object value, int kind) {
        this.a = kind;
        this.c = target;
        this.b = value;
    }

    @Override
    public final Object get() {
        switch (this.a) {
            case 0:
                return AbstractBaseGraph.c((AbstractBaseGraph) this.c, this.b);
            default:
                return AbstractNetwork.a((AbstractNetwork) this.c, this.b);
        }
    }
}

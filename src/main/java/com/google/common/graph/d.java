/*
 * Defers a single static call on one stored value until get() runs, selected by kind.
 */
package com.google.common.graph;

import com.google.common.base.Supplier;

public final class d implements Supplier {
    // selects the branch taken in get()
    public final int a;
    public final Object b;

    public d(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    /**
     * Kind 0 goes to AbstractBaseGraph.d, any other kind to AbstractNetwork.d, passing b uncast.
     */
    @Override
    public final Object get() {
        switch (this.a) {
            case 0:
                return AbstractBaseGraph.d(this.b);
            default:
                return AbstractNetwork.d(this.b);
        }
    }
}

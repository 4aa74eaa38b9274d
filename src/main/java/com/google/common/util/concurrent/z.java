package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

/**
 * Stateless; each get() returns whatever Striped.b() returns.
 */
public final class z implements Supplier {
    @Override
    public final Object get() {
        return Striped.b();
    }
}

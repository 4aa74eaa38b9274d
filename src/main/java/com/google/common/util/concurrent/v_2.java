package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Makes a new read-write lock on every get() call and never caches it.
 */
public final class v_2 implements Supplier {
    // selects the branch taken in get()
    public final int a;

    public v_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object get() {
        switch (this.a) {
            case 0:
                return new Striped.WeakSafeReadWriteLock();
            // Any nonzero kind gives a plain ReentrantReadWriteLock, nonfair by default.
            default:
                return new ReentrantReadWriteLock();
        }
    }
}

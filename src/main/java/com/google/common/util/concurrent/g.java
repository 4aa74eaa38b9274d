/*
 * Runs one of two static calls on the stored object, chosen by kind. A mismatched object fails
 * with ClassCastException.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Future;

public final class g implements Runnable {
    // selects the branch taken in run()
    public final int a;
    public final Object b;

    public g(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AbstractIdleService.DelegateService.b((AbstractIdleService.DelegateService) this.b);
                return;
            // Any nonzero kind treats b as a Future.
            default:
                Futures.b((Future) this.b);
                return;
        }
    }
}

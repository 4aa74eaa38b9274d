/*
 * Runs one of two static calls on the stored object, chosen by kind. The object is cast per
 * branch.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;

public final class i_2 implements Runnable {
    // selects the branch taken in run()
    public final int a;
    public final Object b;

    public i_2(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AbstractScheduledService.ServiceDelegate.b((AbstractScheduledService.ServiceDelegate) this.b);
                return;
            // Any nonzero kind treats b as a Callable and hands it to WrappingExecutorService.c.
            default:
                WrappingExecutorService.c((Callable) this.b);
                return;
        }
    }
}

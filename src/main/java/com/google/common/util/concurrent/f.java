/*
 * Runs one of two static calls on the stored object, chosen by kind. Both branches cast b, so the
 * object must match the branch.
 */
package com.google.common.util.concurrent;

public final class f implements Runnable {
    // selects the branch taken in run()
    public final int a;
    public final Object b;

    public f(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AbstractIdleService.DelegateService.a((AbstractIdleService.DelegateService) this.b);
                return;
            // Any nonzero kind treats b as a JdkFutureAdapters.ListenableFutureAdapter.
            default:
                JdkFutureAdapters.ListenableFutureAdapter.c((JdkFutureAdapters.ListenableFutureAdapter) this.b);
                return;
        }
    }
}

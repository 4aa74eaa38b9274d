/*
 * Runs one of two static calls on the stored object, chosen by kind. Exceptions thrown by the call
 * propagate out of run().
 */
package com.google.common.util.concurrent;

public final class c_2 implements Runnable {
    // selects the branch taken in run()
    public final int a;
    public final Object b;

    public c_2(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AbstractExecutionThreadService$1.b((AbstractExecutionThreadService$1) this.b);
                return;
            // Any nonzero kind needs b to be an AutoCloseable.
            default:
                ClosingFuture.a((AutoCloseable) this.b);
                return;
        }
    }
}

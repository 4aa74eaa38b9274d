/*
 * Builds a new object on each get() call from the stored int b, chosen by kind.
 */
package com.google.common.util.concurrent;

import android.os.HandlerThread;

import com.google.android.exoplayer2.mediacodec.a_2;
import com.google.common.base.Supplier;

public final class x implements Supplier {
    // selects the branch taken in get()
    public final int a;
    public final int b;

    /**
     * The argument order is value first, then kind.
     */
    public x(int value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override
    public final Object get() {
        switch (this.a) {
            case 0:
                return Striped.a(this.b);
            // The HandlerThread comes back unstarted, so the caller must call start().
            default:
                return new HandlerThread(a_2.o(this.b, "ExoPlayer:MediaCodecQueueingThread:"));
        }
    }
}

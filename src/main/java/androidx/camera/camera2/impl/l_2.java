/*
 * Forwards a request listener and its metadata to ComboRequestListener: opcode 0 calls h, and
 * every other opcode calls f.
 */
package androidx.camera.camera2.impl;

import androidx.camera.camera2.pipe.Request;
import androidx.camera.camera2.pipe.RequestMetadata;

public final class l_2 implements Runnable {
    public final int a;
    public final Request.Listener b;
    public final RequestMetadata c;

    public l_2(Request.Listener listener, RequestMetadata requestMetadata,
                                   int opcode) {
        this.a = opcode;
        this.b = listener;
        this.c = requestMetadata;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0: {
                ComboRequestListener.h(this.b, this.c);
                return;
            }
        }
        // Reached for any opcode other than 0.
        ComboRequestListener.f(this.b, this.c);
    }
}

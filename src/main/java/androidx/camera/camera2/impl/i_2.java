/*
 * A Runnable holding two arguments and a long. Opcode 0 passes them to CameraCallbackMap.k as a
 * container, a session and the long. Any other opcode treats the first argument as a
 * MediaListener.ListenerHolder and dispatches the second argument and the long to its listener.
 */
package androidx.camera.camera2.impl;

import android.hardware.camera2.CameraCaptureSession;

import androidx.camera.camera2.adapter.CameraUseCaseAdapter;

import com.google.android.exoplayer2.util.Util;

import media.MediaListener;

public final class i_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object d;
    public final long b;

    public i_2(Object first, Object second, long timestamp, int opcode) {
        this.a = opcode;
        this.c = first;
        this.d = second;
        this.b = timestamp;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0: {
                CameraCallbackMap.k((CameraUseCaseAdapter.CaptureCallbackContainer)this.c, (CameraCaptureSession)this.d, this.b);
                return;
            }
        }
        ((MediaListener)Util.castNonNull(((MediaListener.ListenerHolder)this.c).listener)).dispatch(this.d, this.b);
    }
}

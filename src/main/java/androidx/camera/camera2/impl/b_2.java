/*
 * Carries a capture callback, three untyped arguments and an opcode, and run() passes them to one
 * of two static CameraCallbackMap methods. Opcode 0 calls d with a CameraCallbackMap, request
 * metadata and a result adapter, and every other opcode calls e with a session, a request and a
 * capture failure.
 */
package androidx.camera.camera2.impl;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.adapter.CameraUseCaseAdapter;
import androidx.camera.camera2.adapter.CaptureResultAdapter;
import androidx.camera.camera2.pipe.RequestMetadata;
import androidx.camera.core.impl.CameraCaptureCallback;

public final class b_2 implements Runnable {
    public final int a;
    /**
     * For any opcode other than 0 this must be a CaptureCallbackContainer, because run() casts it
     * to that type.
     */
    public final CameraCaptureCallback b;
    public final Object c;
    public final Object d;
    public final Object e;

    public b_2(CameraCaptureCallback cameraCaptureCallback, Object first, Object second, Object third,
                                   int opcode) {
        this.a = opcode;
        this.b = cameraCaptureCallback;
        this.c = first;
        this.d = second;
        this.e = third;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0: {
                CameraCallbackMap.d(this.b, (CameraCallbackMap)this.c, (RequestMetadata)this.d, (CaptureResultAdapter)this.e);
                return;
            }
        }
        // Reached for every opcode other than 0, which returns early above.
        CameraCallbackMap.e((CameraUseCaseAdapter.CaptureCallbackContainer)this.b, (CameraCaptureSession)this.c, (CaptureRequest)this.d, (CaptureFailure)this.e);
    }
}

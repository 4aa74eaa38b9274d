/*
 * A Runnable that stores two untyped objects and an index and, when run, hands them to one of two
 * calls chosen by kind. Kind 0 casts first and second to the exoplayer drm types and calls u on
 * second. Every other kind passes all three to CameraPresenceProvider.h.
 */
package app.compat;

import app.text.SheetLayoutHelper;

import androidx.camera.core.impl.CameraPresenceProvider;

import java.util.List;

public final class ActionRunnable implements Runnable {
    // Selects which action run() performs.
    public final int kind;

    /**
     * Arguments are stored uncast, so a kind that does not match the objects fails with
     * ClassCastException only when run() executes.
     */
    public ActionRunnable(Object first, Object second, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.google.android.exoplayer2.drm.c_2.a_2 drmEvent = (com.google.android.exoplayer2.drm.c_2.a_2) this.first;
                com.google.android.exoplayer2.drm.c_2 dispatcher = (com.google.android.exoplayer2.drm.c_2) this.second;
                SheetLayoutHelper.PeriodId periodId = drmEvent.b;
                dispatcher.u(drmEvent.a, periodId, this.index);
                return;
            default:
                CameraPresenceProvider.h((CameraPresenceProvider) this.first, (List) this.second, this.index);
        }
    }

    public final Object first;

    public final Object second;

    public final int index;
}

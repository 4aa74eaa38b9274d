/*
 * Implements MediaDrm.OnEventListener by posting each event as a message on a Handler reached
 * through owner, with the event code as what and the session id as obj.
 */
package app.compat;

import android.media.MediaDrm;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.util.Assertions;

public final class DrmEventListener implements MediaDrm.OnEventListener {
    public final DefaultDrmSessionManager.b_2 owner;

    public DrmEventListener(com.google.android.exoplayer2.drm.h drm, DefaultDrmSessionManager.b_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
        // Assertions.checkNotNull fails if this field is still null when an event arrives.
        android.os.Handler handler = Assertions.checkNotNull(owner.this$0.v);
        handler.obtainMessage(event, sessionId).sendToTarget();
    }
}

package app.compat;

import android.media.UnsupportedSchemeException;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.util.Log;

import java.util.UUID;

public final class FrameworkMediaDrmFactory implements com.google.android.exoplayer2.drm.g.b_2 {
    @Override
    public final com.google.android.exoplayer2.drm.g a(UUID uuid) {
        try {
            try {
                return new com.google.android.exoplayer2.drm.h(uuid);
            } catch (UnsupportedSchemeException e) {
                throw new UnsupportedDrmException(1, e);
            } catch (Exception e2) {
                // Code 1 covers UnsupportedSchemeException and code 2 any other failure, but the
                // outer catch drops both codes.
                throw new UnsupportedDrmException(2, e2);
            }
        } catch (UnsupportedDrmException e3) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to instantiate a FrameworkMediaDrm for uuid: ");
            sb.append(uuid);
            sb.append(".");
            Log.e("FrameworkMediaDrm", sb.toString());
            return new com.google.android.exoplayer2.drm.e();
        }
    }
}

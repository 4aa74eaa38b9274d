/*
 * An ExoMediaDrm.Provider that builds a platform-backed ExoMediaDrm for a scheme UUID, or a
 * DummyExoMediaDrm when creation fails with UnsupportedDrmException.
 */
package app.compat;

import com.google.android.exoplayer2.drm.DummyExoMediaDrm;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.util.Log;

import java.util.UUID;

public final class FrameworkMediaDrmFactory implements ExoMediaDrm.Provider {
    @Override
    public final ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        try {
            // newInstance turns UnsupportedSchemeException into UnsupportedDrmException code 1 and
            // any other failure into code 2, but the catch below drops both codes.
            return FrameworkMediaDrm.newInstance(uuid);
        } catch (UnsupportedDrmException e3) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to instantiate a FrameworkMediaDrm for uuid: ");
            sb.append(uuid);
            sb.append(".");
            Log.e("FrameworkMediaDrm", sb.toString());
            // The dummy is returned instead of rethrowing, so the caller gets an object either
            // way. Exceptions other than UnsupportedDrmException are not caught here.
            return new DummyExoMediaDrm();
        }
    }
}

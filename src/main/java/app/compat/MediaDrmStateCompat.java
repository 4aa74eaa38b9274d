/*
 * Checks for MediaDrm.MediaDrmStateException and turns its diagnostic string into a playback error
 * code through Util.
 */
package app.compat;

import android.media.MediaDrm;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.util.Util;

@RequiresApi(21)
public final class MediaDrmStateCompat {
    @DoNotInline
    public static boolean isMediaDrmStateError(@Nullable Throwable throwable) {
        return throwable instanceof MediaDrm.MediaDrmStateException;
    }

    @DoNotInline
    public static int getMediaDrmErrorCode(Throwable throwable) {
        // The cast is unchecked, so callers must first confirm isMediaDrmStateError. Otherwise
        // this throws ClassCastException.
        String diagnosticInfo = ((MediaDrm.MediaDrmStateException) throwable).getDiagnosticInfo();
        return Util.getErrorCodeForMediaDrmErrorCode(Util.getErrorCodeFromPlatformDiagnosticsInfo(diagnosticInfo));
    }
}

/*
 * Reports whether a Throwable is a MediaDrmResetException, which is false for null. The check is
 * kept in a class marked for API 23.
 */
package app.compat;

import android.media.MediaDrmResetException;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(23)
public final class MediaDrmResetCompat {
    @DoNotInline
    public static boolean isMediaDrmReset(@Nullable Throwable throwable) {
        return throwable instanceof MediaDrmResetException;
    }
}

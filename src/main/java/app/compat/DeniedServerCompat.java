/*
 * Reports whether a Throwable is a DeniedByServerException or a NotProvisionedException. A null
 * argument yields false in both, because instanceof is false for null. The class is marked for API
 * 18.
 */
package app.compat;

import android.media.DeniedByServerException;
import android.media.NotProvisionedException;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(18)
public final class DeniedServerCompat {
    @DoNotInline
    public static boolean isDeniedByServer(@Nullable Throwable throwable) {
        return throwable instanceof DeniedByServerException;
    }

    @DoNotInline
    public static boolean isNotProvisioned(@Nullable Throwable throwable) {
        return throwable instanceof NotProvisionedException;
    }
}

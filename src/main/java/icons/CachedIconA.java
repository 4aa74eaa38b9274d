/*
 * One static nullable ImageVector slot, null until assigned, shared process-wide.
 */
package icons;

import androidx.compose.ui.graphics.vector.ImageVector;

import org.jetbrains.annotations.Nullable;

public final class CachedIconA {
    @Nullable
    public static ImageVector icon;
}

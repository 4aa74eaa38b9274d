/*
 * Loads a drawable resource from targetContext, preferring AppCompat, optionally under the given
 * theme, and falls back to ResourcesCompat. The volatile static flag is shared by all callers;
 * once AppCompat's classes prove missing it stays false, and every later call goes straight to
 * ResourcesCompat.
 */
package app.glide.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableCompat
{
    public static volatile boolean useAppCompat = true;

    public static Drawable getDrawable(final Context context, final Context targetContext, @DrawableRes final int resId, @Nullable final Resources.Theme theme) {
        try {
            if (DrawableCompat.useAppCompat) {
                Context themedContext;
                if (theme != null) {
                    // A theme is applied by wrapping targetContext rather than changing it.
                    themedContext = (Context)new ContextThemeWrapper(targetContext, theme);
                }
                else {
                    themedContext = targetContext;
                }
                return AppCompatResources.getDrawable(themedContext, resId);
            }
        }
        // AppCompat is unavailable: stop trying it
        catch (NoClassDefFoundError e) {
            DrawableCompat.useAppCompat = false;
        }
        catch (IllegalStateException e) {
            // An IllegalStateException is rethrown when both contexts belong to the same package;
            // for another package, ContextCompat loads the drawable without a theme.
            if (context.getPackageName().equals(targetContext.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(targetContext, resId);
        }
        catch (Resources.NotFoundException e) {
            // ignored
        }
        // A missing resource and missing AppCompat both end here, and with no theme given,
        // targetContext's own theme is used.
        Resources.Theme resolvedTheme = theme;
        if (theme == null) {
            resolvedTheme = targetContext.getTheme();
        }
        return ResourcesCompat.getDrawable(targetContext.getResources(), resId, resolvedTheme);
    }
}

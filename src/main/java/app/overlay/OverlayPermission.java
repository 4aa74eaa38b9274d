/*
 * Reports and requests the permission to draw over other apps. hasOverlayPermission reads the
 * build display id system property. When the id contains "flyme", it asks AppOpsManager.checkOp by
 * reflection, using the calling uid and the package name. Otherwise it calls
 * Settings.canDrawOverlays by reflection. requestOverlayPermission opens the system overlay
 * settings screen for this package from a fragment.
 */
package app.overlay;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;


import org.jetbrains.annotations.NotNull;

import sysprop.SystemPropertyReader;
import kotlin.text.StringsKt;

public final class OverlayPermission {
    public static final boolean hasOverlayPermission(@NotNull Context context) {
        String displayId = SystemPropertyReader.get("ro.build.display.id");
        // granted starts true, so if the reflective canDrawOverlays call below throws, the method
        // still reports the permission as held.
        boolean granted = true;
        // A null or empty display id skips the vendor branch, because TextUtils.isEmpty treats
        // both the same.
        if (!TextUtils.isEmpty(displayId)) {
            String lowerDisplayId = displayId.toLowerCase(Locale.ROOT);
            // The contains check ignores case, so an id containing "Flyme" or "FLYME" takes this
            // branch.
            if (StringsKt.contains(lowerDisplayId, "flyme", false) || StringsKt.contains(displayId, "flyme", false)) {
                // On Flyme builds the app op is queried directly through AppOpsManager.checkOp
                AppOpsManager appOps = (AppOpsManager) context.getSystemService("appops");
                try {
                    // Any mode other than MODE_ALLOWED, or any exception,
                    // returns false, and the generic check is not tried.
                    Object mode = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class).invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
                    if ((Integer) mode == AppOpsManager.MODE_ALLOWED) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                return false;
            }
        }

        // Looking the method up at run time means that, where it does not exist, a
        // NoSuchMethodException is thrown and absorbed by the catch.
        try {
            Object canDraw = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class).invoke(null, context);
            granted = (Boolean) canDraw;
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return granted;
    }

    public static final void requestOverlayPermission(@NotNull SecurityFragment context) {
        try {
            // The intent action is read from the Settings field by reflection. If the field is
            // absent, the exception is caught and no screen opens.
            Field actionField = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(actionField.get(null).toString());
            // The package: URI points the settings screen at this app. If the fragment is
            // detached, getActivity() is null, and the resulting exception is caught by the same
            // handler.
            intent.setData(Uri.parse("package:" + context.getActivity().getPackageName()));
            // The result comes back to the fragment's onActivityResult with request code 199.
            context.startActivityForResult(intent, 199);
        } catch (Exception e) {
            String.valueOf(e);
        }
    }
}

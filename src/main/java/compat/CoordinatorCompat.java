/*
 * Static helpers that forward to platform calls. One saves a CoordinatorLayout's styleable
 * attribute data with no default style resource. The other starts the playback service in the
 * foreground with a fixed notification id.
 */
package compat;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.nr19.browser.core.playback.播放前台服务;

public final class CoordinatorCompat {
    public static void saveStyleableAttributes(CoordinatorLayout layout, Context context, int[] ids, AttributeSet attrs, TypedArray typedArray, int defStyleAttr) {
        // The trailing 0 is the default style resource, so only defStyleAttr can supply defaults.
        layout.saveAttributeDataForStyleable(context, ids, attrs, typedArray, defStyleAttr, 0);
    }

    // 2 is the media playback foreground service type.
    public static void startForegroundCompat(播放前台服务 playbackService, Notification notification) {
        playbackService.startForeground(1347174745, notification, 2);
    }
}

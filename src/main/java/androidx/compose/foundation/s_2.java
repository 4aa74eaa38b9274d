/*
 * Gathers static one-line wrappers around platform calls, each forwarding its arguments straight
 * through and keeping no state. They cover RenderNode transform, position and clip setters,
 * touch-delegate info and font fallbacks, a long-lived shortcut flag, ViewPager2 attribute saving,
 * and starting a foreground service.
 */
package androidx.compose.foundation;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.TypedArray;
import android.graphics.RenderNode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.viewpager2.widget.ViewPager2;

import cn.nr19.browser.core.download.下载前台服务;

import java.util.Map;

public final class s_2 {
    public static void A(RenderNode node, float value) {
        node.setTranslationX(value);
    }

    public static void C(RenderNode node, float value) {
        node.setTranslationY(value);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo f(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void g() {
    }

    public static void h(ShortcutInfo.Builder builder, boolean longLived) {
        builder.setLongLived(longLived);
    }

    public static void i(RenderNode node, float value) {
        node.setScaleX(value);
    }

    public static void j(RenderNode node, int right, int bottom) {
        // Left and top stay 0, so right and bottom act as width and height; for example, 200 and
        // 100 give a 200 by 100 node at the origin.
        node.setPosition(0, 0, right, bottom);
    }

    public static void k(RenderNode node, boolean clipToOutline) {
        node.setClipToOutline(clipToOutline);
    }

    public static void l(Typeface.CustomFallbackBuilder builder, String familyName) {
        builder.setSystemFallback(familyName);
    }

    public static void q(ViewPager2 pager, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray) {
        // Passes 0 for both the default style attribute and the default style resource.
        pager.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, 0, 0);
    }

    public static void r(下载前台服务 service, Notification notification) {
        // Uses the same fixed notification ID on every call, so a later call replaces the shown
        // notification. It also declares the data-sync foreground service type.
        service.startForeground(1146050382, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    public static void w(RenderNode node, float value) {
        node.setElevation(value);
    }

    public static void y(RenderNode node, float value) {
        node.setPivotY(value);
    }
}

/*
 * Converts between dp and pixels using the system display density, and reads a view's position on
 * screen. The conversions round to the nearest value by adding 0.5 before truncating.
 */
package cn.obsavan.toolutils.utils;

import android.content.res.Resources;
import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * 显示工具类
 */
public final class DisplayUtils {

    /**
     * dp转px
     */
    public static final float dpToPxFloat(float dp) {
        // Unlike dpToPx, this keeps the fraction and adds 0.5 even for zero or negative input, so
        // dpToPxFloat(0) returns 0.5.
        return (dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * dp转px
     * 注意：<=0的值直接返回，不进行转换
     */
    public static final int dpToPx(int dp) {
        // Non-positive values pass through unchanged, so 0 and size codes such as -1 or -2 survive
        // conversion. For example, at density 2.75, 10 dp becomes 28 px.
        if (dp <= 0) {
            return dp;
        }
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /**
     * px转dp
     */
    public static final int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((px / density) + 0.5f);
    }

    /**
     * 获取View的屏幕X坐标
     */
    public static final float getScreenX(@NotNull View view) {
        int[] position = new int[2];
        // The result is the view's top-left corner in screen pixels.
        view.getLocationOnScreen(position);
        
        float screenX = (float) position[0];
        
        return screenX;
    }

    /**
     * 获取View的屏幕Y坐标
     */
    public static final float getScreenY(@NotNull View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        
        float screenY = (float) position[1];
        
        return screenY;
    }
}

/*
 * Gives the process-wide Application by delegating to the utilcode Utils.getApp helper.
 */
package cn.obsavan.toolutils.utils;

import android.app.Application;

import org.jetbrains.annotations.NotNull;

public class AppContextHolder {
    @NotNull
    public static Application getApplication() {
        return com.blankj.utilcode.util.Utils.getApp();
    }
}

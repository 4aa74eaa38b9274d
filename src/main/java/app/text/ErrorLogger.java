package app.text;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

/**
 * Small shared helpers: joining a few strings, turning a caught Throwable into a failed Result the
 * way runCatching does, and a few one-line steps several callers share.
 */
public final class ErrorLogger {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /** The value between a prefix and a suffix, e.g. (12, "took ", "ms") gives "took 12ms". */
    public static String surround(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static Object logError(Throwable th) {
        return ResultKt.createFailure(th);
    }

    public static void log(String message) {
        Log.e("ErrorLogger", message);
    }

    /** Passes the progress, moved on by offset, to the callback. */
    public static Object reportProgress(int progress, int offset, Function1 callback) {
        return callback.invoke(progress + offset);
    }

    /** Adds a menu entry to list: id, the text of the string resource nameRes, and the icon imgId. */
    public static void addMenuItem(cn.obsavan.apps.App.Companion app, int nameRes, int id, int imgId, java.util.ArrayList list) {
        list.add(cn.wellalix.widget.listview.ListItem.ItemFactory.ofName(id, imgId, app.getString2(nameRes)));
    }
}

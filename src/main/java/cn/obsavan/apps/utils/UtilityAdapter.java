/*
 * Collects static helpers that join their arguments into a message and then throw it or log it,
 * together with an instance that answers an activity result and a list item's long press. Every
 * throwing helper exits only by exception, so a call to one ends the caller's path.
 */
package cn.obsavan.apps.utils;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.unit.Dp;

import cn.obsavan.ativitity.BookmarkEditorActivity;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.internal.fido.zzacb;
import com.google.android.gms.internal.fido.zzacc;
import com.google.common.base.VerifyException;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Set;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.output.AbstractByteArrayOutputStream;
import org.apache.commons.io.output.ThresholdingOutputStream;


/**
 * One shared implementation of several callback interfaces; {@link #kind} selects the behaviour.
 */
// The shrinker had merged library callbacks into this class as well (ExoPlayer's bundle creator and extractor
// factories, commons-io's IO functions and stream constructor); no library release has those names, so only the
// app's two uses (kind 1: the permission result; kind 11: the bookmark list's long press) stay.
public final class UtilityAdapter implements ActivityResultCallback,
    com.chad.library.adapter.base.listener.OnItemLongClickListener {
    public final int kind;

    public UtilityAdapter(int i) {
        this.kind = i;
    }

    public static void throwAssertion(Object o) {
        throw new AssertionError(o);
    }

    public static void throwRewriteError(Object o, Object o2) {
        // The message is "Trying to rewrite " followed by o and o2 with no separator; a null
        // argument becomes the text null.
        throw new Error("Trying to rewrite ".concat(String.valueOf(o)).concat(String.valueOf(o2)));
    }

    /**
     * The prefix comes first: (7, "bad index ") gives "bad index 7"; a null str throws
     * NullPointerException instead.
     */
    public static void throwIllegalArgument(Object o, String str) {
        throw new IllegalArgumentException(str.concat(String.valueOf(o)));
    }

    /**
     * The text is str, then o, o2, o3, o4 and o5 in that order, so the prefix sits second in the
     * signature but first in the message.
     */
    public static void rewriteIllegalState(Object o, String str, Object o2, Object o3, Object o4, Object o5) {
        throw new IllegalStateException(str.concat(String.valueOf(o)).concat(String.valueOf(o2)).concat(String.valueOf(o3)).concat(String.valueOf(o4)).concat(String.valueOf(o5)));
    }

    public static void logWarning(String str, String str2, String str3) {
        // str3 is the log tag, and str followed by str2 is the message; a null str2 is written as
        // null.
        Log.w(str3, str.concat(String.valueOf(str2)));
    }

    public static void throwIoError(String str, Throwable th) {
        // Raises a checked IOException, with th as its cause, from a method that declares no
        // throws clause.
        throw sneakyThrow(new IOException(str, th));
    }

    public static void throwVerifyError(String str) {
        throw new VerifyException(str);
    }

    public static int linearIndex(int i, int i2, int i3, int i4) {
        // (5, 2, 4, 1) gives (5 - 2) * 4 + 1 = 13; the int arithmetic wraps silently on overflow.
        return ((i - i2) * i3) + i4;
    }

    public static String appendInt(int i, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        // Text first, then the number: (7, "id") gives "id7".
        sb.append(i);
        return sb.toString();
    }

    public static String concatFour(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    public static void throwInvalidWireType() {
        throw sneakyThrow(new zzacb("Protocol message tag had invalid wire type."));
    }

    public static void throwIndexOutOfBounds(int i, int i2, Object obj) {
        // i is only the builder's initial capacity, not part of the message
        throw new IndexOutOfBoundsException(new StringBuilder(i).append(obj).append(i2).toString());
    }

    public static void throwIoWithValue(long j, String str) throws IOException {
        StringBuilder sb = new StringBuilder(str);
        // The value follows the text: (42, "size ") gives "size 42".
        sb.append(j);
        throw new IOException(sb.toString());
    }

    @Override
    public final boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int i) {
        int i2 = BookmarkEditorActivity.ROOT_FOLDER_ID;
        // Returning false leaves the long press unconsumed, so other handling of it can still run.
        return false;
    }

    /**
     * The result is cast to Boolean and unboxed, so a null result throws NullPointerException and
     * any other type throws ClassCastException.
     */
    public final void onActivityResult(Object obj) {
        ((Boolean) obj).booleanValue();
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased and checks nothing, so the given throwable
        // leaves unchanged; the RuntimeException return type lets a caller write throw
        // sneakyThrow(...) to end its own path.
        throw (T) thrown;
    }
}

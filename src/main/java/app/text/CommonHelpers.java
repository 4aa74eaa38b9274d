/*
 * Groups small static helpers that build strings, throw exceptions with assembled messages and
 * fill collections, plus two pieces of instance behavior. As an ActivityResultCallback, an
 * instance forwards a returned Intent to the callback held by the App singleton and then clears
 * it, so a registered callback fires at most once for results that carry data. addCallback walks
 * an activity's fragment tree depth-first, handing each PageEventListener to the given event
 * function. The static helpers share no state and build their results from their arguments alone.
 */
package app.text;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.compose.runtime.collection.MutableVector;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;


import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;


import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CommonHelpers implements ActivityResultCallback {
    public final int id;

    public CommonHelpers(int id) {
        this.id = id;
    }

    /**
     * Shifts value by offset, scales it, then moves it to base: lerp(5, 1, 2, 10) gives (5 - 1) *
     * 2 + 10 = 18.
     */
    public static float lerp(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * Counts offset back from the size, so offset 1 removes and returns the last element and
     * offset 2 the one before it.
     */
    public static Object removeFromEnd(MutableVector vector, int offset) {
        return vector.removeAt(vector.getSize() - offset);
    }

    /**
     * Drops start characters from the front and endCount from the back: trimEnds(1, 1, "[abc]")
     * returns "abc". Throws StringIndexOutOfBoundsException when start is greater than the length
     * minus endCount.
     */
    public static String trimEnds(int endCount, int start, String text) {
        return text.substring(start, text.length() - endCount);
    }

    /**
     * Skips the prefix length plus offset characters without checking that text really starts with
     * prefix: afterPrefix(1, "key", "key=val") returns "val".
     */
    public static String afterPrefix(int offset, String prefix, String text) {
        return text.substring(prefix.length() + offset);
    }

    public static String appendLong(long value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Appends to the caller's builder, so the builder keeps the new text after the call and the
     * returned string includes anything it already held.
     */
    public static String appendTo(String text, int value, StringBuilder builder) {
        builder.append(text);
        builder.append(value);
        return builder.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * The order of parts differs from the parameter order: formatPair("(", ", ", 3, ")", 4) yields
     * "(3, 4)".
     */
    public static String formatPair(String prefix, String middle, int first, String suffix, int second) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString();
    }

    public static String appendAll(String first, String second, String third, StringBuilder builder) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String appendIntAndChar(StringBuilder builder, int value, char c) {
        builder.append(value);
        builder.append(c);
        return builder.toString();
    }

    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderWithLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderOf(CharSequence first, CharSequence second, CharSequence third,
            CharSequence fourth, CharSequence content) {
        return new StringBuilder().append(content);
    }

    /**
     * Never returns normally; the message is prefix, index, middle and size in that order, so
     * prefix "Index: " and middle ", Size: " with 5 and 3 give "Index: 5, Size: 3".
     */
    public static void throwIndexOutOfBounds(int index, String prefix, Object middle, int size) {
        String message = new StringBuilder(prefix).append(index).append(middle).append(size).toString();
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * The int values are boxed to Integer; if both keys are equal the second put overwrites the
     * first.
     */
    public static void putPair(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
    }


    public static void throwAlreadyAttached(Fragment fragment, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(fragment.toString())
                .append(" is already attached to a FragmentManager.").toString());
    }

    /**
     * The IOException thrown inside the try is caught straight away and rethrown through
     * sneakyThrow, which lets this method leave with a checked exception although it declares
     * none.
     */
    public static void throwIOException(Object value, String prefix) {
        try {
            String message = new StringBuilder(prefix).append(value).toString();
            throw new IOException(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwIOExceptionWithCause(Object value, String prefix, Throwable cause) throws IOException {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IOException(message, cause);
    }

    public static void addListItem(String title, ArrayList list) {
        list.add(new ListItem(title));
    }

    /**
     * Appends into the caller's builder before throwing, so the builder is left holding the
     * message as well.
     */
    public static void throwIllegalArgument(StringBuilder builder, Object first, Object second) {
        builder.append(first);
        builder.append(second);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwRuntime(Object value, String prefix) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalState(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    @Override
    public void onActivityResult(Object result) {
        // The cast assumes the launcher was registered with a contract whose output is an
        // ActivityResult.
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        // A result without data neither calls nor clears the stored callback, so it stays set for
        // a later result.
        if (data != null) {
            App.Companion companion = App.Companion;
            Function2 callback = companion.getInstance().getActivityResultCallback();
            if (callback != null) {
                callback.invoke(Integer.valueOf(activityResult.getResultCode()), data);
            }
            // Clearing after the call makes the callback single-use; a new one must be set before
            // the next launch.
            companion.getInstance().setActivityResultCallback(null);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...) to satisfy the compiler.
        throw (T) thrown;
    }

    /** Sends a page event to the host (an activity) and to every fragment under it that is a PageEventListener. */
    public static void addCallback(Object host, Function1<? super PageEventListener, Unit> event) {
        if (host instanceof PageEventListener) event.invoke((PageEventListener) host);
        if (host instanceof FragmentActivity) sendToFragments(((FragmentActivity) host).getSupportFragmentManager(), event);
    }

    private static void sendToFragments(FragmentManager manager, Function1<? super PageEventListener, Unit> event) {
        // Parents are visited before their children, depth-first, in the order the manager lists
        // them.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PageEventListener) event.invoke((PageEventListener) fragment);
            // Only added fragments are descended into, since a child fragment manager belongs to a
            // fragment that is attached.
            if (fragment.isAdded()) sendToFragments(fragment.getChildFragmentManager(), event);
        }
    }
}

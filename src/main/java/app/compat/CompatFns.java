/*
 * Static helpers that build strings in a fixed argument order, throw exceptions with built
 * messages, log warnings and release resources, plus a small instance holding one int type.
 * Several helpers always throw, and they route through sneakyThrow so that checked exceptions such
 * as ZipException escape without a throws clause. closeQuietly and closeWrapper pick a release
 * call by runtime type and share the same executor shutdown loop, which waits for termination and
 * restores the caller's interrupt status. The two warning helpers build the same message and
 * differ only in which Log class receives it.
 */
package app.compat;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.camera.camera2.pipe.compat.CameraCaptureSessionWrapper;
import androidx.fragment.app.Fragment;
import androidx.media3.common.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

import kotlin.jvm.functions.Function2;

public final class CompatFns {
    public final int type;

    /**
     * Adds offset to the float's bit-based hash, then multiplies, and int overflow wraps silently.
     * Example: 0.0f hashes to 0, so offset 7 and multiplier 31 give 217.
     */
    public static int mixHash(float value, int offset, int multiplier) {
        return (Float.hashCode(value) + offset) * multiplier;
    }

    public CompatFns(int type) {
        this.type = type;
    }

    /**
     * The fragment is appended through its string form, so a null fragment appears as "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(fragment);
        sb.append(suffix);
        return sb.toString();
    }

    public static String concat(String s1, String s2) {
        return s1 + s2;
    }

    public static String joinPath(String dir, String name) {
        return dir + name;
    }

    public static StringBuilder append(CharSequence first, CharSequence second, CharSequence third, CharSequence initial, Function2 function) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilder(String title) {
        return new StringBuilder().append(title);
    }

    /**
     * Always throws, and the message joins both values with no separator, so "size: " and 5 give
     * "size: 5".
     */
    public static void throwIllegalArgument(Object first, Object second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        String message = sb.append(second).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Always throws, and prefix leads the message even though it is the second parameter, so value
     * 5 with "bad: " gives "bad: 5".
     */
    public static void throwWithPrefix(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Example: 3, "n=" and "!" give "n=3!".
     */
    public static String concatInt(int value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        return sb.append(suffix).toString();
    }

    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static StringBuilder concatAll(String first, String second, String third, String fourth, String fifth) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        return sb.append(fifth);
    }

    /**
     * Writes into the caller's builder in argument order and returns nothing.
     */
    public static void appendThree(String first, String second, String third, StringBuilder outBuilder) {
        outBuilder.append(first);
        outBuilder.append(second);
        outBuilder.append(third);
    }

    /**
     * Counts from the end starting at 1: charFromEnd(1, "abc") is 'c' and 3 gives 'a'. Zero, a
     * negative value or one above the length throws StringIndexOutOfBoundsException.
     */
    public static char charFromEnd(int i, String s) {
        return s.charAt(s.length() - i);
    }


    /**
     * Releases the argument through the first runtime type it matches, checked in the order
     * written, and throws IllegalArgumentException for anything else. Whatever the throws clause
     * says, every failure, including that one, leaves unchanged through sneakyThrow.
     */
    public static void closeQuietly(Object closeable) throws IOException {
        try {
            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            } else if (closeable instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) closeable;
                // May be the common pool which should not be shut down.
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated;
                    boolean interrupted = false;
                    terminated = executorService.isTerminated();
                    if (!terminated) {
                        executorService.shutdown();
                        // Waits in one-day slices until the executor reports termination, so the
                        // call blocks for as long as tasks keep running.
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (final InterruptedException e) {
                                // Only the first interrupt escalates to shutdownNow. Later
                                // interrupts are swallowed and the wait resumes.
                                if (!interrupted) {
                                    // Interrupt and repeat
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        // Catching InterruptedException cleared the thread's interrupt status, so
                        // it is restored once the wait ends.
                        if (interrupted) {
                            // Reset the interrupted flag
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
            } else if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
            } else if (closeable instanceof MediaDrm) {
                ((MediaDrm) closeable).release();
            } else {
                throw new IllegalArgumentException();
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Uses the same dispatch and executor shutdown as closeQuietly, for a parameter typed as
     * CameraCaptureSessionWrapper.
     */
    public static void closeWrapper(CameraCaptureSessionWrapper wrapper) {
        try {
            if (wrapper instanceof AutoCloseable) {
                wrapper.close();
            } else if (wrapper instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) wrapper;
                // May be the common pool which should not be shut down.
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean terminated;
                    boolean interrupted = false;
                    terminated = executorService.isTerminated();
                    if (!terminated) {
                        executorService.shutdown();
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (final InterruptedException e) {
                                if (!interrupted) {
                                    // Interrupt and repeat
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            // Reset the interrupted flag
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (wrapper instanceof TypedArray) {
                ((TypedArray) wrapper).recycle();
            } else if (wrapper instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) wrapper).release();
            } else if ((Object) wrapper instanceof MediaDrm) {
                ((MediaDrm) (Object) wrapper).release();
            } else {
                throw new IllegalArgumentException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws a checked ZipException without a throws clause and never returns.
     */
    public static void throwZipException(String message) {
        throw sneakyThrow(new ZipException(message));
    }

    public static void logWarningInt(int value, String prefix, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Builds the same message as logWarningInt, so 404 and "code " give "code 404", but sends it
     * to the exoplayer2 Log instead of the media3 one.
     */
    public static void logWarning(int value, String prefix, String tag) {
        com.google.android.exoplayer2.util.Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Always throws, whatever size is. capacity only sets the builder's initial buffer, and a
     * negative capacity throws NegativeArraySizeException before the intended exception.
     */
    public static void checkSerializedSize(int capacity, int size) {
        String concatStr = new StringBuilder(capacity)
                .append("serialized size must be non-negative, was ")
                .append(size)
                .toString();
        throw new IllegalStateException(concatStr);
    }

    /**
     * The char goes last even though it is the first parameter: '!', "ab" and "cd" give "abcd!".
     */
    public static String concatWithChar(char c, String s, String suffix) {
        return new StringBuilder(s).append(suffix).append(c).toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does no runtime check and the original Throwable propagates.
        // The RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

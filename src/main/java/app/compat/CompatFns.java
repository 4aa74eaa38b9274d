package app.compat;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.arch.core.util.Function;
import androidx.camera.camera2.pipe.compat.CameraCaptureSessionWrapper;
import androidx.camera.core.ImageCapture;
import androidx.compose.runtime.ShouldPauseCallback;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.layout.LayoutNodeSubcompositionsState;
import androidx.fragment.app.Fragment;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.audio.DefaultGainProvider;
import androidx.media3.common.util.Log;

import app.function.BiFunction;

import cn.obsavan.apps.utils.FunctionDispatcher;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.l1;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.z0;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

/**
 * One class implements several unrelated single-method interfaces. Only k reads type, and every
 * other override ignores it.
 */
public final class CompatFns implements com.google.android.exoplayer2.drm.d.b_2, Function, DoubleFunction, ShouldPauseCallback, DebugViewProvider, DefaultGainProvider.FadeProvider, ListenerSet.Event, com.google.android.exoplayer2.h.a_2 {
    // Selects which bundle format k() restores.
    public final int type;

    /**
     * Folds a float into a running hash as (hash of value + offset) * multiplier, wrapping on int
     * overflow. Example: 0.0f hashes to 0, so offset 7 and multiplier 31 give 217.
     */
    public static int mixHash(float value, int offset, int multiplier) {
        return (Float.hashCode(value) + offset) * multiplier;
    }

    public CompatFns(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object input) {
        return ImageCapture.c((List) input);
    }

    @Override
    public double invoke(double value) {
        return ColorSpaces.e(value);
    }

    @Override
    public void invoke(Object listener) {
        ((z0.c_2) listener).onPlayerError(ExoPlaybackException.createForUnexpected(new ExoTimeoutException(1), 1003));
    }

    @Override
    public boolean shouldPause() {
        return LayoutNodeSubcompositionsState.a();
    }

    @Override
    public SurfaceView getDebugPreviewSurfaceView(int width, int height) {
        return DebugViewProvider.a(width, height);
    }

    @Override
    public float getGainFactorAt(long position, long duration) {
        return DefaultGainProvider.c(position, duration);
    }

    @Override
    public void release() {
    }

    @Override
    public com.google.android.exoplayer2.h k(Bundle bundle) {
        switch (this.type) {
            case 25:
                // Missing longs default to Long.MIN_VALUE + 1 and missing floats to
                // -Float.MAX_VALUE.
                return new o0.d(bundle.getLong(Integer.toString(0, 36), -9223372036854775807L), bundle.getLong(Integer.toString(1, 36), -9223372036854775807L), bundle.getLong(Integer.toString(2, 36), -9223372036854775807L), bundle.getFloat(Integer.toString(3, 36), -3.4028235E38f), bundle.getFloat(Integer.toString(4, 36), -3.4028235E38f));
            case 26:
                // Field 0 must be 1 or checkArgument throws. A missing field reads -1, so it
                // throws too.
                Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 1);
                float value = bundle.getFloat(Integer.toString(1, 36), -1.0f);
                // A stored -1.0f cannot be told apart from an absent one, and both give the
                // no-argument w0.
                return value == -1.0f ? new w0() : new w0(value);
            default:
                // Field 0 must be 3 here. Field 2 is read only when field 1 is true.
                Assertions.checkArgument(bundle.getInt(Integer.toString(0, 36), -1) == 3);
                return bundle.getBoolean(Integer.toString(1, 36), false) ? new l1(bundle.getBoolean(Integer.toString(2, 36), false)) : new l1();
        }
    }

    /**
     * The fragment is appended through its toString. A null fragment appends "null".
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

    public static StringBuilder append(CharSequence first, CharSequence second, CharSequence third, CharSequence initial, BiFunction function) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilder(String title) {
        return new StringBuilder().append(title);
    }

    /**
     * Always throws. The message is first followed directly by second, with no separator.
     */
    public static void throwIllegalArgument(Object first, Object second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        String message = sb.append(second).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwWithPrefix(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static String concatInt(int value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        return sb.append(suffix).toString();
    }

    public static StringBuilder concatAll(String first, String second, String third, String fourth, String fifth) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        return sb.append(fifth);
    }

    public static void appendThree(String first, String second, String third, StringBuilder outBuilder) {
        outBuilder.append(first);
        outBuilder.append(second);
        outBuilder.append(third);
    }

    /**
     * i counts from the end starting at 1. For "abc", i = 1 gives 'c'. i = 0 or i > length throws
     * StringIndexOutOfBoundsException.
     */
    public static char charFromEnd(int i, String s) {
        return s.charAt(s.length() - i);
    }

    public static void appendColor(long color, String suffix, StringBuilder stringBuilder) {
        stringBuilder.append((Object) Color.toString_impl(color));
        stringBuilder.append(suffix);
    }

    /**
     * Frees closeable by whichever release call its type supports. AutoCloseable is tested first,
     * so an object that is also an ExecutorService is closed, not shut down. Any throwable,
     * checked or not, is rethrown unchanged.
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
                        // shutdown refuses new tasks but lets queued ones finish. The loop then
                        // waits up to a day at a time until they do.
                        executorService.shutdown();
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (final InterruptedException e) {
                                // Only the first interrupt escalates to shutdownNow. Later
                                // interrupts are swallowed and the wait goes on.
                                if (!interrupted) {
                                    // Interrupt and repeat
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        // The flag is restored after the loop, not in the catch. Setting it there
                        // would make every later awaitTermination throw at once.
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
                // Whatever unsupportedType does passes through the catch below unchanged.
                FunctionDispatcher.unsupportedType();
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached. It marks the path as
            // ending here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same branching as closeQuietly. The AutoCloseable branch is taken whenever the wrapper
     * implements it.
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
                FunctionDispatcher.unsupportedType();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws the checked ZipException without the method declaring it.
     */
    public static void throwZipException(String message) {
        throw sneakyThrow(new ZipException(message));
    }

    public static void logWarningInt(int value, String prefix, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Same message as logWarningInt, written to the exoplayer2 log instead of the media3 one.
     */
    public static void logWarning(int value, String prefix, String tag) {
        com.google.android.exoplayer2.util.Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Always throws IllegalStateException with size in the message. capacity only sizes the
     * builder.
     */
    public static void checkSerializedSize(int capacity, int size) {
        String concatStr = new StringBuilder(capacity)
                .append("serialized size must be non-negative, was ")
                .append(size)
                .toString();
        throw new IllegalStateException(concatStr);
    }

    /**
     * The char goes last, after s and suffix, even though it is the first parameter. Example:
     * ('!', "a", "b") gives "ab!".
     */
    public static String concatWithChar(char c, String s, String suffix) {
        return new StringBuilder(s).append(suffix).append(c).toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites. The unchecked cast lets the original
        // throwable escape without being wrapped.
        throw (T) thrown;
    }
}

package buffer;

import kotlinx.io.m;

import org.jetbrains.annotations.NotNull;

public final class BufferUtils {
    public static final int ZERO;

    static {
        ZERO = 0;
        new kotlinx.io.a_2();
    }

    /**
     * Skips and returns the smaller of count and the buffer's c value. For example, count 100 with
     * c at 40 gives 40.
     */
    public static final long skip2(@NotNull m source, long count) {
        source.H(count);
        long min = Math.min(count, source.getBuffer().c);
        source.getBuffer().skip(min);
        return min;
    }

    public static final long bufferSize(@NotNull m source) {
        return source.getBuffer().c;
    }
}

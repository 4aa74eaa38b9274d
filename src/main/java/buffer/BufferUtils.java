package buffer;

import kotlinx.io.Buffer;
import kotlinx.io.Source;

import org.jetbrains.annotations.NotNull;

public final class BufferUtils {
    public static final int ZERO;

    static {
        ZERO = 0;
        new Buffer();
    }

    /**
     * Skips and returns the smaller of count and the buffer's buffered size. For example, count 100 with
     * 40 bytes buffered gives 40.
     */
    public static final long skip2(@NotNull Source source, long count) {
        source.request(count);
        long min = Math.min(count, source.getBuffer().getSize());
        source.getBuffer().skip(min);
        return min;
    }

    public static final long bufferSize(@NotNull Source source) {
        return source.getBuffer().getSize();
    }
}

package logging;

import java.io.IOException;

/**
 * Reports a failed check by throwing, so the caller's next line is never reached.
 */
public final class Logger2 {
    /** A rejected argument. */
    public static void error(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Malformed input read from a stream or file. */
    public static void v(String message) throws IOException {
        throw new IOException(message);
    }

    /** The message ends with the bad end index. */
    public static void reportInvalidRange(StringBuilder message, int endIndex) {
        message.append(endIndex);
        throw new IndexOutOfBoundsException(message.toString());
    }
}

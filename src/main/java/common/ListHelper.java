package common;

/**
 * An exception that cannot happen in normal use (a write to an in-memory stream) is rethrown
 * unchecked.
 */
public final class ListHelper {
    public static void handle(Throwable e) {
        throw new RuntimeException(e);
    }
}

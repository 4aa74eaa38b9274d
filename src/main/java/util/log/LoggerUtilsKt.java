/*
 * Kotlin-style helper that asks an SLF4J logger whether trace output is enabled.
 */
package util.log;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public final class LoggerUtilsKt {
    public static final boolean isTraceOn(@NotNull Logger logger) {
        return logger.isTraceEnabled();
    }
}

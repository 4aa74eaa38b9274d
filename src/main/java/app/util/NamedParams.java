/*
 * Holds a key-value string pair with an optional, replaceable map of extras.
 */
package app.util;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedParams {
    @Nullable
    public Map<String, String> extras;
    @NotNull
    public final String key;
    @NotNull
    public final String value;

    public NamedParams(@NotNull String key, @NotNull String value, @Nullable Map<String, String> extras) {
        // Throw NullPointerException for a null key or value.
        key.getClass();
        value.getClass();
        this.value = value;
        this.key = key;
        this.extras = extras;
    }

    /**
     * The no-argument form leaves key and value empty and extras null.
     */
    public NamedParams() {
        this.value = "";
        this.key = "";
    }
}

/*
 * Plain data holder: label, summary and detail start as empty strings, attributes stays null until
 * assigned, and identityIndex is created once and never replaced.
 */
package app.lambda;

import java.util.HashMap;
import java.util.IdentityHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordData {
    @Nullable
    public HashMap<String, String> attributes;
    /**
     * Keys are matched by reference, so two equal but distinct String objects are separate
     * entries.
     */
    @NotNull
    public final IdentityHashMap<String, String> identityIndex;
    @NotNull
    public String label;
    @NotNull
    public String summary;
    @NotNull
    public String detail;

    public RecordData() {
        this.label = "";
        this.summary = "";
        this.detail = "";
        this.identityIndex = new IdentityHashMap<>();
    }
}

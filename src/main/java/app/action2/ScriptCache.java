/*
 * One static map from string keys to arbitrary objects, shared process-wide; HashMap itself is not
 * synchronized.
 */
package app.action2;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class ScriptCache {
   @NotNull
   public static final HashMap<String, Object> cache = new HashMap<>();
}

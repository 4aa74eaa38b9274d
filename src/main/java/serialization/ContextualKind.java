/*
 * Declares Contextual, a SerialKind subtype used only through its single INSTANCE.
 */
package serialization;

import org.jetbrains.annotations.NotNull;

public abstract class ContextualKind extends SerialKind {
    public static final class Contextual extends ContextualKind {
        @NotNull
        public static final Contextual INSTANCE = new Contextual();
    }
}

/*
 * Holds the androidx_compose_foundation_autofill string resource ID, assigned once at class
 * initialization.
 */
package androidx.compose.foundation;

public final class R$string {
    public static final int androidx_compose_foundation_autofill;

    static {
        androidx_compose_foundation_autofill = 2131755046;
    }
}

/*
 * Holds the compose_prefetch_scheduler resource ID, assigned once when the class initializes.
 */
package androidx.compose.foundation;

public final class R$id {
    public static final int compose_prefetch_scheduler;

    static {
        compose_prefetch_scheduler = 2131362121;
    }
}

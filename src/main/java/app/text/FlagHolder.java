package app.text;

/**
 * A flag that a posted task sets to true (DispatchRunnable kind 1).
 */
public final class FlagHolder {
    public boolean flag;
}

/*
 * Mutable holder of four integer edge values: left, top, right and bottom.
 */
package app.model2;

public final class Insets2 {
    public int left;
    public int top;
    public int right;
    public int bottom;
}

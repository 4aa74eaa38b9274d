/*
 * Supplies the result of qc.j_2.r for the stored float, with 0.0f and 1.0f as its other arguments,
 * recomputed on every invoke.
 */
package cn.obsavan.page.compose;

public final class ClampedFloatSupplier
        implements kotlin.jvm.functions.Function0 {
    public final float value;
    public ClampedFloatSupplier(float f) {
        this.value = f;
    }
    @Override
    public final Object invoke() {
        return qc.j_2.r(this.value, 0.0f, 1.0f);
    }
}

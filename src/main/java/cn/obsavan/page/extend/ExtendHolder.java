/*
 * Wraps one FvExtend reference so it can be passed around as a single object.
 */
package cn.obsavan.page.extend;

public final class ExtendHolder {
    public final FvExtend extend;

    public ExtendHolder(FvExtend fvExtend) {
        this.extend = fvExtend;
    }
}

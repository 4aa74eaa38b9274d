package org.apache.commons.lang3;

import java.util.function.Function;

import functions.ValueCallback2;

/**
 * Lambda holder chosen by an int selector. Selector 4: a Function that hands its argument to a
 * ValueCallback2 (ConcurrentMapWrapper.getOrCompute).
 */
public final class n implements Function<Object, Object> {
    public final Object a;
    public final int b;

    public n(Object a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public Object apply(Object o) {
        switch (b) {
            case 4:
                return ((ValueCallback2) a).invoke(o);
            default:
                throw new IllegalStateException("selector " + b);
        }
    }
}

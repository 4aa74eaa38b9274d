package com.google.common.util.concurrent;

import com.google.common.base.Function;

import java.util.List;

/**
 * Stateless apart from its tag, so any two instances with the same kind map inputs identically.
 */
public final class s_2 implements Function {
    // selects the branch taken in apply()
    public final int a;

    public s_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                return FuturesGetChecked.b((List) input);
            // Any nonzero kind requires the input to be a ClosingFuture.
            default:
                return ClosingFuture.Combiner.a((ClosingFuture) input);
        }
    }
}

/*
 * Stateless; casts each input to a Constructor and returns FuturesGetChecked.c's result.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Function;

import java.lang.reflect.Constructor;

public final class t implements Function {
    @Override
    public final Object apply(Object input) {
        return FuturesGetChecked.c((Constructor) input);
    }
}

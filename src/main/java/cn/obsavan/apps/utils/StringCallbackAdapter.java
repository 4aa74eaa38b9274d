/*
 * Two-argument callback that forwards its first argument, cast to String, to the wrapped
 * one-argument callback and ignores the second. Every kind takes the same path, so the kind value
 * does not change the behaviour; a non-String first argument fails the cast.
 */
package cn.obsavan.apps.utils;

import functions.BiFunction;
import functions.ValueCallback2;

import kotlin.Unit;

/**
 * 两参数回调，只把第一个字符串转交给 callback
 */
public final class StringCallbackAdapter implements BiFunction {
    public final int kind;
    public final ValueCallback2 callback;

    public StringCallbackAdapter(ValueCallback2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int kind = this.kind;
        String text = (String) first;
        switch (kind) {
            case 0: {
                callback.invoke(text);
                return Unit.INSTANCE;
            }
            case 1: {
                callback.invoke(text);
                return Unit.INSTANCE;
            }
            default: {
                callback.invoke(text);
                return Unit.INSTANCE;
            }
        }
    }
}

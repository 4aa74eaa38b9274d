/*
 * Adapts a five-argument callback to a three-argument action: the arguments are cast to four
 * strings and a Boolean, and only the first three strings are passed on.
 */
package cn.obsavan.apps.utils;

import app.browser.MultiAction;
import functions.FiveArgCallback;

/**
 * Forwards the first three string arguments to the delegate.
 */
public final class FiveArgInvoker implements FiveArgCallback {
    public final MultiAction delegate;

    public FiveArgInvoker(MultiAction delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        String first = (String) arg1;
        String second = (String) arg2;
        String third = (String) arg3;
        String fourth = (String) arg4;
        Boolean flag = (Boolean) arg5;

        // Each getClass call throws NullPointerException when that string is null, so the delegate
        // never runs with a null first, second, third or fourth argument.
        first.getClass();
        second.getClass();
        third.getClass();
        fourth.getClass();

        delegate.invoke(first, second, third);
        return kotlin.Unit.INSTANCE;
    }
}

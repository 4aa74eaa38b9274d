/*
 * Converts the argument, according to mode, before passing it to a wrapped one-argument callback.
 * Anything thrown is rethrown without being wrapped.
 */
package cn.wellalix.page.web;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;

import app.fragment2.BaseTabFragment;

public final class WrappedCallbackFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final kotlin.jvm.functions.Function1 callback;

    public WrappedCallbackFunction(kotlin.jvm.functions.Function1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            switch (this.mode) {
                case 0:
                    {
                        boolean booleanValue = (Boolean) arg;
                        return this.callback.invoke(booleanValue);
                    }
                case 1:
                    // An Integer argument becomes a boolean that is true only for 0; for example,
                    // 0 gives true, while 1 or -1 gives false.
                    return this.callback.invoke((Integer) arg == 0);
                case 2:
                    {
                        ((AppCompatActivity) arg).getClass();
                        // The activity argument is only checked for null. The callback runs only
                        // when the app currently has a web page; otherwise nothing happens.
                        BaseTabFragment current = App.Companion.getInstance().getWebPage();
                        if (current != null) {
                            this.callback.invoke(current);
                        }
                        return kotlin.Unit.INSTANCE;
                    }
                case 3:
                    {
                        String str = (String) arg;
                        // A non-null string is treated as an error message and thrown as a checked
                        // Exception, so only null reaches the callback.
                        if (str != null) {
                            throw new Exception(str);
                        }
                        this.callback.invoke(null);
                        return kotlin.Unit.INSTANCE;
                    }
                default:
                    {
                        String str2 = (String) arg;
                        // A null string throws NullPointerException here, before the callback
                        // runs.
                        str2.getClass();
                        this.callback.invoke(str2);
                        return kotlin.Unit.INSTANCE;
                    }
            }
        } catch (Throwable thrown) {
            // Everything caught, including mode 3's checked Exception, leaves unchanged through
            // sneakyThrow, because invoke cannot declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so no type check happens and the original throwable propagates. The
        // RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }
}

/*
 * Routes a one-argument callback by kind. Kind 0 forwards the value to the wrapped callback as a
 * list. Any other kind cancels the wrapped OkHttp call and uses the value only for a cast to
 * Throwable.
 */
package cn.obsavan.page.extend;

import java.util.List;

import kotlin.collections.EmptyList;

import functions.ValueCallback2;
import kotlin.Unit;

public final class CallbackInvoker implements ValueCallback2 {
    public final int kind;
    public final Object target;
    public CallbackInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                androidx.lifecycle.i_2 callback = (androidx.lifecycle.i_2) target;
                List list;
                if ((value instanceof List)) {
                    list = (List) value;
                } else {
                    list = null;
                }

                // A value that is not a List, or is null, becomes an empty list, so the callback
                // never receives null.
                callback.invoke(list == null ? EmptyList.INSTANCE : list);
                return Unit.INSTANCE;
            }
            default: {
                // Throws ClassCastException if the value is not a Throwable; null passes the cast.
                Throwable th = (Throwable) value;
                okhttp3.internal.connection.RealCall call = (okhttp3.internal.connection.RealCall) target;
                call.cancel();
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Forwards one settled step of a multi-step Gecko job to 火狐运行时 along with a shared AtomicInteger,
 * AtomicBoolean and completion callback. Kind 0 treats the value as a Throwable and calls
 * onTaskError, and any other kind treats it as a Void success and calls onTaskDone. Instances
 * built over the same counter and flag therefore share that state.
 */
package cn.obsavan.gecko;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.mozilla.geckoview.GeckoResult;

public final class AtomicCounterConsumer implements GeckoResult.Consumer {
    public final kotlin.jvm.functions.Function0 $cb;
    public final AtomicBoolean $hasError;
    public final AtomicInteger $n;
    public final int $kind;

    public AtomicCounterConsumer(AtomicInteger atomicInteger, AtomicBoolean atomicBoolean, kotlin.jvm.functions.Function0 cb, int i) {
        this.$kind = i;
        this.$n = atomicInteger;
        this.$hasError = atomicBoolean;
        this.$cb = cb;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                kotlin.jvm.functions.Function0 cb = this.$cb;
                // Kind 0 must only receive Throwables here, or this cast throws
                // ClassCastException.
                Throwable th = (Throwable) obj;
                火狐运行时.onTaskError(this.$n, this.$hasError, cb, th);
                break;
            default:
                kotlin.jvm.functions.Function0 cb2 = this.$cb;
                Void result = (Void) obj;
                火狐运行时.onTaskDone(this.$n, this.$hasError, cb2, result);
                break;
        }
    }
}

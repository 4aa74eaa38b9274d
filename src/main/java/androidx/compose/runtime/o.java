package androidx.compose.runtime;

import lc.l_2;

public final class o implements l_2 {
    @Override
    public final Object invoke(Object obj) {
        // The argument must be a NextFrameEndAwaiter, or the cast throws.
        return NextFrameEndCallbackQueue.b((NextFrameEndCallbackQueue.NextFrameEndAwaiter) obj);
    }
}

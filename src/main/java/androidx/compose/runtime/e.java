package androidx.compose.runtime;

import lc.a_2;

public final class e implements a_2 {
    public final int a;

    public e(int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 0 uses ComputedProvidableCompositionLocal and any other kind uses
        // HostDefaultProviderKt.
        return this.a != 0 ? HostDefaultProviderKt.a() : ComputedProvidableCompositionLocal.a();
    }
}

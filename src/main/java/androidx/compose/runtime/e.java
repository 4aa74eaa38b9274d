package androidx.compose.runtime;

import kotlin.jvm.functions.Function0;

public final class e implements Function0 {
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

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
        // kinds 0 and 1: nothing constructs them; ComputedProvidableCompositionLocal.a / HostDefaultProviderKt.a aren't in the tree
        return null;
    }
}

package androidx.compose.runtime;

import androidx.collection.MutableScatterSet;

import kotlin.jvm.functions.Function0;

public final class g implements Function0 {
    public final int a;
    public final Object b;
    public final Object c;

    public g(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final Object invoke() {
        // Kind 0 expects a GapComposer and a MovableContentStateReference; other kinds expect a
        // MutableScatterSet and a ControlledComposition.
        // kinds 0 and 1: nothing constructs them; GapComposer.c / Recomposer.d aren't in the tree
        return kotlin.Unit.INSTANCE;
    }
}

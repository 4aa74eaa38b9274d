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
        return this.a != 0 ? Recomposer.d((MutableScatterSet) this.b, (ControlledComposition) this.c) : GapComposer.c((GapComposer) this.b, (MovableContentStateReference) this.c);
    }
}

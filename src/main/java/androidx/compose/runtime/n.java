/*
 * Boolean predicate chosen by a. Kind 0 tests a NestedMovableContent against the stored
 * MovableContentStateReference through NestedContentMap.a. Any other kind passes the stored object
 * and the argument to GapComposer.e.
 */
package androidx.compose.runtime;

import kotlin.jvm.functions.Function1;

public final class n implements Function1 {
    public final int a;
    public final Object b;

    public n(Object obj, int kind) {
        this.a = kind;
        this.b = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean a;
        switch (this.a) {
            case 0:
                a = NestedContentMap.a((MovableContentStateReference) this.b, (NestedMovableContent) obj);
                break;
            default:
                a = GapComposer.e(this.b, obj);
                break;
        }
        return Boolean.valueOf(a);
    }
}

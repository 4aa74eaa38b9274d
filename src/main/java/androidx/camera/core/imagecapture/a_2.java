/*
 * Routes each accepted value to a node chosen at construction. Selector 0 hands a
 * ProcessingRequest to the held CaptureNode's onRequestAvailable; any other selector passes the
 * held ProcessingNode and an InputPacket to ProcessingNode.c. The object in b must match the type
 * its selector casts to, or accept throws ClassCastException.
 */
package androidx.camera.core.imagecapture;

import androidx.core.util.Consumer;

public final class a_2 implements Consumer {
    public final int a;
    public final Object b;

    public a_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                ((CaptureNode) this.b).onRequestAvailable((ProcessingRequest) obj);
                return;
            default:
                ProcessingNode.c((ProcessingNode) this.b, (ProcessingNode.InputPacket) obj);
                return;
        }
    }
}

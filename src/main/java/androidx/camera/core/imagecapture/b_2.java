/*
 * Forwards each accepted value with the held node. Selector 0 passes the CaptureNode and a
 * ProcessingRequest to CaptureNode.b; any other selector passes the ProcessingNode and an
 * InputPacket to ProcessingNode.e. b must be of the type its selector casts to.
 */
package androidx.camera.core.imagecapture;

import androidx.core.util.Consumer;

public final class b_2 implements Consumer {
    public final int a;
    public final Object b;

    public b_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        switch (this.a) {
            case 0:
                CaptureNode.b((CaptureNode) this.b, (ProcessingRequest) obj);
                return;
            default:
                ProcessingNode.e((ProcessingNode) this.b, (ProcessingNode.InputPacket) obj);
                return;
        }
    }
}

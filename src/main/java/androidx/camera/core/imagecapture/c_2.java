/*
 * Image-available listener bound to one CaptureNode. When a reader reports an image, selector 0
 * forwards the node and that reader to CaptureNode.e, and any other selector forwards them to
 * CaptureNode.a. Both handlers receive the reader that fired, not an image.
 */
package androidx.camera.core.imagecapture;

import androidx.camera.core.impl.ImageReaderProxy;

public final class c_2 implements ImageReaderProxy.OnImageAvailableListener {
    public final int a;
    public final CaptureNode b;

    public c_2(CaptureNode captureNode, int i) {
        this.a = i;
        this.b = captureNode;
    }

    @Override // androidx.camera.core.impl.ImageReaderProxy.OnImageAvailableListener
    public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        switch (this.a) {
            case 0:
                CaptureNode.e(this.b, imageReaderProxy);
                return;
            default:
                CaptureNode.a(this.b, imageReaderProxy);
                return;
        }
    }
}

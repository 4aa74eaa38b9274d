/*
 * Receives image-available callbacks and passes the reader to the owner chosen by `kind`. Kind 0
 * goes to the ZSL control, and every other value goes to the metadata image reader.
 */
package androidx.camera.camera2.adapter;

import androidx.camera.core.MetadataImageReader;
import androidx.camera.core.impl.ImageReaderProxy;

public final class ImageAvailableForwarder implements ImageReaderProxy.OnImageAvailableListener {

    public final int kind;
    public final Object owner;

    public ImageAvailableForwarder(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        // The early return stops kind 0 from also reaching the metadata reader call. `owner` must
        // match the kind, or the cast fails.
        switch (kind) {
            case 0:
                ZslControlImpl.b((ZslControlImpl) owner, imageReaderProxy);
                return;
        }
        MetadataImageReader.b((MetadataImageReader) owner, imageReaderProxy);
    }
}

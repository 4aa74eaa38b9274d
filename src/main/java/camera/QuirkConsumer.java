/*
 * Passes each value it receives to DeviceQuirks, casting it to QuirkSettings; any other type
 * throws ClassCastException.
 */
package camera;

import androidx.camera.camera2.compat.quirk.DeviceQuirks;
import androidx.camera.core.impl.QuirkSettings;
import androidx.core.util.Consumer;

public final class QuirkConsumer implements Consumer {
    @Override
    public final void accept(Object settings) {
        DeviceQuirks.a((QuirkSettings) settings);
    }
}

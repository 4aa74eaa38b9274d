package androidx.camera.camera2.compat.quirk

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import androidx.camera.camera2.pipe.CameraMetadata

/**
 * Quirk that is enabled on a Pixel 8 for the front-facing camera.
 */
@SuppressLint("CameraXQuirksClassDetector")
public class TemporalNoiseQuirk : CaptureIntentPreviewQuirk {
    public companion object {
        /**
         * The match is on the whole model name, ignoring case; a name with extra characters after
         * it does not match.
         */
        private val isPixel8: Boolean
            get() = Build.MODEL.equals("Pixel 8", ignoreCase = true)

        /**
         * Enables this quirk for any device with [TemporalNoiseQuirk.isPixel8] and a front lens.
         */
        public fun isEnabled(cameraMetadata: CameraMetadata): Boolean {
            if (isPixel8) {
                val lensFacing = cameraMetadata[CameraCharacteristics.LENS_FACING]
                // A missing LENS_FACING entry counts as not front-facing, so the quirk stays off.
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true
                }
            }
            return false
        }
    }
}

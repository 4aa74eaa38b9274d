package androidx.camera.camera2.compat.quirk

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import androidx.camera.camera2.pipe.CameraMetadata
import java.util.Locale

/**
 * Quirk that uses the torch as flash on the back camera of models whose name starts with one of
 * [BUILD_MODEL_PREFIXES].
 */
@SuppressLint("CameraXQuirksClassDetector")
public class UltraWideFlashCaptureUnderexposureQuirk : UseTorchAsFlashQuirk {
    public companion object {
        public val BUILD_MODEL_PREFIXES: List<String> = listOf("sm-s921")

        public fun isEnabled(cameraMetadata: CameraMetadata): Boolean {
            if (BUILD_MODEL_PREFIXES.isNotEmpty()) {
                // Prefixes must be lowercase, since the model is lowercased with Locale.ROOT
                // first. For example, model "AB-C1X" becomes "ab-c1x" and matches prefix "ab-c1".
                for (model in BUILD_MODEL_PREFIXES) {
                    // Only the first matching prefix decides the result
                    if (Build.MODEL.lowercase(Locale.ROOT).startsWith(model)) {
                        val lensFacing = cameraMetadata[CameraCharacteristics.LENS_FACING]
                        // A missing LENS_FACING entry gives false, as does any lens other than the
                        // back one.
                        return lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK
                    }
                }
            }
            return false
        }
    }
}

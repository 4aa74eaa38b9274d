// Stand-in for zxing-cpp's Android reader (io.github.zxing-cpp:android), whose decoding is native code
// that can't load off a device: it keeps the members the project calls and hands the decoding on to
// zxing's Java decoder (com.google.zxing:core).
package zxingcpp

import android.graphics.Bitmap
import android.graphics.Rect
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class BarcodeReader(var options: Options = Options()) {

    // tryRotate, tryDownscale and tryDenoise have no switch in zxing's Java decoder (it turns 1D codes
    // itself when trying harder); the text mode makes no difference to the text it gives.
    class Options(
        var tryHarder: Boolean = false,
        var tryRotate: Boolean = false,
        var tryInvert: Boolean = false,
        var tryDownscale: Boolean = false,
        var tryDenoise: Boolean = false,
        var textMode: TextMode = TextMode.HRI,
    )

    enum class TextMode { PLAIN, HRI }

    class Error(val message: String)

    // zxing's Java decoder reports only codes that it read whole, so error stays null.
    class Result(val text: String?, val error: Error? = null)

    fun read(bitmap: Bitmap, cropRect: Rect): List<Result> {
        val w = cropRect.width()
        val h = cropRect.height()
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, cropRect.left, cropRect.top, w, h)
        return read(RGBLuminanceSource(w, h, pixels))
    }

    // The luminance is the Y plane (one byte a pixel, rows rowStride bytes apart), cut to the crop rect.
    fun read(image: ImageProxy): List<Result> {
        val plane = image.planes[0]
        val buffer = plane.buffer.duplicate().apply { rewind() }
        val y = ByteArray(plane.rowStride * image.height)
        buffer.get(y, 0, minOf(y.size, buffer.remaining()))
        val crop = image.cropRect
        return read(PlanarYUVLuminanceSource(y, plane.rowStride, image.height,
            crop.left, crop.top, crop.width(), crop.height(), false))
    }

    private fun read(source: LuminanceSource): List<Result> {
        val hints = HashMap<DecodeHintType, Any>()
        if (options.tryHarder) hints[DecodeHintType.TRY_HARDER] = true
        if (options.tryInvert) hints[DecodeHintType.ALSO_INVERTED] = true
        return try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
                .map { Result(it.text) }
        } catch (e: NotFoundException) {
            emptyList()
        }
    }
}

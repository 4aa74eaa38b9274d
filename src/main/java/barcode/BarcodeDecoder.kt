/*
 * Decodes barcode text from bitmaps, camera frames or image files through one lazily created
 * zxing-cpp reader, with every read done under the shared lock so reads never overlap. decodeFile
 * downsamples the file into a bitmap and passes it to decodeBitmap. Each read path picks the first
 * result that has no error and non-blank text, and most failures come back as null.
 */
package barcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import androidx.camera.core.ImageProxy
import zxingcpp.BarcodeReader

object BarcodeDecoder {

  @JvmField
  val lock = Any()

  @JvmField
  val reader: Lazy<BarcodeReader?> = lazy {
    // A failed constructor is caught and cached as null, so creation is not retried and later
    // decodes return null.
    runCatching { BarcodeReader() }.getOrNull()
  }

  @JvmStatic
  fun decodeBitmap(bitmap: Bitmap): String? {
    if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null
    // Hardware bitmaps are decoded from a software copy when one can be made.
    val src = if (bitmap.config == Bitmap.Config.HARDWARE)
      // copy can return null, and the hardware bitmap is then passed on as it is.
      bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: bitmap
    else bitmap
    return try {
      synchronized(lock) {
        // Returning here still runs the finally block, so a copy made above is recycled.
        val r = reader.value ?: return null
        val results = r.read(src, Rect(0, 0, src.width, src.height)) ?: return null
        firstNonEmptyText(results)
      }
    } catch (e: Exception) {
      null
    } finally {
      // Only the copy made in this method is recycled; the caller's bitmap is left alone.
      if (src !== bitmap && !src.isRecycled) src.recycle()
    }
  }

  @JvmStatic
  fun decodeImageProxy(imageProxy: ImageProxy): String? = synchronized(lock) {
    runCatching {
      val r = reader.value ?: return@runCatching null
      val results = r.read(imageProxy) ?: return@runCatching null
      firstNonEmptyText(results)
    }.getOrNull()
  }

  @JvmStatic
  fun decodeFile(filePath: String): String? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(filePath, bounds)
    var sample = 1
    // If the bounds pass fails, the dimensions are not positive, so the floor of 1 keeps the
    // sample at 1.
    val maxDim = maxOf(bounds.outWidth, bounds.outHeight, 1)
    // Halves until the long side is at most 1920, e.g. 4000 → 2000 (sample 2) → 1000 (sample 4).
    while (maxDim / sample > 1920) sample *= 2
    val opts = BitmapFactory.Options().apply {
      inSampleSize = sample
      inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    val bitmap = BitmapFactory.decodeFile(filePath, opts) ?: return null
    return try {
      decodeBitmap(bitmap)
    } finally {
      // This bitmap was created here, so it is recycled even when decoding throws.
      if (!bitmap.isRecycled) bitmap.recycle()
    }
  }

  @JvmStatic
  fun firstNonEmptyText(results: List<BarcodeReader.Result>): String? =
    results.firstOrNull { it.error == null && !it.text.isNullOrBlank() }?.text
}

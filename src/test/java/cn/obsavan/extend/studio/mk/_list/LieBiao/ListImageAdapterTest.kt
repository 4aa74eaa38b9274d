package cn.obsavan.extend.studio.mk._list.LieBiao

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.CrashHandler
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.mbrowser.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.SingleRequest
import com.chad.library.adapter.base.BaseViewHolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListImageAdapterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val img = ImageView(context).apply { id = R.id.img }
    private val row = FrameLayout(context).apply { addView(img, 100, 100) }

    private fun request() = img.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString()

    /** A PNG of the given size, in a file of its own. */
    private fun png(width: Int, height: Int): File {
        val file = File.createTempFile("img", ".png", context.cacheDir)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Runs the main looper until Glide's background load has delivered (or 5 s pass). */
    private fun waitFor(done: () -> Boolean) {
        // A crash on the main looper then fails the test instead of entering App's crash guard's loop
        CrashHandler.crashHandling.set(true)
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** With only a width set, an extension's res:// image is still loaded, from its file. */
    @Test
    fun widthOnlyLoadsTheLocalImage() {
        val adapter = ListImageAdapter(0, ArrayList()).apply { appId = 7; imageWidth = 100 }
        RecyclerView(context).adapter = adapter
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", "res://a.png") }))
        assertTrue(request(), request().contains("model=file://") && request().contains("/res/a.png"))
    }

    /** In auto height, a local image wider than the column is loaded again at the column's size from its own file. */
    @Test
    fun autoHeightReloadsALocalImageFromItsFile() {
        val adapter = ListImageAdapter(0, ArrayList()).apply { autoHeight = true; maxWidth = 50 }
        RecyclerView(context).adapter = adapter
        val item = QmDataItem(EON().apply { put("img", "file://" + png(100, 40).path) })
        adapter.fillViews(BaseViewHolder(row), item)
        waitFor { item.itemHeight != 0 }
        assertTrue(request(), request().contains("model=file://"))
    }

    /** A base64 image is shown: its load completes instead of failing. */
    @Test
    fun base64ImageLoads() {
        val adapter = ListImageAdapter(0, ArrayList())
        RecyclerView(context).adapter = adapter
        val value = "data:image/png;base64," + Base64.encodeToString(png(100, 40).readBytes(), Base64.NO_WRAP)
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", value) }))
        val request = img.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        waitFor { !request.isRunning }
        assertTrue(request.toString(), request.isComplete)
    }

    /** With no headers set, each network image is requested with its own server as Host, not the first image's. */
    @Test
    fun eachImageCarriesItsOwnHost() {
        val adapter = ListImageAdapter(0, ArrayList())
        RecyclerView(context).adapter = adapter
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", "http://127.0.0.1:9/a.png") }))
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", "http://localhost:9/b.png") }))
        val request = img.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        val url = SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(request) as GlideUrl
        assertEquals("localhost", url.headers["Host"])
    }

    /** An auto-height image that arrives after its view was rebound to another item leaves that item's height and image. */
    @Test
    fun lateImageLeavesTheReboundView() {
        val adapter = ListImageAdapter(0, ArrayList()).apply { autoHeight = true; maxWidth = 50 }
        RecyclerView(context).adapter = adapter
        CrashHandler.crashHandling.set(true)
        Glide.with(context)
        shadowOf(Looper.getMainLooper()).idle()
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", "file://" + png(100, 40).path) }))
        // Glide has decoded the first image once its result waits on the main looper
        val end = System.currentTimeMillis() + 5_000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        val second = "file://" + png(100, 14).path
        adapter.fillViews(BaseViewHolder(row), QmDataItem(EON().apply { put("img", second) }).apply { itemHeight = 7 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, img.layoutParams.height)
        assertTrue(request(), request().contains(second))
    }
}

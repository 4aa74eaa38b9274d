package cn.obsavan.ativitity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.camera.camera2.Camera2Config
import androidx.camera.lifecycle.ProcessCameraProvider
import app.action.DispatchRunnable
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.blankj.utilcode.util.AppUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.shadows.ShadowToast
import java.io.File
import org.junit.After

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    @After
    fun waitForBackground() = idleBackground()

    companion object {
        // a packaged app gets CameraX's default config from the merged manifest; it is set once a process
        val cameraConfig by lazy { ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig()) }
    }

    private fun launchMain(): ActivityController<MainActivity> {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /** Opens the scanner over the main page, taps its gallery button and hands it [image] as the picked file. */
    private fun pickFromGallery(main: MainActivity, image: Bitmap, name: String): ScanActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        cameraConfig
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        idle()
        scan.findViewById<View>(R.id.btnLocalPic).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // AppData's folders are set by the main page's start
        val png = File(AppData.cacheDir, name)
        png.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        return scan
    }

    /**
     * The scanner's gallery button opens the image picker; a picked image is copied, decoded off the
     * UI thread, and one without a code tells the user so and leaves the scanner open.
     */
    @Test
    fun galleryImageWithoutACodeIsReported() {
        val main = launchMain().get()
        val blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val scan = pickFromGallery(main, blank, "blank.png")
        assertEquals("未扫描到内容", ShadowToast.getTextOfLatestToast())
        assertFalse(scan.isFinishing)
    }

    /** A picked image that holds a QR code is decoded, and its text is the scanner's result. */
    @Test
    fun galleryQrCodeIsDecodedAndReturned() {
        val main = launchMain().get()
        val matrix = QRCodeWriter().encode("http://127.0.0.1:9/qr", BarcodeFormat.QR_CODE, 200, 200)
        val qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 200) for (y in 0 until 200) setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        val scan = pickFromGallery(main, qr, "qr.png")
        assertTrue(scan.isFinishing)
        assertEquals("http://127.0.0.1:9/qr", shadowOf(scan).resultIntent.getStringExtra("result"))
    }

    /**
     * A decoded text goes back from the scanner to the main page (result 11, as the home page's
     * scan button asks for it), which searches text that is no address with the engine.
     */
    @Test
    fun decodedTextIsHandedBackAndSearched() {
        val main = launchMain().get()
        AppData.setSearchEngineUrl("http://127.0.0.1:9/s?wd=#KEY#")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        cameraConfig
        main.startActivityForResult(Intent(main, ScanActivity::class.java), 11)
        val request = shadowOf(main).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(ScanActivity::class.java, request.intent).setup().get()
        idle()

        // what the decoder posts with the text it read
        DispatchRunnable("猫", scan.scanView, 12).run()
        idle()
        assertTrue(scan.isFinishing)
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()
        assertEquals("http://127.0.0.1:9/s?wd=猫", main.mainFragment?.currentPage?.PAGE_URL)
    }

    /** A scanned dotted number that is no valid IPv4 address (an octet above 255) is searched, not opened. */
    @Test
    fun invalidAddressFromTheScannerIsSearched() {
        val main = launchMain().get()
        AppData.setSearchEngineUrl("http://127.0.0.1:9/s?wd=#KEY#")
        val request = Intent(main, ScanActivity::class.java)
        main.startActivityForResult(request, 11)
        shadowOf(main).receiveResult(request, 11, Intent().putExtra("result", "300.1.1.1"))
        idle()
        assertEquals("http://127.0.0.1:9/s?wd=300.1.1.1", main.mainFragment?.currentPage?.PAGE_URL)
    }

    /** The camera preview fills the scanner's screen, under its 返回 and 相册 buttons. */
    @Test
    fun previewFillsTheScreen() {
        launchMain()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        cameraConfig
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().visible().get()
        idle()
        val preview = scan.findViewById<View>(R.id.previewView)
        assertEquals(scan.window.decorView.height, preview.height)
    }
}

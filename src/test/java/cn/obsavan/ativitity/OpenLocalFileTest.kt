/*
 * Drives MainActivity with ACTION_VIEW intents that carry FileProvider content URIs for files
 * written under filesDir, the way another app hands over a local file. In the zip case the test
 * taps the extract button in the dialog that follows. It then checks that each entry is published
 * to the MediaStore downloads under its bare file name, and that a completion dialog appears. In
 * the apk case the test confirms the install and reads the installer intent's content back,
 * proving the same bytes travel. A last case checks that an empty .mqz file leaves the activity
 * running.
 */
package cn.obsavan.ativitity

import android.app.AlertDialog
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After

/** Local files sent to the app in a VIEW intent: a zip is extracted to the downloads, an .apk.1 goes to the installer. */
@RunWith(RobolectricTestRunner::class)
class OpenLocalFileTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun zipIsExtractedAndApkGoesToTheInstaller() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        // The device's type table (empty under the test runtime)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        val activity = controller.get()
        // Each file reaches the already running activity through a new intent, and the idle that
        // follows lets the resulting dialog be built.
        fun view(f: File) = controller.newIntent(Intent(Intent.ACTION_VIEW,
            FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", f))).also { idle() }

        val zip = File(activity.filesDir, "in/pack.zip").apply { parentFile!!.mkdirs() }
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("doc/readme.txt")); it.write("hi".toByteArray()) }
        view(zip)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick() // 解压
        // Extraction runs off the main thread, so several idle rounds let it finish and post its
        // result dialog before the checks.
        repeat(4) { idle() }
        val published = shadowOf(activity.contentResolver).insertStatements
            .filter { it.uri == MediaStore.Downloads.EXTERNAL_CONTENT_URI }.map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }
        // The entry sat under doc/ inside the zip, yet only readme.txt is published, so the
        // folders inside the zip are not part of the display name.
        assertEquals(listOf("readme.txt"), published)
        val done = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog)
        assertTrue(done.message.toString(), done.message.startsWith("已解压到"))

        // The trailing .1 does not stop the file being offered for install; the in/ folder already
        // exists from the zip step.
        val apk = File(activity.filesDir, "in/app.apk.1").apply { writeText("apk") }
        view(apk)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() // 安装
        repeat(3) { idle() }
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("apk", activity.contentResolver.openInputStream(install.data!!)!!.reader().readText())
    }

    @Test
    fun emptyMqzFileDoesNotCrash() {
        quietStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        val activity = controller.get()
        // The file has zero bytes, and the test only asks that opening it does not finish the
        // activity.
        val empty = File(activity.filesDir, "in/empty.mqz").apply { parentFile!!.mkdirs(); writeText("") }
        controller.newIntent(Intent(Intent.ACTION_VIEW,
            FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", empty))).also { idle() }
        assertTrue(!activity.isFinishing)
    }
}

package cn.obsavan.ativitity

import android.content.Intent
import android.os.Looper
import app.action2.UrlRouter
import app.settings.PrefStore
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The visual layout editor opens on the layout code handed over as a cached text (as the layout
 * field of a Jian card starts it) and, when left, returns the layout it shows under
 * resultTmpSign with result code 12.
 */
@RunWith(RobolectricTestRunner::class)
class QrEvLayoutActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun opensOnTheGivenLayoutAndReturnsIt() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        // cacheText writes under AppData.tmpDir, which no main page has set up here: a temp folder, not the checkout
        AppData.tmpDir = tmp.root.path + "/"
        val code = "线性面板.宽度(-1).高度(-1)\n>按钮.文本(\"好\")"
        val intent = Intent(RuntimeEnvironment.getApplication(), QrEvLayoutActivity::class.java)
            .putExtra("qfilePath", "view/a.jian").putExtra("qid", -1).putExtra("path", "")
            .putExtra("codeTmpSign", UrlRouter.cacheText(code))
        val activity = Robolectric.buildActivity(QrEvLayoutActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.root.layoutData.endsWith("\n>按钮.文本(\"好\")"))

        activity.finish()
        assertEquals(12, shadowOf(activity).resultCode)
        val back = UrlRouter.resolveTempText(shadowOf(activity).resultIntent.getStringExtra("resultTmpSign")!!)
        assertEquals(activity.root.layoutData, back)
    }

    @Test
    fun restoresTheSavedPanelPosition() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        AppData.tmpDir = tmp.root.path + "/"
        // Where dragging the panel last left it (EvrDragTouchListener saves it so).
        PrefStore("config_extend").apply { putInt(40, "evr_x"); putInt(60, "evr_y") }
        val intent = Intent(RuntimeEnvironment.getApplication(), QrEvLayoutActivity::class.java)
            .putExtra("qfilePath", "view/a.jian").putExtra("qid", -1).putExtra("path", "")
            .putExtra("codeTmpSign", UrlRouter.cacheText("线性面板.宽度(-1).高度(-1)"))
        val activity = Robolectric.buildActivity(QrEvLayoutActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(40f, activity.root.attrView.x)
        assertEquals(60f, activity.root.attrView.y)
    }
}

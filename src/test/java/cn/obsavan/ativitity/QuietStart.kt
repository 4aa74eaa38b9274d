package cn.obsavan.ativitity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What a test sets before it starts MainActivity: App's crash guard marked as running (Robolectric drives the
 * main looper), no first-start dialogs, the update check and the home page on this machine, and no first-run
 * install (it resets the home page and the engines).
 */
fun quietStart() {
    CrashHandler.crashHandling.set(true)
    SetupPrefs.putSetupBoolean("firstOpen", false)
    SetupPrefs.putSetupBoolean("securetips", false)
    SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
    SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben")
    AppSettings.homeUrl = "http://127.0.0.1:9/"
}

/** A second of the main looper's clock, in steps that give the app's background threads time to post back. */
fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

/** The first view of the given class in this view's tree. */
fun <T> View.find(c: Class<T>): T? {
    if (c.isInstance(this)) return c.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(c)?.let { return it }
    return null
}

/** The first TextView in this view's tree whose text is [t]. */
fun View.byText(t: String): View? {
    if (this is TextView && text.toString() == t) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).byText(t)?.let { return it }
    return null
}

/** Every view in [v]'s tree, [v] first. */
fun allViews(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

package cn.obsavan.ativitity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import org.robolectric.Shadows.shadowOf
import thread.ThreadPoolEasy
import java.time.Duration
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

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

/**
 * For a test's end: waits (at most 20 s) until the app's thread pools (App.runOnNormalThread, runOnListThread,
 * runOnSecondaryThread) have run every task given them and no coroutine worker runs, idling the main looper meanwhile,
 * so what that work posts back (App.withActivity, App.toast, ThreadUtils.runOnUiThread) runs in this test, not in the
 * next test's set-up. MainActivity's start alone leaves one: the update check, 3 s on.
 */
fun idleBackground() {
    val field = ThreadPoolEasy::class.java.getDeclaredField("pool").apply { isAccessible = true }
    val pools = App.instance.run { listOf(nEasyThread, nEasyThreadList, nEasyThread2) }.map { field.get(it) as ExecutorService }
    // A single-thread pool is idle once a task queued now has run; a fixed pool once no thread works and none waits.
    fun busy(p: ExecutorService) = if (p is ThreadPoolExecutor) p.activeCount > 0 || p.queue.isNotEmpty()
        else runCatching { p.submit {}.get(100, TimeUnit.MILLISECONDS) }.isFailure
    // An idle coroutine worker is parked in its scheduler.
    fun working() = Thread.getAllStackTraces().any { (t, st) -> t.name.startsWith("DefaultDispatcher-worker") &&
        st.none { it.className.endsWith("CoroutineScheduler\$Worker") && it.methodName.contains("park", true) } }
    val end = System.currentTimeMillis() + 20_000
    var quiet = 0
    while (quiet < 3) {
        check(System.currentTimeMillis() < end) { "the app's background work still runs after 20 s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
        quiet = if (pools.any { busy(it) } || working()) 0 else quiet + 1
    }
    shadowOf(Looper.getMainLooper()).idle()
}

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

/** An HTTP server on 127.0.0.1 (a free port) serving stubs/store's files, as the README's store route does. */
fun serveStore(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { ex ->
        val f = File("stubs/store" + ex.requestURI.path)
        if (f.isFile) ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else f.length()) else ex.sendResponseHeaders(404, -1)
        if (f.isFile && ex.requestMethod != "HEAD") ex.responseBody.write(f.readBytes())
        ex.close()
    }
    start()
}

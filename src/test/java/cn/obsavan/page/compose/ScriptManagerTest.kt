package cn.obsavan.page.compose

import cn.obsavan.ativitity.quietStart
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.page.extend.ScriptEditPage
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.火狐运行时
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.WebExtension
import org.mozilla.geckoview.WebExtensionController
import com.sun.net.httpserver.HttpServer
import org.litepal.LitePal
import java.net.InetSocketAddress
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.script.WebYyScriptApi
import cn.obsavan.page.web.webview.MWebKt
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.allViews

/** The user-script manager (dia:script): a page menu command's row, and the GM runtime that wrapped scripts call. */
@RunWith(RobolectricTestRunner::class)
class ScriptManagerTest {
    @After
    fun waitForBackground() = idleBackground()

    private lateinit var activity: MainActivity

    /** Task by task: an open DropdownMenu polls its place on screen every frame, so idleFor never drains the looper. */
    private fun idle() = repeat(10) { repeat(30) { shadowOf(Looper.getMainLooper()).runOneTask() }; Thread.sleep(30) }

    /** Every window's views, the newest window first (menus and dialogs over the page). */
    @Suppress("UNCHECKED_CAST")
    private fun views(): List<View> {
        val c = Class.forName("android.view.WindowManagerGlobal")
        val roots = c.getMethod("getWindowViews").invoke(c.getMethod("getInstance").invoke(null)) as List<View>
        return roots.reversed().flatMap { allViews(it) }
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun texts() = views().filterIsInstance<RootForTest>().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The list that replaced the spinner waits for a draw to be laid out; Robolectric draws nothing. */
    private fun relayout() { views().filterIsInstance<RootForTest>().forEach { it.measureAndLayoutForTest() }; idle() }

    /** Clicks the [index]th clickable Compose item showing [text], as a finger would. */
    private fun tap(text: String, index: Int = 0) {
        val node = views().filterIsInstance<RootForTest>().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
            .filter { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }[index]
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the shown view (a dialog's button) labelled [text]. */
    private fun press(text: String) { views().first { it is TextView && it.isShown && it.text.toString() == text }.performClick(); idle() }

    private fun editor() = views().filterIsInstance<ScriptEditPage>().first { it.isShown }

    private fun userJs(name: String) = "// ==UserScript==\n// @name $name\n// @match http://127.0.0.1*\n// ==/UserScript==\nvar a=1;\n"

    /** Saves the editor's script and returns it as the store holds it. */
    private fun saveInEditor(name: String): WebScriptSql {
        var page: ScriptEditPage? = null
        repeat(30) { if (page == null) { idle(); page = views().filterIsInstance<ScriptEditPage>().firstOrNull { it.isShown } } }
        assertEquals(name, page!!.edName.text.toString())
        page!!.findViewById<View>(R.id.btn1).performClick(); idle()
        return LitePal.where("name = ?", name).findFirst(WebScriptSql::class.java)!!
    }

    private fun start() {
        quietStart()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun script(name: String, grants: String = ""): WebScriptSql {
        val sql = WebScriptSql().apply { this.name = name; match = "http://127.0.0.1*"; runat = "document-start"; yyapi = grants; save() }
        File(sql.filePath).apply { parentFile!!.mkdirs(); writeText("// ==UserScript==\n// @name $name\n// ==/UserScript==\nvar a=1;\n") }
        WebScriptCache.syncWebScript(sql.id)
        return sql
    }

    private fun openPage(): MWebKt {
        UrlRouter.openLink("http://127.0.0.1:9/p.html", "", false, false, false, false, 0); idle()
        return (activity.mainFragment!!.currentPage as WebPage).mWeb as MWebKt
    }

    @Test
    fun createScriptOpensAnEmptyEditor() {
        start()
        UrlRouter.openInApp("dia:script"); idle()
        tap("···"); tap("创建脚本")
        assertEquals(null, editor().sql)
        assertEquals("", editor().edName.text.toString())
    }

    /** 从网络安装 reads the .user.js at the typed address into the editor; saving installs it. */
    @Test
    fun installFromNetworkSavesTheScript() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/a.user.js") { ex -> val b = userJs("网络脚本").toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
            start()
        }
        try {
            start()
            UrlRouter.openInApp("dia:script"); idle()
            tap("···"); tap("从网络安装")
            (views().first { it.id == R.id.td0 && it.isShown } as EditText).setText("http://127.0.0.1:${server.address.port}/a.user.js")
            press("确定")
            val sql = saveInEditor("网络脚本")
            assertEquals("http://127.0.0.1*", sql.match)
            assertTrue(File(sql.filePath).readText().contains("var a=1;"))
        } finally {
            server.stop(0)
        }
    }

    /** 安装本地脚本 asks for a file; the picked .user.js opens in the editor and saving installs it. */
    @Test
    fun installLocalFileSavesTheScript() {
        val file = File.createTempFile("local", ".user.js").apply { writeText(userJs("本地脚本")); deleteOnExit() }
        start()
        UrlRouter.openInApp("dia:script"); idle()
        tap("···"); tap("安装本地脚本")
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))); idle()
        assertTrue(File(saveInEditor("本地脚本").filePath).readText().contains("var a=1;"))
    }

    /** A script row's menu: 编辑 opens the script in the editor, 分享 sends its .user.js, 删除 removes row and file. */
    @Test
    fun rowMenuEditsSharesAndDeletesTheScript() {
        start()
        val sql = script("行脚本")
        UrlRouter.openInApp("dia:script"); idle()
        tap("···", 1); tap("编辑")
        assertEquals(sql.id, editor().sql!!.id)
        assertEquals("行脚本", editor().edName.text.toString())

        UrlRouter.openInApp("dia:script"); idle()
        tap("···", 1); tap("分享")
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith(".user.js"))

        tap("···", 1); tap("删除"); press("确定")
        assertEquals(null, LitePal.find(WebScriptSql::class.java, sql.id))
        assertTrue(!File(sql.filePath).exists())
    }

    /** An installed add-on's row menu offers 扩展设置 and 卸载; 卸载, confirmed, uninstalls it and its row goes. */
    @Test
    fun extensionRowMenuUninstallsTheAddon() {
        start()
        内核配置.火狐已安装 = true
        火狐扩展管理.从地址安装("http://127.0.0.1:9/a.xpi") { _, _ -> }; idle()
        tap("安装"); tap("完成")
        UrlRouter.openInApp("dia:script"); idle()
        tap("扩展"); relayout(); tap("···", 1)
        assertTrue(texts().containsAll(listOf("a.xpi", "扩展设置", "卸载")))
        tap("卸载"); press("卸载")
        assertTrue(texts().contains("还没有火狐扩展") && "a.xpi" !in texts())
    }

    /** An installed add-on that asks for more permissions gets them only once the user confirms; the sheet then closes. */
    @Test
    fun optionalPermissionsWaitForTheUser() {
        start()
        内核配置.火狐已安装 = true
        火狐扩展管理.从地址安装("http://127.0.0.1:9/a.xpi") { _, _ -> }; idle()
        tap("安装"); tap("完成")
        val controller = 火狐运行时.取得(activity)!!.webExtensionController
        val prompts = WebExtensionController::class.java.getDeclaredField("promptDelegate")
            .apply { isAccessible = true }.get(controller) as WebExtensionController.PromptDelegate
        var ext: WebExtension? = null
        controller.list().accept { ext = it!!.first { e -> !e.isBuiltIn } }
        var answer: AllowOrDeny? = null
        prompts.onOptionalPrompt(ext!!, arrayOf("tabs"), arrayOf(), arrayOf())!!.accept { answer = it }
        idle()
        assertEquals(null, answer)
        tap("安装")
        assertEquals(AllowOrDeny.ALLOW, answer)
        assertTrue("a.xpi" !in texts())
    }

    /** A command the page's script registered (through the bridge) shows under its script and runs on the current page. */
    @Test
    fun menuCommandRunsOnTheCurrentPage() {
        start()
        val sql = script("菜单脚本")
        val web = openPage()
        (shadowOf(web as WebView).getJavascriptInterface("a${web.pageSign}") as WebYyScriptApi).registerMenuCommand("a${sql.id}", 3, "切换主题")
        UrlRouter.openInApp("dia:script"); idle()
        tap("切换主题")
        assertEquals("window.mbrowser_yy_menu.a${sql.id}[3]()", shadowOf(web as WebView).lastEvaluatedJavascript)
    }

    /** Each script's page commands show under that script, even where one command's number is another script's id. */
    @Test
    @Config(qualifiers = "h1200dp") // all four rows in view
    fun menuCommandsShowUnderTheirOwnScript() {
        start()
        val first = script("脚本一")
        val second = script("脚本二")
        val web = openPage()
        val api = shadowOf(web as WebView).getJavascriptInterface("a${web.pageSign}") as WebYyScriptApi
        api.registerMenuCommand("a${first.id}", second.id.toInt(), "一的命令")
        api.registerMenuCommand("a${second.id}", 1, "二的命令")
        UrlRouter.openInApp("dia:script"); relayout()
        val shown = texts()
        assertTrue(shown.indexOf("二的命令") > shown.indexOf("脚本二"))
    }

    /** The wrapped script calls only members the injected runtime defines, and the runtime calls only the page bridge's methods. */
    @Test
    fun wrappedScriptsCallOnlyTheRuntimeAndTheBridge() {
        start()
        script("GM脚本", "GM_xmlhttpRequest\nGM_registerMenuCommand")
        val web = openPage()
        shadowOf(web as WebView).webViewClient.onPageStarted(web, "http://127.0.0.1:9/p.html", null)
        val runtime = shadowOf(web as WebView).lastEvaluatedJavascript
        assertEquals(WebUtils.createStartScript(web.pageSign), runtime)
        assertTrue(runtime.contains("window[\"a${web.pageSign}\"]"))
        var wrapped: String? = null
        repeat(20) { if (wrapped == null) { idle(); wrapped = shadowOf(web as WebView).lastEvaluatedJavascript.takeIf { it.contains("var a=1;") } } }

        val defined = Regex("""(?m)^(\w+)\(""").findAll(runtime).map { it.groupValues[1] }.toSet()
        val used = Regex("""window\["mborwser_tm2"\]\.(\w+)""").findAll(wrapped!!).map { it.groupValues[1] }.toSet()
        assertEquals(setOf("xmlhttpRequest", "registerMenuCommand"), used)
        assertTrue(defined.containsAll(used))
        val bridge = WebYyScriptApi::class.java.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.map { it.name }.toSet()
        val called = Regex("""\bb\.(\w+)\(""").findAll(runtime).map { it.groupValues[1] }.toSet()
        assertTrue(called - bridge == emptySet<String>())
        assertTrue(shadowOf(web as WebView).getJavascriptInterface("a${web.pageSign}") is WebYyScriptApi)
    }
}

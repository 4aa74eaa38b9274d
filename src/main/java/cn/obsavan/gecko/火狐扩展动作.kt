/*
 * A single ActionDelegate shared by every non-built-in extension, holding the state that ties
 * extension actions, popups and tabs to the app's Gecko pages. Action updates are stored in
 * per-extension default maps or per-session maps. 打开Popup resolves one of those actions, stores
 * the popup session in pendingPopupSession and clicks the action, so the open or toggle popup
 * callback can hand that session to Gecko. Registered sessions, the weakly held active tab and the
 * locked parent session decide which session extension calls treat as the parent. Binding methods
 * attach this object and the tab delegates to each extension and registered session.
 */
package cn.obsavan.gecko

import android.os.Handler
import android.os.Looper
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.page.web.gecko.火狐桥接
import org.json.JSONObject
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.WebExtension
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.ZipFile

/**
 * 火狐扩展的动作宿主。
 *
 * 职责：
 *  - [onBrowserAction] / [onPageAction]：按扩展记录默认 Action 以及各会话（标签页）的 Action。
 *  - [onTogglePopup] / [onOpenPopup]：把预登记的弹窗会话交给扩展。
 *  - 管理已登记的浏览会话、活动标签与锁定的父网页，并为扩展绑定动作与标签委托。
 *
 * 单例 object，作为 WebExtension.ActionDelegate 注册到每个非内置扩展上。
 */
object 火狐扩展动作 : WebExtension.ActionDelegate {

    private const val LOG_TAG = "火狐扩展动作"

    /** browser_action 的默认 Action（不区分会话）。 */
    private val defaultAction = ConcurrentHashMap<String, WebExtension.Action>()

    /** page_action 的默认 Action（不区分会话）。 */
    private val defaultPageAction = ConcurrentHashMap<String, WebExtension.Action>()

    /** 按会话（标签页）记录的 Action，优先于全局默认。 */
    private val sessionActions =
        ConcurrentHashMap<GeckoSession, ConcurrentHashMap<String, WebExtension.Action>>()

    /** 已登记、可供扩展操作的网络浏览会话。 */
    internal val browsingSessions: ConcurrentHashMap.KeySetView<GeckoSession, Boolean> =
        ConcurrentHashMap.newKeySet()

    /** 扩展新建标签页时创建、尚未交给页面接管的会话。 */
    internal val pendingAttachSession = AtomicReference<GeckoSession?>(null)

    /** 当前设为活动标签的会话。 */
    @Volatile
    private var activeSession: WeakReference<GeckoSession>? = null

    /** 弹窗请求发生时锁定的父网页会话；为空时按当前页、活动标签等继续回退。 */
    @Volatile
    internal var lockedParentSession: GeckoSession? = null

    /** 弹窗会话交给扩展后，在主线程触发的通知。 */
    var 弹出已交接: ((String, String) -> Unit)? = null

    /** 下一次扩展弹窗应使用的 GeckoSession；由 [打开Popup] / [准备弹出] 预设。 */
    @Volatile
    private var pendingPopupSession: GeckoSession? = null

    override fun onBrowserAction(
        extension: WebExtension,
        session: GeckoSession?,
        action: WebExtension.Action,
    ) {
        // A null session means the action applies to all tabs, so it becomes the extension's
        // default instead of a per-tab entry.
        if (session == null) {
            defaultAction[extension.id] = action
            return
        }
        // The inner map is created on first use. onPageAction writes into the same per-session
        // map, so for one session and extension the later of the two calls wins.
        sessionActions.getOrPut(session) { ConcurrentHashMap() }[extension.id] = action
    }

    override fun onPageAction(
        extension: WebExtension,
        session: GeckoSession?,
        action: WebExtension.Action,
    ) {
        if (session == null) {
            defaultPageAction[extension.id] = action
            return
        }
        sessionActions.getOrPut(session) { ConcurrentHashMap() }[extension.id] = action
    }

    /** 预登记下一次扩展弹窗的目标会话。 */
    fun 准备弹出(popupSession: GeckoSession?) {
        // Overwrites any registration not yet taken; passing null cancels the pending popup.
        pendingPopupSession = popupSession
    }

    override fun onOpenPopup(
        extension: WebExtension, action: WebExtension.Action): GeckoResult<GeckoSession>? =
        handOverPopupSession(extension.id, "open")

    override fun onTogglePopup(
        extension: WebExtension, action: WebExtension.Action): GeckoResult<GeckoSession>? =
        handOverPopupSession(extension.id, "toggle")

    /**
     * 将预登记的弹窗会话交给扩展，并在主线程通知 [弹出已交接]。
     */
    private fun handOverPopupSession(extensionId: String, source: String): GeckoResult<GeckoSession>? {
        // With nothing registered, both open and toggle return null. Clearing right after the read
        // means each registration is handed to one callback only.
        val session = pendingPopupSession ?: return null
        pendingPopupSession = null
        // The notification runs later on the main thread, not inside the Gecko callback.
        mainHandler.post {
            弹出已交接?.invoke(extensionId, source)
        }
        return GeckoResult.fromValue(session)
    }

    /** 锁定当前网页会话作为扩展弹窗的父页，并设为活动标签。 */
    fun 锁定当前父页() {
        // With no current page session, the lock becomes null instead of keeping an older parent.
        val parent = 当前页()?.取会话()
        lockedParentSession = parent
        if (parent != null) {
            browsingSessions.add(parent)
            设为活动标签(parent, true)
        }
    }

    /** 清除锁定的父网页。 */
    fun 解除父页锁定() {
        lockedParentSession = null
    }

    /** 通过反射把会话标记为扩展弹窗会话；失败时忽略。 */
    fun 标记扩展弹窗会话(session: GeckoSession) {
        // Any failure, such as the method not existing on the settings class, is swallowed and
        // leaves the session unmarked.
        runCatching {
            val method = session.settings.javaClass.getDeclaredMethod(
                "setIsExtensionPopup",
                java.lang.Boolean.TYPE,
            )
            method.isAccessible = true
            method.invoke(session.settings, true)
        }
    }

    /** 设置活动标签页，同步给 WebExtensionController。 */
    fun 设为活动标签(session: GeckoSession, active: Boolean) {
        // If the runtime cannot be obtained, nothing changes, not even activeSession.
        val runtime = runCatching { 火狐运行时.取得(App.getContext()) }.getOrNull() ?: return
        if (active) {
            // The previous active tab is deactivated first, so only one session is reported
            // active; if the weak reference was already cleared, this step is skipped.
            activeSession?.get()?.takeIf { it !== session }?.let {
                runtime.webExtensionController.setTabActive(it, false)
            }
            activeSession = WeakReference(session)
            runtime.webExtensionController.setTabActive(session, true)
        } else {
            runtime.webExtensionController.setTabActive(session, false)
            // Deactivating a session that is not the recorded active one leaves the record
            // untouched.
            if (activeSession?.get() === session) activeSession = null
        }
    }

    /** 扩展 API 调用所对应的父浏览会话：锁定父页、当前页、首个未关闭页、活动标签、已登记会话依次回退。 */
    fun 取父浏览会话(): GeckoSession? =
        lockedParentSession
            ?: 当前页()?.取会话()
            ?: 火狐桥接.列举页()
                .firstOrNull { !it.已关闭 }?.取会话()
            ?: activeSession?.get()
            ?: browsingSessions.firstOrNull()

    /** 取会话对应的页面；找不到时回退到当前页或首个未关闭的页面。 */
    fun 取父页(session: GeckoSession?): GeckoWebKt? =
        session?.let { 火狐桥接.取(it) }
            ?: 当前页()
            ?: 火狐桥接.列举页()
                .firstOrNull { !it.已关闭 }

    /** 会话是锁定的父页，或有待弹出的会话时，应保留该浏览会话。 */
    fun 应保留浏览会话(session: GeckoSession?): Boolean {
        if (session == null) return false
        // While any popup is pending, every non-null session is kept, not only the one that asked
        // for it.
        return lockedParentSession === session || pendingPopupSession != null
    }

    /**
     * 解析扩展弹出页的 moz-extension: 地址，结果在主线程回调；无法解析时回调 null。
     */
    fun 解析Popup地址(extensionId: String, onResult: (String?) -> Unit) {
        val controller = runCatching {
            // The !! throws on a null runtime and runCatching catches it, so a failure and a null
            // runtime both end up as a null controller.
            火狐运行时.取得(App.getContext())!!.webExtensionController
        }.getOrNull()
        if (controller == null) {
            // This early null is delivered on the caller's thread; every other result is posted to
            // the main handler.
            onResult.invoke(null)
            return
        }
        controller.list()
            .accept({ extensions ->
                resolvePopupUrlFromList(extensionId, onResult, extensions)
            }, {
                mainHandler.post { onResult.invoke(null) }
            })
    }

    private fun resolvePopupUrlFromList(
        extensionId: String,
        onResult: (String?) -> Unit,
        extensions: List<WebExtension>?,
    ) {
        // 以 metaData.baseUrl 为根，拼接本地 xpi 中 manifest 声明的 popup 路径。
        val ext = extensions?.firstOrNull { it.id == extensionId }
        val baseUrl = ext?.metaData?.baseUrl?.trim().orEmpty()
        // Any I/O, zip or lookup error while reading the xpi makes the path null, and so the whole
        // result null.
        val path = runCatching {
            getPopupPathFromLocalXpi(extensionId)
        }.getOrNull()
        val fullUrl = if (baseUrl.isNotBlank() && !path.isNullOrBlank()) {
            baseUrl.trimEnd('/') + '/' + path.trimStart('/')
        } else {
            null
        }
        mainHandler.post {
            onResult.invoke(fullUrl)
        }
    }

    private fun getPopupPathFromLocalXpi(extensionId: String): String? {
        // profile 目录名不固定，遍历 mozilla 下所有子目录里的 extensions 目录。
        val mozillaDir = File(App.getContext().filesDir, "mozilla")
        if (!mozillaDir.isDirectory) return null
        val profileDirs = mozillaDir.listFiles()?.filter { it.isDirectory }.orEmpty()

        profileDirs.flatMap { dir ->
            File(dir, "extensions").listFiles()?.map { it.name }.orEmpty()
        }.take(30)

        // Lookup order is the raw id as the file name, then the URL-encoded id, then a loose scan.
        // For an id like name@host the encoded form is name%40host, and the scan also accepts any
        // xpi whose name starts with "name".
        val extensionFile = profileDirs
            .map { File(it, "extensions/$extensionId.xpi") }
            .firstOrNull { it.isFile }
            ?: profileDirs
                .map { File(it, "extensions/${URLEncoder.encode(extensionId, "UTF-8")}.xpi") }
                .firstOrNull { it.isFile }
            ?: run {
                // 兜底：列出所有 profile 下的 xpi，找文件名包含该 id 的候选。
                val xpiCandidates = profileDirs.flatMap { dir ->
                    File(dir, "extensions").listFiles().orEmpty().asList()
                }.filter {
                    it.isFile &&
                        it.name.endsWith(".xpi") &&
                        (it.name.contains(extensionId) ||
                            it.name.contains(extensionId.replace("@", "%40")) ||
                            extensionId.substringBefore('@').let { prefix -> prefix.isNotEmpty() && it.name.startsWith(prefix) })
                }
                // When several files match, the first in directory-listing order is used.
                xpiCandidates.firstOrNull()
            } ?: return null
        // use closes the zip on every path, including the early returns inside the lambda.
        return ZipFile(extensionFile).use { zip ->
            // manifest.json 不一定在根目录：优先精确 "manifest.json"，否则找以 "manifest.json" 结尾的条目。
            val manifestEntry = zip.getEntry("manifest.json")
                ?: zip.entries().toList().firstOrNull {
                    !it.isDirectory && it.name.replace('\\', '/').endsWith("manifest.json")
                }
                ?: return null
            val manifestText = zip.getInputStream(manifestEntry).bufferedReader().use { it.readText() }
            val popupPath = getPopupPathFromManifest(manifestText) ?: return null
            // 查找 popup 文件在 zip 内的条目（含带 "./" 前缀的写法）。
            val popupFileName = popupPath.substringBefore('?').substringBefore('#').trimStart('/')
            if (zip.getEntry(popupFileName) == null) {
                zip.getEntry("./$popupFileName")
            }
            // The manifest value is returned as written; its leading slash is trimmed only when it
            // is joined to baseUrl.
            popupPath
        }
    }

    private fun getPopupPathFromManifest(manifestJson: String?): String? {
        if (manifestJson.isNullOrBlank()) return null
        return runCatching {
            val root = JSONObject(manifestJson)
            // The Manifest V3 "action" key is checked before the V2 "browser_action" key;
            // page_action popups are not looked up.
            val action = root.optJSONObject("action") ?: root.optJSONObject("browser_action")
            // A missing or blank default_popup gives null, and malformed JSON is caught by
            // runCatching and also gives null.
            action?.optString("default_popup")?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    /** 当前页面是否为系统页：地址以 "m:" 开头，或当前页面既非网页也非 MsoPage。 */
    fun 当前是系统页(): Boolean {
        if (当前页地址().startsWith("m:")) return true
        val page = App.instance.webPage?.currentFragment?.getCurrentPage() ?: App.instance.webPage?.currentPage
        return when (page) {
            is WebPage, is MsoPage -> false
            // No page at all counts as not a system page.
            null -> false
            else -> true
        }
    }

    /** 当前页面是否有火狐引擎的会话。 */
    fun 有火狐父标签(): Boolean = 当前页()?.取会话() != null

    /** 是否需要提示用户切换到支持扩展的内核。 */
    fun 应提示扩展内核引导(): Boolean =
        !内核配置.使用火狐 && !当前是系统页() && !有火狐父标签()

    /** 获取当前显示的火狐网页；找不到时回退到注册表中第一个未关闭的页面。 */
    fun 当前页(): GeckoWebKt? {
        val page = App.instance.webPage?.currentFragment?.getCurrentPage() ?: App.instance.webPage?.currentPage
        fun gecko(p: Any?): GeckoWebKt? = when (p) {
            is WebPage -> p.mWeb as? GeckoWebKt
            is MsoPage -> p.当前Web() as? GeckoWebKt
            else -> null
        }
        gecko(page)?.let { return it }
        // The fragment's page can differ from the top-level current page, so the latter is tried
        // before falling back to the registry.
        gecko(App.instance.webPage?.currentPage)?.let { return it }
        return 火狐桥接.列举页()
            .firstOrNull { !it.已关闭 }
    }

    fun 当前页地址(): String {
        val page = App.instance.webPage?.currentFragment?.getCurrentPage() ?: App.instance.webPage?.currentPage
        // An empty string is returned when there is no page or no address, so 当前是系统页 falls through
        // to its page-type check.
        return page?.PAGE_URL ?: ""
    }

    /**
     * 打开扩展弹窗：先激活父会话，再预登记弹窗会话并触发扩展的 Action。
     */
    fun 打开Popup(extensionId: String, popupSession: GeckoSession, 指定父会话: GeckoSession? = null): Boolean {
        // An explicit parent bypasses the fallback chain of 取父浏览会话.
        val parent = 指定父会话 ?: 取父浏览会话()
        if (parent != null) {
            设为活动标签(parent, true)
        }
        // With no stored action, false is returned and pendingPopupSession stays unchanged,
        // although the parent may already have been activated.
        val action = resolveAction(extensionId, parent) ?: return false
        // The session is set before click, so an open or toggle callback fired by the click finds
        // it.
        pendingPopupSession = popupSession
        return runCatching {
            action.click()
            true
        }.getOrElse {
            // If click throws, the registration is withdrawn so that a later, unrelated popup
            // callback does not receive this session.
            pendingPopupSession = null
            false
        }
    }

    /** 解析用于弹窗触发的 Action：会话 Action 优先（以默认 Action 补全），否则用 browser/page 默认 Action。 */
    private fun resolveAction(extensionId: String, session: GeckoSession?): WebExtension.Action? {
        val sessionAction = session?.let { sessionActions[it]?.get(extensionId) }
        // For the same extension, the browser_action default is preferred over the page_action
        // default.
        val fallback = defaultAction[extensionId] ?: defaultPageAction[extensionId]
        return when {
            sessionAction != null && fallback != null ->
                runCatching { sessionAction.withDefault(fallback) }.getOrDefault(sessionAction)
            sessionAction != null -> sessionAction
            else -> fallback
        }
    }

    /** 注销浏览会话：移除登记与会话 Action，清除活动/锁定状态并通知引擎失活。 */
    fun 注销浏览会话(session: GeckoSession) {
        // Every reference this object keeps to the session is dropped, so a closed tab is no
        // longer chosen by 取父浏览会话 or resolveAction.
        browsingSessions.remove(session)
        sessionActions.remove(session)
        if (activeSession?.get() === session) {
            activeSession = null
        }
        if (lockedParentSession === session) {
            lockedParentSession = null
        }
        runCatching {
            // Failures, including a null runtime through !!, are ignored.
            火狐运行时.取得(App.getContext())!!.webExtensionController.setTabActive(session, false)
        }
    }

    /** 取走待页面接管的扩展新标签会话。 */
    fun 消费待挂接会话(): GeckoSession? = pendingAttachSession.getAndSet(null)

    /** 登记一个可被扩展操作的网络浏览会话，并设为活动标签、刷新扩展绑定。 */
    fun 登记浏览会话(session: GeckoSession) {
        browsingSessions.add(session)
        设为活动标签(session, true)
        // Runs after registration, so each extension's binding pass over browsingSessions includes
        // this session.
        刷新绑定()
    }

    /** 登记会话并记为待页面接管的会话。 */
    fun 钉住待挂接会话(session: GeckoSession) {
        browsingSessions.add(session)
        pendingAttachSession.set(session)
    }

    /** 确保当前网页使用火狐引擎，并锁定、激活可用的父浏览会话。 */
    fun 确保父页就绪(): GeckoSession? {
        // Failures while switching engines are ignored, and the lookup below runs either way.
        runCatching {
            val pages = buildList {
                add(App.instance.webPage?.currentFragment?.getCurrentPage())
                add(App.instance.webPage?.currentPage)
            }
            pages.filterIsInstance<WebPage>().forEach { it.确保火狐引擎() }
        }
        val page = 当前页() ?: 火狐桥接.列举页()
            .firstOrNull { !it.已关闭 }
        // Unlike 取父浏览会话, the lock is the last resort here, so a found page session replaces any
        // earlier lock.
        val parent = page?.取会话()
            ?: activeSession?.get()
            ?: browsingSessions.firstOrNull()
            ?: lockedParentSession
        if (parent != null) {
            browsingSessions.add(parent)
            lockedParentSession = parent
            设为活动标签(parent, true)
            刷新绑定()
        }
        return parent
    }

    /** 为会话绑定扩展的动作委托与会话级标签委托（内置扩展跳过）。 */
    fun 绑定会话扩展(session: GeckoSession, extension: WebExtension) {
        // Built-in extensions receive neither delegate here.
        if (extension.isBuiltIn) return
        val controller = session.webExtensionController
        controller.setActionDelegate(extension, this)
        controller.setTabDelegate(extension, TabCloseDelegate())
    }

    /** 为扩展授予用户脚本权限、绑定委托，并绑定到所有已登记的会话（内置扩展跳过）。 */
    fun 绑定扩展(extension: WebExtension) {
        if (extension.isBuiltIn) return
        grantUserScriptsPermission(extension)
        extension.setActionDelegate(this)
        extension.setTabDelegate(TabEventDelegate())
        // Binds only the sessions registered at this moment; later ones are covered when 登记浏览会话
        // calls 刷新绑定 again.
        for (session in browsingSessions) 绑定会话扩展(session, extension)
    }

    /** 重新为所有已安装的扩展绑定委托。 */
    fun 刷新绑定() {
        val ctrl = runCatching { 火狐运行时.取得(App.getContext())!!.webExtensionController }.getOrNull() ?: return
        // Binding happens in the list result callback after this returns; listing failures are
        // ignored.
        ctrl.list().accept({ extensions -> extensions?.forEach { 绑定扩展(it) } }, { })
    }

    /** 扩展声明了可选权限 userScripts 但尚未授予时，主动授予。 */
    private fun grantUserScriptsPermission(extension: WebExtension) {
        val meta = extension.metaData
        val optional = meta.optionalPermissions ?: emptyArray()
        val granted = meta.grantedOptionalPermissions ?: emptyArray()
        // Skips extensions that do not offer userScripts as optional, or that already have it
        // granted.
        if ("userScripts" !in optional || "userScripts" in granted) return
        火狐扩展管理.确保安装确认可用("userScripts")
        val ctrl = runCatching { 火狐运行时.取得(App.getContext())!!.webExtensionController }.getOrNull() ?: return
        // The outcome of the request is ignored either way, and delegate binding does not wait for
        // it.
        ctrl.addOptionalPermissions(extension.id, arrayOf("userScripts"), emptyArray(), emptyArray())
            .accept({ }, { })
    }

    /** 主线程 Handler。 */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** 地址（去掉 # 与 ? 部分）是否为 .user.js / .user.css 用户脚本。 */
    internal fun isUserScriptUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val clean = url.substringBefore('#').substringBefore('?').lowercase()
        return clean.endsWith(".user.js") || clean.endsWith(".user.css")
    }
}

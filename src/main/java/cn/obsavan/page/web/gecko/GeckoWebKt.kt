/*
 * Hosts one GeckoSession inside a GeckoView and implements WebKt on top of it, so the rest of the
 * browser can drive Gecko like a WebView page. Construction opens the session on the shared
 * runtime, registers it with 火狐桥接 and 火狐合成锁, and installs progress, navigation, content and prompt
 * delegates that feed webData and nEventListener. Calls from the page reach the app in two ways:
 * as extension messages bound per session in 重绑桥消息, or as text prompts prefixed "__mx__:". Long
 * element text arrives in numbered pieces that 收元素片 reassembles. Attaching the session to the view
 * goes through 挂上合成器 and 卸下合成器, requested via 火狐合成锁 on attach, resume and pause, and destroy tears
 * everything down once.
 */
package cn.obsavan.page.web.gecko

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ActionMode
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.settings.AppSettings
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.gecko.火狐合成锁
import cn.obsavan.gecko.火狐错误页
import cn.obsavan.gecko.火狐运行时
import cn.obsavan.page.compose.PromptDismissListener
import cn.obsavan.page.web.WebLoadData
import cn.obsavan.page.web.WebUtils
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.page.web.cf.OnElementToolsListener
import cn.obsavan.page.web.script.WebYyScriptApi
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import cn.wellalix.page.web.ButtonClickHandler
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings
import org.mozilla.geckoview.GeckoView
import org.mozilla.geckoview.WebExtension
import org.mozilla.geckoview.WebRequestError
import org.mozilla.geckoview.WebResponse

/**
 * 火狐内核网页：GeckoView 承载一个 GeckoSession，页面与应用之间经桥扩展（[火狐桥接]）通信。
 */
@SuppressLint("ViewConstructor")
open class GeckoWebKt(context: Context, listener: WebEvent, pageSign: String) : FrameLayout(context), WebKt {
    override var enableElementTools = false
    override var pageSign: String = pageSign
    override var ctx: Context = context
    override var nLckUrl: String? = null
    override var nLckSrc: String? = null
    override var nLckTitle: String? = null
    override var getHtmlListener: ((String) -> Unit)? = null
    override var nEventListener: WebEvent? = listener
    override var elementToolsListener: OnElementToolsListener? = null
    override var nDownX: Float = 0f
    override var nDownY: Float = 0f
    override var config: WebConfigItem = WebConfigItem()
    override var webData: WebLoadData = WebLoadData()
    override var isUserTouching: Boolean = false
    override var nSelectTextAction: ActionMode? = null

    /**
     * Private mode is read from AppSettings.noRecordMode only when the session is built, so a
     * later change to that setting does not affect this page.
     */
    private val geckoView = GeckoView(context)
    private val session = GeckoSession(
        GeckoSessionSettings.Builder()
            .usePrivateMode(AppSettings.noRecordMode)
            .userAgentMode(GeckoSessionSettings.USER_AGENT_MODE_MOBILE)
            .build()
    )

    /** 页面经桥调用的接口对象 */
    val mx桥: WebMx = WebMx(this)
    val yy桥: WebYyScriptApi = WebYyScriptApi(this)

    /**
     * Set once by destroy. Afterwards 挂上合成器 and evaluateJavascript do nothing and further destroy
     * calls return at once.
     */
    var 已关闭 = false
        private set
    /**
     * True while the session is attached to geckoView through 挂上合成器; 仍占用Display reports it.
     */
    private var 已挂合成器 = false
    /**
     * Both flags mirror the last NavigationDelegate callbacks instead of querying the session.
     */
    private var 可后退 = false
    private var 可前进 = false
    /**
     * Title from the last onTitleChange; getTitle prefers it over webData.title.
     */
    private var 标题: String? = null

    // 分片拉取的元素文本
    private var 元素片: Array<String?> = arrayOf()
    /**
     * Type of the fetch in progress; 收元素片 drops pieces carrying any other type.
     */
    private var 元素类型 = 0

    /**
     * Delegates are installed before session.open. The session is registered with 火狐桥接 before the
     * extension-ready callback binds its message channel through onWebExtension.
     */
    init {
        webData.mWebMx = mx桥
        addView(geckoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        绑定委托()
        // If 火狐运行时.取得 returns null the session is never opened, but the page is still registered
        // with the bridge and the lock.
        火狐运行时.取得(context)?.let { session.open(it) }
        火狐桥接.登记(session, this)
        火狐合成锁.登记(this)
        火狐桥接.当扩展就绪 { onWebExtension(this, it) }
        ininOnTouchListener(this)
    }

    fun 取会话(): GeckoSession = session

    fun 仍占用Display(): Boolean = 已挂合成器

    fun 挂上合成器(reason: String) {
        if (已关闭) return
        // Calls setSession only when the view does not already hold this session.
        if (geckoView.session !== session) geckoView.setSession(session)
        session.setActive(true)
        已挂合成器 = true
    }

    fun 卸下合成器(reason: String, 保持活动: Boolean = false) {
        // Releases the view only if this session is the one attached. With 保持活动 true the session
        // stays active after leaving the view; destroy uses the default false.
        if (geckoView.session === session) geckoView.releaseSession()
        if (!保持活动) session.setActive(false)
        已挂合成器 = false
    }

    // 为本页会话绑定桥扩展的消息通道
    fun 重绑桥消息(ext: WebExtension) {
        // Bridge-extension messages for this session go to 火狐桥接.处理扩展消息; returning null gives the
        // sender no reply value.
        session.webExtensionController.setMessageDelegate(ext, object : WebExtension.MessageDelegate {
            override fun onMessage(nativeApp: String, message: Any, sender: WebExtension.MessageSender): GeckoResult<Any>? {
                火狐桥接.处理扩展消息(this@GeckoWebKt, message)
                return null
            }
        }, "browser")
    }

    /**
     * Starts a fetch of len pieces and discards any earlier fetch that was still incomplete.
     */
    fun 开始拉元素(type: Int, len: Int) {
        元素类型 = type
        元素片 = arrayOfNulls(len)
    }

    /**
     * Pieces may come in any order: with len 3, pieces 2, 0 and 1 fill the array, and only when no
     * null remains is the text joined in index order and passed to getHtmlListener. The array is
     * then reset to empty, so late or duplicate pieces fail the index check. Pieces of another
     * type are dropped in the same way.
     */
    fun 收元素片(i: Int, type: Int, p: String) {
        if (type != 元素类型 || i !in 元素片.indices) return
        元素片[i] = p
        if (元素片.any { it == null }) return
        val text = 元素片.joinToString("")
        元素片 = arrayOf()
        getHtmlListener?.invoke(text)
    }

    private fun 绑定委托() {
        session.progressDelegate = object : GeckoSession.ProgressDelegate {
            override fun onPageStart(session: GeckoSession, url: String) {
                webData.更新地址(url, true)
                onLoadStart()
                // Every page start reinjects the bridge script for this pageSign after updating
                // the address and load state.
                evaluateJavascript(火狐桥接.页面脚本(pageSign))
            }

            override fun onProgressChange(session: GeckoSession, progress: Int) {
                onProgress(this@GeckoWebKt, progress)
            }

            override fun onPageStop(session: GeckoSession, success: Boolean) {
                // A stop without success does not call onProgressComplete.
                if (success) onProgressComplete()
            }
        }
        session.navigationDelegate = object : GeckoSession.NavigationDelegate {
            override fun onLocationChange(session: GeckoSession, url: String) {
                webData.更新地址(url, false)
            }

            override fun onCanGoBack(session: GeckoSession, canGoBack: Boolean) {
                可后退 = canGoBack
            }

            override fun onCanGoForward(session: GeckoSession, canGoForward: Boolean) {
                可前进 = canGoForward
            }

            override fun onLoadRequest(session: GeckoSession, request: GeckoSession.NavigationDelegate.LoadRequest): GeckoResult<AllowOrDeny>? {
                // New-window requests never open a window. Unless onNewUrl takes the URL, it loads
                // in this same page, and the original request is denied either way.
                if (request.target == GeckoSession.NavigationDelegate.TARGET_WINDOW_NEW) {
                    if (!onNewUrl(request.uri, request)) loadUrl(request.uri)
                    return GeckoResult.deny()
                }
                // For same-window loads, onNewUrl returning true means the URL was handled
                // elsewhere, so Gecko's own load is denied.
                return if (onNewUrl(request.uri, request)) GeckoResult.deny() else GeckoResult.allow()
            }

            // 加载失败时显示火狐错误页
            override fun onLoadError(session: GeckoSession, uri: String?, error: WebRequestError): GeckoResult<String>? =
                GeckoResult.fromValue(火狐错误页.地址(uri, error))
        }
        session.contentDelegate = object : GeckoSession.ContentDelegate {
            override fun onTitleChange(session: GeckoSession, title: String) {
                标题 = title
                webData.title = title
                // Listeners receive the new title together with the current webData.url.
                nEventListener?.onReceivedTitle(title, webData.url)
            }

            override fun onCloseRequest(session: GeckoSession) {
                // A page asking to close kills this whole page.
                onKill()
            }

            // 内核不显示的响应即下载：与系统内核的下载监听一样交给下载窗口
            override fun onExternalResponse(session: GeckoSession, response: WebResponse) {
                if (webData.webex) return
                // Header names are matched case-insensitively and the first matching entry wins.
                val header = { n: String -> response.headers.entries.firstOrNull { it.key.equals(n, true) }?.value }
                val eon = EON()
                eon.put("User-Agent", NetRequestUtils.resolveUserAgent(getUa()))
                eon.put("Referer", getUrl())
                // A missing or non-numeric Content-Length is passed as 0; Referer is the page's
                // current URL.
                WebUtils.download(null, response.uri, getUa(), header("Content-Disposition"), header("Content-Type"),
                    header("Content-Length")?.toLongOrNull() ?: 0, eon)
            }
        }
        session.promptDelegate = object : GeckoSession.PromptDelegate {
            // 页面桥的同步调用经 prompt 传入
            override fun onTextPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.TextPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
                val msg = prompt.message ?: ""
                // The prefix is 7 characters long, so substring(7) hands the rest to 火狐桥接.分发. Its
                // return value answers the prompt at once, without a dialog.
                if (msg.startsWith("__mx__:")) {
                    return GeckoResult.fromValue(prompt.confirm(火狐桥接.分发(this@GeckoWebKt, msg.substring(7))))
                }
                val result = GeckoResult<GeckoSession.PromptDelegate.PromptResponse>()
                // Any other text prompt stays pending until the dialog completes the returned
                // result.
                App.withActivity { showTextPrompt(prompt, result, this) }
                return result
            }

            override fun onButtonPrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.ButtonPrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
                val result = GeckoResult<GeckoSession.PromptDelegate.PromptResponse>()
                App.withActivity { `GeckoWebKt$bindDelegates$4`.showButtonPrompt(prompt, result, this) }
                return result
            }

            override fun onFilePrompt(session: GeckoSession, prompt: GeckoSession.PromptDelegate.FilePrompt): GeckoResult<GeckoSession.PromptDelegate.PromptResponse> {
                val result = GeckoResult<GeckoSession.PromptDelegate.PromptResponse>()
                App.withActivity { `GeckoWebKt$bindDelegates$4`.pickFiles(result, prompt, this) }
                return result
            }
        }
    }

    private fun showTextPrompt(
        prompt: GeckoSession.PromptDelegate.TextPrompt,
        result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
        activity: AppCompatActivity,
    ) {
        val edit = android.widget.EditText(activity)
        edit.setText(prompt.defaultValue ?: "")
        // handled tells OK apart from other closes. OK completes the result with the entered text
        // and any other close completes it with prompt.dismiss(), so it is completed once.
        val handled = Ref.BooleanRef()
        AlertDialog.Builder(activity)
            .setTitle(prompt.title ?: prompt.message)
            .setMessage(prompt.message)
            .setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                handled.element = true
                `GeckoWebKt$bindDelegates$4`.confirmTextPrompt(this, edit.text.toString(), result, prompt)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!handled.element) result.complete(prompt.dismiss()) }
            .show()
    }

    // ---------------- WebKt ----------------

    override fun getUrl(): String = webData.url
    override fun getTitle(): String? = 标题 ?: webData.title
    /**
     * Empty when no user-agent override has been set.
     */
    override fun getUa(): String = session.settings.userAgentOverride ?: ""

    override fun setUa(t: String) {
        session.settings.userAgentOverride = t
        // Reloads so the new user agent applies to the current page.
        reload()
    }

    override fun setNoPicMode(b: Boolean) {
        // Stores the flag in config and reloads the page.
        config.enableNoPic = b
        reload()
    }

    override fun loadUrl(url: String) {
        // javascript: URLs run in the current page without changing webData.url or calling
        // onStart.
        if (url.startsWith("javascript:")) {
            session.loadUri(url)
            return
        }
        // The address returned by upUrl is both stored and loaded, so webData.url matches what
        // Gecko loads.
        webData.url = upUrl(url)
        onStart()
        session.loadUri(webData.url)
    }

    override fun loadUrl(url: String, referer: String, post: String?) {
        loadUrl(url)
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        loadDataWithBaseURL(null, data, mimeType, encoding, null)
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        webData.url = baseUrl ?: ""
        onStart()
        // The content is percent-encoded into a data: URI, defaulting to text/html and UTF-8.
        // webData.url holds baseUrl, or an empty string, not the data URI.
        session.loadUri("data:${mimeType ?: "text/html"};charset=${encoding ?: "UTF-8"}," + Uri.encode(data))
    }

    override fun evaluateJavascript(script: String) {
        // Scripts run by loading a javascript: URI and are dropped once the page is killed or
        // destroyed.
        if (webData.isKill() || 已关闭) return
        session.loadUri("javascript:$script")
    }

    override fun reload() {
        onStart()
        session.reload()
    }

    /**
     * Gesture navigation also needs config.enableTouchBack, whereas canHistoryBack reports the raw
     * history flag.
     */
    override fun canGoBack(): Boolean = config.enableTouchBack && 可后退
    override fun canGoForward(): Boolean = config.enableTouchBack && 可前进
    override fun canHistoryBack(): Boolean = 可后退
    override fun goBack() = session.goBack()
    override fun goForward() = session.goForward()

    override fun onPause() {
        webData.onPause()
        // Pause and resume release and request the compositor through 火狐合成锁 instead of attaching
        // or detaching directly.
        火狐合成锁.释放(this, "pause")
    }

    override fun onResume() {
        webData.onResume()
        火狐合成锁.申请(this, "resume")
    }

    override fun findAllAsync(find: String) {
        // JSONObject.quote wraps the search text in double quotes and escapes it, so any input
        // forms a valid JS string literal.
        evaluateJavascript("window.find(${org.json.JSONObject.quote(find)})")
    }

    override fun findNext(forward: Boolean) {
        // Searches again for the current selection. window.find's third argument means backwards,
        // so forward true passes false.
        evaluateJavascript("window.find(window.getSelection().toString(),false,${!forward})")
    }

    override fun onKill() {
        super.onKill()
        destroy()
    }

    override fun destroy() {
        // The first call marks the page killed, unregisters it from the lock and the bridge,
        // detaches and closes the session, and removes the view from its parent.
        if (已关闭) return
        已关闭 = true
        webData.state = PageState.kill
        火狐合成锁.注销(this)
        火狐桥接.移除(session)
        卸下合成器("destroy")
        session.close()
        (parent as? android.view.ViewGroup)?.removeView(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach to a window requests the compositor again.
        火狐合成锁.申请(this, "attach")
    }

    /**
     * Static entry points that take the page explicitly; those declared to return Any return Unit.
     */
    companion object {
        @JvmStatic
        fun onWebExtension(kt: GeckoWebKt, ext: WebExtension): Any {
            kt.重绑桥消息(ext)
            return Unit
        }

        @JvmStatic
        fun onProgress(kt: GeckoWebKt, progress: Int): Any {
            // Progress is stored in webData before the listener is notified, so the listener sees
            // the new value there.
            kt.webData.progress = progress
            kt.nEventListener?.onProgressChanged(kt, progress)
            return Unit
        }

        @JvmStatic
        fun updateProgress(kt: GeckoWebKt, progress: Int, activity: AppCompatActivity): Any = onProgress(kt, progress)

        @JvmStatic
        fun onToggle(kt: GeckoWebKt, open: Boolean): Any = WebKt.onToggle(kt, open)

        @JvmStatic
        fun onStringResult(kt: GeckoWebKt, s: String): Any = WebKt.onStringResult(kt, s)

        @JvmStatic
        fun loadGeckoPage(kt: GeckoWebKt, url: String, referer: String): Any {
            kt.loadUrl(url, referer, null)
            return Unit
        }

        // 挂上后再显示
        @JvmStatic
        fun runDeferred(kt: GeckoWebKt) {
            // The session is attached later through the lock rather than immediately.
            火狐合成锁.申请(kt, "deferred")
        }

        @JvmStatic
        fun update(kt: GeckoWebKt) {
            // postInvalidate can be called from any thread.
            kt.postInvalidate()
        }

        @JvmStatic
        fun onRefResult(kt: GeckoWebKt, ref: Ref.ObjectRef<*>): Any {
            // A null element is ignored; otherwise its toString goes to getHtmlListener.
            ref.element?.let { kt.getHtmlListener?.invoke(it.toString()) }
            return Unit
        }

        @JvmStatic
        fun handleStrings(kt: GeckoWebKt, url: String, referer: String) {
            kt.loadUrl(url, referer, null)
        }
    }
}

/** 火狐网页的对话框回调（按钮、文本、文件选择）。 */
object `GeckoWebKt$bindDelegates$4` {

    @JvmStatic
    fun showButtonPrompt(
        prompt: GeckoSession.PromptDelegate.ButtonPrompt,
        result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
        activity: AppCompatActivity,
    ): Any {
        // handled lets a dismiss handler tell whether a button already completed the result.
        val handled = Ref.BooleanRef()
        AlertDialog.Builder(activity)
            .setTitle(prompt.title)
            .setMessage(prompt.message)
            .setPositiveButton(android.R.string.ok, ButtonClickHandler(handled, 1, result, prompt))
            .setNegativeButton(android.R.string.cancel, ButtonClickHandler(handled, 1, result, prompt))
            .setOnDismissListener(PromptDismissListener(handled, result, prompt, 1))
            .show()
        return Unit
    }

    @JvmStatic
    fun onButtonPromptClick(
        handled: Ref.BooleanRef,
        result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
        prompt: GeckoSession.PromptDelegate.ButtonPrompt,
        di: android.content.DialogInterface,
        which: Int,
    ) {
        handled.element = true
        // Any button other than BUTTON_POSITIVE counts as NEGATIVE.
        val type = if (which == android.content.DialogInterface.BUTTON_POSITIVE)
            GeckoSession.PromptDelegate.ButtonPrompt.Type.POSITIVE
        else GeckoSession.PromptDelegate.ButtonPrompt.Type.NEGATIVE
        // handled is set before completing and dismissing, so a dismiss handler checking it does
        // not complete the result a second time.
        result.complete(prompt.confirm(type))
        di.dismiss()
    }

    @JvmStatic
    fun dismissButtonPrompt(
        handled: Ref.BooleanRef,
        result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
        prompt: GeckoSession.PromptDelegate.ButtonPrompt,
        di: android.content.DialogInterface?,
    ) {
        // Only a close without a prior button click answers with prompt.dismiss().
        if (!handled.element) result.complete(prompt.dismiss())
    }

    @JvmStatic
    fun confirmTextPrompt(
        kt: GeckoWebKt,
        text: String,
        result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
        prompt: GeckoSession.PromptDelegate.TextPrompt,
    ): Any {
        result.complete(prompt.confirm(text))
        return Unit
    }

    // 文件选择：结果经 MainActivity 的 activityResultCallback 返回
    @JvmStatic
    fun pickFiles(
        result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
        prompt: GeckoSession.PromptDelegate.FilePrompt,
        activity: AppCompatActivity,
    ): Any {
        // Only MainActivity can deliver the picked files; with any other activity the prompt is
        // dismissed at once.
        val main = activity as? MainActivity
        if (main == null) {
            result.complete(prompt.dismiss())
            return Unit
        }
        // Replaces any previous activityResultCallback on MainActivity; the request code argument
        // is ignored.
        main.activityResultCallback = { _, resultCode, data ->
            val uris = ArrayList<Uri>()
            if (resultCode == Activity.RESULT_OK && data != null) {
                val clip = data.clipData
                // Multiple picks arrive in clipData and a single pick in data. The single URI is
                // added only if it is not already among the clip items, so no file is listed
                // twice.
                if (clip != null) for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                data.data?.let { if (it !in uris) uris.add(it) }
            }
            if (uris.isEmpty()) result.complete(prompt.dismiss())
            else result.complete(prompt.confirm(activity, uris.toTypedArray()))
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Only the first accepted MIME type filters the picker; with none, any type is allowed.
        intent.type = prompt.mimeTypes?.firstOrNull() ?: "*/*"
        if (prompt.type == GeckoSession.PromptDelegate.FilePrompt.Type.MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        activity.startActivityForResult(intent, 1)
        return Unit
    }
}

/** 火狐网页等待中的布尔结果（确认框等）。 */
object `GeckoWebKt$bindDelegates$5` {
    @JvmStatic
    fun completeResult(result: GeckoResult<Boolean>, value: Boolean): Any {
        result.complete(value)
        return Unit
    }
}

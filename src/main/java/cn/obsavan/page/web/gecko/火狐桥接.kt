/*
 * Connects pages shown in GeckoView to native code through a built-in web extension. 安装扩展 keeps,
 * replaces or installs that extension, and 确保内置安装 makes one background 后台补桥再装 pass before a final
 * retry. 标记就绪 publishes 桥扩展, runs the callbacks queued by 当扩展就绪 and rebinds every page in 会话表.
 * Page calls arrive either as prompt text (分发), which returns a {"v": ...} string, or as extension
 * messages (处理扩展消息), which return nothing. Both reach @JavascriptInterface methods on mx桥 or yy桥
 * by reflection. 会话表 and 等待扩展 are each guarded by their own lock.
 */
package cn.obsavan.page.web.gecko

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import cn.obsavan.apps.App
import cn.obsavan.gecko.浏览内核上下文
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.火狐运行时
import cn.obsavan.page.compose.火狐扩展安装弹窗
import cn.obsavan.page.web.WebLoadData
import java.util.WeakHashMap
import org.json.JSONArray
import org.json.JSONObject
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.WebExtension

/**
 * GeckoView 版桥接中枢。
 *
 * 内置扩展 [扩展Id] 由资产 gecko/bridge/manifest.json 声明，随浏览器内置安装。
 *
 * 资产基础地址：`resource://android/assets/gecko/bridge/`（对应 assets/gecko/bridge/）。
 */
object 火狐桥接 {

  /** 内置扩展 id。 */
  const val 扩展Id = "bridge@mbrowser.local"

  /** 消息前缀（页面脚本经 prompt 发送时使用）。 */
  const val 前缀 = "__mx__:"

  const val 原生名 = "browser"

  /** 内置扩展的资产地址。 */
  const val 扩展地址 = "resource://android/assets/gecko/bridge/"

  private const val 标签 = "GeckoBridge"

  /** 会话与页面的对应表。 */
  private val 会话表 = WeakHashMap<GeckoSession, GeckoWebKt>()

  /**
   * Volatile so that the lock-free check in 当扩展就绪 sees a value published by 标记就绪 on another
   * thread.
   */
  @Volatile
  var 桥扩展: WebExtension? = null
    private set

  /** 桥就绪前等待执行的回调。 */
  private val 等待扩展 = mutableListOf<(WebExtension) -> Unit>()

  /** 安装或复用内置桥扩展；已装版本不应保留时先卸载再重装。 */
  fun 安装扩展(runtime: GeckoRuntime) {
    // This is null when no context is available, the manifest can't be read, or its version is
    // blank, and 应保留已装桥 receives that null.
    val 资产版本 = 读资产桥版本()
    val controller = runtime.webExtensionController
    controller.list().accept(
      { 已装 ->
        val 旧版 = 已装?.firstOrNull { it.id == 扩展Id }
        // An installed copy without a metadata version is compared as an empty string.
        val 当前版本 = 旧版?.metaData?.version ?: ""
        val 内置 = 旧版?.isBuiltIn == true
        if (旧版 != null && 应保留已装桥(资产版本, 当前版本, 内置)) {
          // Passing false skips the addons.mozilla.org reload, because the extension was not
          // replaced.
          标记就绪(runtime, 旧版, false)
          return@accept
        }
        val 重装 = { 确保内置安装(runtime, false) }
        if (旧版 != null) {
          // Cleared before uninstalling, so 当扩展就绪 queues callbacks instead of handing out the
          // extension being removed.
          桥扩展 = null
          // The reinstall runs whether the uninstall succeeds or fails.
          controller.uninstall(旧版).accept(
            { 重装() },
            { 重装() }
          )
          return@accept
        }
        重装()
      },
      {
        // 查询扩展列表失败，兜底仍试内置注册。
        确保内置安装(runtime, false)
      }
    )
  }

  /** 安装成功：允许私密窗口 + 清等待队列 + 重绑页面通道。 */
  private fun 标记就绪(runtime: GeckoRuntime, ext: WebExtension, 刚更新: Boolean = true) {
    // A failure here is swallowed, so the bridge is still marked ready.
    runCatching {
      runtime.webExtensionController.setAllowedInPrivateBrowsing(ext, true)
    }
    // Set before the queue is drained. A callback added under the lock either sees this value or
    // is already in the snapshot, so none is lost.
    桥扩展 = ext
    // The snapshot is taken under the lock and the callbacks run outside it.
    val 待 = synchronized(等待扩展) {
      val list = 等待扩展.toList()
      等待扩展.clear()
      list
    }
    待.forEach { it(ext) }
    for (页 in 列举页()) {
      页.重绑桥消息(ext)
    }
    // The default true comes from 确保内置安装, so open addons.mozilla.org pages reload only after a
    // fresh install.
    if (刚更新) {
      for (页 in 列举页()) {
        if (页.getUrl().contains("addons.mozilla.org", ignoreCase = true)) {
          页.reload()
        }
      }
    }
  }

  /** 后台补写桥到 omni，完成后回主线程再尝试安装一次。 */
  private fun 后台补桥再装(runtime: GeckoRuntime) {
    Thread({
      // If neither context is available, the write is skipped but the retry below still runs.
      val ctx = runCatching { 浏览内核上下文() }.getOrNull()
        ?: runCatching { App.getContext() }.getOrNull()
      if (ctx != null) runCatching { 火狐运行时.补写桥到Omni(ctx) }
      Handler(Looper.getMainLooper()).post {
        // Passing true makes this the last attempt, so a second failure starts no further
        // background write.
        确保内置安装(runtime, true)
      }
    }, "gecko-bridge-omni").start()
  }

  /** 确保内置安装可用；失败且尚未补写时补写后重试。 */
  private fun 确保内置安装(runtime: GeckoRuntime, 已重试补写: Boolean) {
    runtime.webExtensionController.ensureBuiltIn(
      扩展地址,
      扩展Id
    ).accept(
      { 扩展 ->
        if (扩展 != null && 扩展.isBuiltIn) {
          // Only a non-null extension reported as built-in counts as ready. Anything else leads to
          // one background write and retry.
          标记就绪(runtime, 扩展)
        } else if (!已重试补写) {
          后台补桥再装(runtime)
        }
      },
      {
        if (!已重试补写) {
          后台补桥再装(runtime)
        }
      }
    )
  }

  /** 资产清单中的 version。 */
  private fun 读资产桥版本(): String? {
    val ctx = runCatching { 浏览内核上下文() }.getOrNull() ?: runCatching { App.getContext() }.getOrNull() ?: return null
    return runCatching {
      val text = ctx.assets.open("gecko/bridge/manifest.json").bufferedReader().use { r -> r.readText() }
      // A missing or blank version gives null.
      JSONObject(text).optString("version").takeUnless { it.isBlank() }
    }.getOrNull()
  }

  // ===== 页面通道 =====

  /** 页面经 prompt 发来的同步调用，返回 JSON 包装的结果。 */
  fun 分发(web: GeckoWebKt, 原文: String): String {
    // Malformed JSON, a reflection failure or an exception thrown by the target method produces
    // {"e": message}, or "error" when the message is null.
    return try {
      val json = JSONObject(原文)
      // An unknown or missing "t" yields {"v":null}.
      when (json.optString("t")) {
        "mx" -> 包装(调用(web.mx桥, json.optString("m"), json.optJSONArray("a") ?: JSONArray()))
        "yy" -> 包装(调用(web.yy桥, json.optString("m"), json.optJSONArray("a") ?: JSONArray()))
        "console" -> {
          val action = json.optJSONArray("a") ?: JSONArray()
          // Level defaults to 1 and text to "" when the array is short. The page script's console
          // hooks send [idx, text] with idx from 1 to 4.
          val level = action.optInt(0, 1)
          val text = action.optString(1, "")
          web.webData.addConsoleLogcat(WebLoadData.ConsoleMessage(level, text))
          包装(null)
        }
        else -> 包装(null)
      }
    } catch (e: Exception) {
      JSONObject().put("e", e.message ?: "error").toString()
    }
  }

  /** 扩展转发来的消息（JSONObject / Map / String）。 */
  fun 处理扩展消息(web: GeckoWebKt, message: Any?) {
    // Messages are normalised to a JSONObject. Unparsable strings and other types are dropped
    // silently.
    val json = when (message) {
      is JSONObject -> message
      is Map<*, *> -> JSONObject(message)
      is String -> try {
        JSONObject(message)
      } catch (_: Exception) {
        return
      }

      else -> return
    }
    when (json.optString("t")) {
      "amoInstall" -> {
        // Runs on App.runOnNormalThread, and this branch then falls through to the end like the
        // others.
        App.runOnNormalThread {
          火狐扩展管理.确保安装确认可用("amoInstall")
          火狐扩展安装弹窗.开始下载()
        }
      }

      "elemSlice" -> {
        // Missing numeric fields default to 0.
        web.收元素片(json.optInt("i", 0), json.optInt("type", 0), json.optString("p"))
        return
      }

      "elemMeta" -> {
        web.开始拉元素(json.optInt("type", 0), json.optInt("len", 0))
        return
      }

      "mx" -> {
        val m = json.optString("m")
        val a = json.optJSONArray("a") ?: JSONArray()
        // Unlike in 分发, the result of 调用 is discarded, so "mx" calls from the extension get no
        // reply.
        App.runOnNormalThread { 调用(web.mx桥, m, a) }
        return
      }

      "res" -> {
        val url = json.optString("url")
        if (url.isNotEmpty()) {
          val type = json.optString("type")
          // For example, type "script" sends Accept: application/javascript, while an empty type
          // sends no headers.
          val headers = if (type.isNotEmpty()) mapOf("Accept" to mimeGuess(type)) else null
          web.onLoadRes(url, headers)
        }
        return
      }

      "console" -> {
        val action = json.optJSONArray("a")
        // Accepts either the [level, text] array form or top-level "level"/"msg" fields.
        val level = action?.optInt(0, 1) ?: json.optInt("level", 1)
        val text = action?.optString(1, "") ?: json.optString("msg")
        web.webData.addConsoleLogcat(WebLoadData.ConsoleMessage(level, text))
        return
      }
    }
  }

  /** 按方法名与参数个数反射调用带 @JavascriptInterface 的方法；无完全匹配时取参数不多于实参的同名方法。 */
  private fun 调用(target: Any, name: String, args: JSONArray): Any? {
    if (name.isEmpty()) return null
    // Only public methods carrying @JavascriptInterface can be reached.
    val methods = target.javaClass.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }
    // With name "f" and 3 arguments, a 3-parameter f wins. Otherwise the first f with at most 3
    // parameters in reflection order is used and the extra arguments are ignored. If neither
    // exists, the call returns null.
    val method = methods
      .filter { it.name == name && it.parameterTypes.size == args.length() }
      .firstOrNull()
      ?: methods.firstOrNull { it.name == name && it.parameterTypes.size <= args.length() }
      ?: return null
    // Missing or JSON-null arguments become null, or 原始缺省 for primitive parameters, because invoke
    // rejects null for a primitive.
    val params = method.parameterTypes.mapIndexed { i, type ->
      if (i < args.length() && !args.isNull(i)) {
        转换(args.get(i), type)
      } else {
        if (type.isPrimitive) 原始缺省(type) else null
      }
    }
    return method.invoke(target, *params.toTypedArray())
  }

  /** 把 JSON 值转为目标参数类型。 */
  private fun 转换(v: Any, type: Class<*>): Any? {
    if (v == JSONObject.NULL) {
      return if (type.isPrimitive) 原始缺省(type) else null
    }
    return when (type) {
      String::class.java -> v.toString()
      // Strings are parsed, so "12" gives 12 and "abc" gives 0.
      Int::class.javaPrimitiveType, Int::class.java, Int::class.javaObjectType ->
        if (v is Number) v.toInt() else v.toString().toIntOrNull() ?: 0
      Long::class.javaPrimitiveType, Long::class.java, Long::class.javaObjectType ->
        if (v is Number) v.toLong() else v.toString().toLongOrNull() ?: 0L
      Boolean::class.javaPrimitiveType, Boolean::class.java, Boolean::class.javaObjectType ->
        when (v) {
          is Boolean -> v
          is Number -> v.toInt() != 0
          else -> v.toString().equals("true", ignoreCase = true)
        }
      Float::class.javaPrimitiveType, Float::class.java ->
        if (v is Number) v.toFloat() else v.toString().toFloatOrNull() ?: 0f
      Double::class.javaPrimitiveType, Double::class.java ->
        if (v is Number) v.toDouble() else v.toString().toDoubleOrNull() ?: 0.0
      else -> v
    }
  }

  /** 基本类型的缺省值。 */
  private fun 原始缺省(type: Class<*>): Any = when (type) {
    Boolean::class.javaPrimitiveType -> false
    Int::class.javaPrimitiveType, Short::class.javaPrimitiveType, Byte::class.javaPrimitiveType -> 0
    Long::class.javaPrimitiveType -> 0L
    Float::class.javaPrimitiveType -> 0f
    Double::class.javaPrimitiveType -> 0.0
    Char::class.javaPrimitiveType -> '\u0000'
    else -> 0
  }

  /** 把结果包装为 {"v": 值}。 */
  private fun 包装(value: Any?): String {
    val json = JSONObject()
    // JSONObject.NULL keeps the "v" key present, and the page script reads it back as null.
    json.put("v", value ?: JSONObject.NULL)
    return json.toString()
  }

  // ===== 查询 =====

  /** 桥就绪后立即执行（已就绪直执，否则入等待队列）。 */
  fun 当扩展就绪(l: (WebExtension) -> Unit) {
    // This fast path skips the lock. The check is repeated under the lock in case 标记就绪 ran in
    // between.
    桥扩展?.let { l(it); return }
    synchronized(等待扩展) {
      // A queued callback later runs on the thread that calls 标记就绪, not on the caller's thread.
      if (桥扩展 != null) l(桥扩展!!) else 等待扩展.add(l)
    }
  }

  /**
   * Values are copied under the lock so callers iterate without holding it. WeakHashMap drops an
   * entry once its session is otherwise unreachable.
   */
  fun 列举页(): List<GeckoWebKt> = synchronized(会话表) {
    会话表.values.filterNotNull().toList()
  }

  fun 取(session: GeckoSession?): GeckoWebKt? {
    // A null session yields null.
    if (session == null) return null
    return synchronized(会话表) { 会话表[session] }
  }

  fun 登记(session: GeckoSession, web: GeckoWebKt) {
    // Registering the same session again replaces its page.
    synchronized(会话表) { 会话表[session] = web }
  }

  fun 移除(session: GeckoSession) {
    synchronized(会话表) { 会话表.remove(session) }
  }

  /** 注入页面的桥脚本，暴露 mx / yy 接口并转发 console。 */
  fun 页面脚本(pageSign: String): String {
    // The __mx_bridge flag makes repeated injection a no-op, and pageSign is escaped for a
    // single-quoted literal. Calls other than yy whose names are not in __mxNeedRet go through
    // __mxPost when it exists and return undefined. All other calls block on prompt with the 前缀
    // text and take .v from the reply. The yy proxy is exposed as window['a' + pageSign].
    return """
if (!window.__mx_bridge) {
  window.__mx_bridge = true;
  window.__mx_pagesign = '${pageSign.replace("\\", "\\\\").replace("'", "\\'")}';
  try { window.external = window.external || {}; window.external.Tampermonkey = true; } catch (e) {}
  var __mxNeedRet = {getAdblockElement:1,getCopyContent:1,getweblog:1,getweblogs:1,bingTranslate:1,htmlCallback:1};
  function __mxCall(t, m, args) {
    if (t !== 'yy' && !__mxNeedRet[m] && typeof globalThis.__mxPost === 'function') {
      try { globalThis.__mxPost(t, m, args); return; } catch (e) {}
    }
    var raw = window.prompt('__mx__:' + JSON.stringify({t: t, m: m, a: args || []}), '');
    if (raw == null || raw === '') return undefined;
    try { return JSON.parse(raw).v; } catch (e) { return raw; }
  }
  function __mxApi(t) {
    return new Proxy({}, {
      get: function(_, name) {
        if (name === 'then' || name === 'toJSON') return undefined;
        return function() {
          return __mxCall(t, String(name), Array.prototype.slice.call(arguments));
        };
      }
    });
  }
  var __mx = __mxApi('mx');
  window.mbrowser = __mx;
  window.mx_browser_obj = __mx;
  window.webmx = __mx;
  window.via = __mx;
  try {
    globalThis.mbrowser = __mx;
    globalThis.webmx = __mx;
    globalThis.via = __mx;
  } catch (e) {}
  window['a' + window.__mx_pagesign] = __mxApi('yy');
  function __mxHookConsole(level, idx) {
    var orig = console[level];
    console[level] = function() {
      try { __mxCall('console', 'log', [idx, Array.prototype.slice.call(arguments).join(' ')]); } catch (e) {}
      if (orig) return orig.apply(console, arguments);
    };
  }
  try {
    __mxHookConsole('log', 1);
    __mxHookConsole('info', 1);
    __mxHookConsole('warn', 2);
    __mxHookConsole('error', 3);
    __mxHookConsole('debug', 4);
  } catch (e) {}
}
""".trimIndent()
  }

  /** 根据资源类型猜测 MIME。 */
  private fun mimeGuess(initiator: String): String = when (initiator) {
    "document", "subdocument", "navigation", "iframe" -> "text/html"
    "script" -> "application/javascript"
    "css", "link" -> "text/css"
    "img", "image" -> "image/*"
    "audio" -> "audio/*"
    "media", "video" -> "video/*"
    else -> "*/*"
  }

}

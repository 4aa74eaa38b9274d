/*
 * Installs, lists, enables, disables and uninstalls GeckoView web extensions, and loads their
 * icons and options-page addresses, reporting each outcome through a callback. Every public
 * operation first calls 取控制器, which yields null when the engine flag is off or the runtime cannot
 * be obtained, and then works on WebExtension objects cached in 扩展表 by id. Only installs,
 * enable/disable results and 列出 fill that cache, so id-based calls fail for ids not yet seen. File
 * installs prepare the package off the UI thread, then return to the UI thread and install from
 * the package's address. Silent installs also keep a counter and disable newly added extensions.
 */
package cn.obsavan.gecko

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.火狐扩展安装弹窗
import com.blankj.utilcode.util.ToastUtils
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.WebExtension
import org.mozilla.geckoview.WebExtensionController
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 火狐扩展管理器 —— 基于 GeckoView WebExtensionController。
 */
object 火狐扩展管理 {

    private const val 标签 = "火狐扩展管理"
    /**
     * Delivers GeckoResult outcomes to callers on the main looper.
     */
    private val 主线程 = Handler(Looper.getMainLooper())
    /**
     * An id missing here makes 启用, 禁用 and 卸载 report "扩展不可用", makes 取图标 return null, and makes
     * 打开选项页 return without calling back.
     */
    private val 扩展表 = mutableMapOf<String, WebExtension>()

    /**
     * Set only after the delegate is attached, so later installs skip the reflection; volatile so
     * a write from one thread is seen by others.
     */
    @Volatile
    private var 已设确认 = false

    /**
     * Returns null at the first failing step: engine flag off, no app context, injector not
     * available, or the runtime lookup throwing (including the !! on a null runtime).
     */
    private fun 取控制器(): WebExtensionController? {
        if (!内核配置.火狐已安装) return null
        val ctx = runCatching { App.getContext() }.getOrNull() ?: return null
        if (!runCatching { 火狐类注入器.确保可用(ctx) }.getOrDefault(false)) return null
        return runCatching { 火狐运行时.取得(ctx)!!.webExtensionController }.getOrNull()
    }

    /** 通过反射给控制器挂上安装确认的 PromptDelegate */
    private fun 确保安装确认(控制器: WebExtensionController) {
        // Loading the PromptDelegate class through the controller's loader throws if it is absent,
        // before the flag is set, so a failed attempt is retried on the next call.
        if (已设确认) return
        Class.forName("org.mozilla.geckoview.WebExtensionController\$PromptDelegate", false, 控制器.javaClass.classLoader)
        // The helper object is reached through its INSTANCE field and invoked reflectively;
        // exceptions propagate to the caller's runCatching.
        val 回调类 = Class.forName("cn.obsavan.gecko.火狐扩展安装确认", true, 火狐扩展管理::class.java.classLoader)
        val 实例 = 回调类.getField("INSTANCE").get(null)
        回调类.getMethod("挂到", WebExtensionController::class.java).invoke(实例, 控制器)
        已设确认 = true
    }

    /** 扩展动作绑定（反射调用） */
    private fun 反射绑定扩展动作(extension: WebExtension) {
        // Failures are swallowed, so binding never changes the install or list result.
        runCatching {
            val 绑定类 = Class.forName("cn.obsavan.gecko.火狐扩展动作", true, 火狐扩展管理::class.java.classLoader)
            val 实例 = 绑定类.getField("INSTANCE").get(null)
            绑定类.getMethod("绑定扩展", WebExtension::class.java).invoke(实例, extension)
        }
    }

    /** 从 .xpi 地址安装 */
    fun 从地址安装(xpiUrl: String, userInitiated: Boolean = false, cb: (Boolean, String?) -> Unit) {
        // Early failures call cb on the caller's thread; GeckoResult outcomes arrive through the
        // main handler.
        val 控制器 = 取控制器()
        if (控制器 == null) {
            cb(false, "请先安装火狐内核")
            return
        }
        // A failure to attach the confirmation delegate is ignored and installation still
        // proceeds.
        runCatching { 确保安装确认(控制器) }
        val 来源 = if (userInitiated) "install-from-file" else "manager"
        runCatching {
            控制器.install(xpiUrl, 来源)
                .accept(
                    { ext ->
                        if (ext != null) {
                            // A null extension is still reported as success, but nothing is
                            // cached.
                            扩展表[ext.id] = ext
                            反射绑定扩展动作(ext)
                        }
                        主线程.post { cb(true, null) }
                    },
                    { e -> 主线程.post { cb(false, 火狐扩展安装.格式化错误(e)) } }
                )
        }.onFailure { cb(false, it.message) }
    }

    /** 从本地文件安装（准备安装包→设侧载Prefs→安装），结果同步到安装弹窗 */
    fun 从文件安装(xpiFile: File, cb: (Boolean, String?) -> Unit) {
        // Wraps any exception from package preparation into a failed Result.
        fun 准备包(file: File): Result<File> =
            runCatching { 火狐扩展安装.准备安装包(file) }

        // Every exit of this method goes through mainCb, which closes the install dialog on the UI
        // thread before forwarding to cb.
        val mainCb: (Boolean, String?) -> Unit = { ok, msg ->
            App.runOnUi {
                if (ok) 火狐扩展安装弹窗.结束成功() else 火狐扩展安装弹窗.结束失败(msg)
                cb(ok, msg)
            }
        }

        if (!xpiFile.exists()) { mainCb(false, "文件不存在"); return }
        if (取控制器() == null) { mainCb(false, "请先安装火狐内核"); return }

        // 准备安装包放后台线程，完成后回主线程安装
        App.runOnNormalThread {
            // Package preparation runs on the background thread; only the install is done on the
            // UI thread.
            val 包 = 准备包(xpiFile)
            App.runOnUi {
                包.onSuccess { pkg ->
                    火狐运行时.确保侧载Prefs {
                        // Runs only once 确保侧载Prefs invokes its block; the address comes from the
                        // prepared package, not the original file.
                        从地址安装(
                            火狐扩展文件地址(pkg),
                            userInitiated = true,
                            cb = mainCb
                        )
                    }
                }
                    .onFailure { mainCb(false, it.message) }
            }
        }
    }

    /** 从本地文件安装并显示安装弹窗，成功后回调 */
    fun 从文件安装并提示(xpiFile: File, onSuccess: (() -> Unit)? = null) {
        // Checked before opening the dialog so that, without the engine, only a toast appears.
        if (!内核配置.火狐已安装) {
            ToastUtils.showShort(App.getString(R.string.请先安装火狐内核))
            return
        }
        // The dialog opened here is closed by mainCb inside 从文件安装, on success or failure.
        火狐扩展安装弹窗.开始读取()
        从文件安装(xpiFile) { ok, _ ->
            if (ok && onSuccess != null) onSuccess()
        }
    }

    /** 列出已安装的非内置扩展 */
    fun 列出(callback: (List<已装火狐扩展>) -> Unit) {
        // Calls back inline when already on the main looper, otherwise posts.
        val 提交 = { 返回: List<已装火狐扩展> ->
            if (Looper.myLooper() == Looper.getMainLooper()) callback(返回) else 主线程.post { callback(返回) }
        }
        val 传递: () -> Unit = {
            val 控制器 = 取控制器()
            if (控制器 == null) {
                提交(emptyList())
            } else {
                runCatching {
                    控制器.list().accept { list ->
                        val 列表 = list.orEmpty().filterNot { it.isBuiltIn }
                        // Refreshes the cache and action binding so id-based operations work after
                        // a listing.
                        for (e in 列表) { 扩展表[e.id] = e; 反射绑定扩展动作(e) }
                        提交(列表.map { e ->
                            val 权限 = e.metaData.requiredOrigins.orEmpty().toList() + e.metaData.grantedOptionalOrigins.orEmpty()
                            已装火狐扩展(
                                e.id,
                                e.metaData.name?.takeIf { it.isNotBlank() } ?: e.id,
                                e.metaData.enabled,
                                e.metaData.description?.let { if (it.isBlank()) e.metaData.fullDescription else it }.orEmpty(),
                                权限.filter { it.isNotBlank() }
                            )
                        })
                    }.exceptionally<Void> { _ ->
                        提交(emptyList())
                        // Reports an empty list, then ends the chain with a null-valued result.
                        GeckoResult.fromValue(null)
                    }
                }.onFailure { 提交(emptyList()) }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) 传递() else 主线程.post { 传递() }
    }

    /** 加载扩展图标（失败返回 null） */
    fun 取图标(extensionId: String, callback: (Bitmap?) -> Unit) {
        // Only cached extensions have icons available here.
        val 扩展 = 扩展表[extensionId]
        if (扩展 == null) { callback(null); return }
        runCatching {
            val 图标 = 扩展.metaData.icon
            // Requests a 96-pixel bitmap; failure delivers null.
            图标.getBitmap(96).accept(
                { bmp -> 主线程.post { callback(bmp) } },
                { _ -> 主线程.post { callback(null) } }
            )
        }.onFailure { callback(null) }
    }

    /** 解析扩展的选项页 URL（无则用扩展根地址） */
    fun 打开选项页(extensionId: String, callback: (String) -> Unit) {
        // An unknown id, or blank options and base URLs, returns without ever calling callback.
        val 扩展 = 扩展表[extensionId] ?: return
        val meta = 扩展.metaData
        val 选项 = meta.optionsPageUrl
        if (!选项.isNullOrBlank()) { callback(选项); return }
        val 表单 = meta.baseUrl
        if (表单.isNotBlank()) callback(表单)
    }

    fun 启用(extensionId: String, callback: (Boolean, String?) -> Unit) {
        改启用(extensionId, true, callback)
    }

    fun 禁用(extensionId: String, callback: (Boolean, String?) -> Unit) {
        改启用(extensionId, false, callback)
    }

    /**
     * Replaces the cached object with the one GeckoView returns, then rebinds actions.
     */
    private fun 改启用(extensionId: String, 启用: Boolean, callback: (Boolean, String?) -> Unit) {
        val 控制器 = 取控制器()
        val 扩展 = 扩展表[extensionId]
        if (控制器 == null || 扩展 == null) { callback(false, "扩展不可用"); return }
        runCatching {
            val 操作 = if (启用) 控制器.enable(扩展, WebExtensionController.EnableSource.USER) else 控制器.disable(扩展, WebExtensionController.EnableSource.USER)
            操作.accept(
                { ext ->
                    if (ext != null) {
                        扩展表[ext.id] = ext
                        反射绑定扩展动作(ext)
                    }
                    主线程.post { callback(true, null) }
                },
                { e -> 主线程.post { callback(false, e?.message) } }
            )
        }.onFailure { callback(false, it.message) }
    }

    /**
     * The cache entry is removed only when uninstall succeeds.
     */
    fun 卸载(extensionId: String, callback: (Boolean, String?) -> Unit) {
        val 控制器 = 取控制器()
        val 扩展 = 扩展表[extensionId]
        if (控制器 == null || 扩展 == null) { callback(false, "扩展不可用"); return }
        runCatching {
            控制器.uninstall(扩展).accept(
                { _ -> 扩展表.remove(extensionId); 主线程.post { callback(true, null) } },
                { e -> 主线程.post { callback(false, e?.message) } }
            )
        }.onFailure { callback(false, it.message) }
    }

    // ── 静默安装计数器 ──
    private val 静默安装计数 = AtomicInteger(0)

    /** 当前是否有静默安装正在进行（或处于批量静默模式） */
    fun 正在静默安装(): Boolean = 批量静默 || 静默安装计数.get() > 0

    /** 批量静默模式标志 */
    @Volatile private var 批量静默 = false

    /** 开关批量静默模式 */
    fun 设批量静默(开: Boolean) { 批量静默 = 开 }

    /**
     * 静默安装 .xpi —— 不显示进度弹窗，新安装（非更新）后自动禁用。
     */
    fun 静默从文件安装(xpiFile: File, isUpdate: Boolean, callback: (Boolean, String?) -> Unit) {
        // Delivers inline on the main looper, otherwise posts to it.
        val 交付: (Boolean, String?) -> Unit = { ok, msg ->
            if (Looper.myLooper() == Looper.getMainLooper()) callback(ok, msg) else 主线程.post { callback(ok, msg) }
        }
        fun 准备包(file: File): Result<File> = runCatching { 火狐扩展安装.准备安装包(file) }

        // These early failures return before the counter is incremented, so they leave it
        // unchanged.
        if (!xpiFile.exists()) { 交付(false, "文件不存在"); return }
        if (取控制器() == null) { 交付(false, "请先安装火狐内核"); return }

        // Both the install outcome and a package failure go through 完成, which decrements with a
        // floor of zero, e.g. two installs take the count 2→1→0.
        静默安装计数.incrementAndGet()
        val 完成: (Boolean, String?) -> Unit = { ok, msg ->
            // 不管成功失败都标记安装结束
            静默安装计数.updateAndGet { if (it > 0) it - 1 else 0 }
            交付(ok, msg)
        }

        App.runOnNormalThread {
            val 包 = 准备包(xpiFile)
            App.runOnUi {
                包.onSuccess { pkg ->
                    火狐运行时.确保侧载Prefs {
                        // Ids known before installing, used below to spot the newly added entry.
                        val 旧键 = 扩展表.keys.toSet()
                        从地址安装(火狐扩展文件地址(pkg), userInitiated = true) { ok, msg ->
                            if (ok && !isUpdate) {
                                // 新安装 → 自动禁用
                                val ext = 扩展表[从Xpi文件名取扩展Id(xpiFile.name)]
                                    ?: 扩展表.entries.firstOrNull { it.key !in 旧键 }?.value
                                // The new extension is found by the id taken from the file name,
                                // else by the first cache key absent from the snapshot; the
                                // disable outcome is ignored and success is reported either way.
                                if (ext != null) 禁用(ext.id) { _, _ -> 完成(true, msg) }
                                else 完成(true, msg)
                            } else 完成(ok, msg)
                        }
                    }
                }
                    .onFailure { 完成(false, it.message) }
            }
        }
    }

    /**
     * 确保安装确认 PromptDelegate 已挂到控制器上。
     * 控制器取不到则静默跳过。
     */
    fun 确保安装确认可用(@Suppress("UNUSED_PARAMETER") 来源: String = "external") {
        // Returns without action when no controller is available; attachment failures are
        // swallowed.
        val 控制器 = 取控制器() ?: return
        runCatching { 确保安装确认(控制器) }
    }
}

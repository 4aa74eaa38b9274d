/*
 * Creates and keeps one process-wide GeckoRuntime, and prepares an external omni.ja and the
 * sideload preferences it depends on. Callers reach the runtime through 取得, either directly or
 * through 界面就绪后预热. That method starts a background thread that patches installed XPIs and copies
 * or patches omni.ja under omni锁, and it schedules a main-thread idle task that is gated on
 * foreground state. Creation is bracketed by 火狐启动哨兵 start, fail and success marks, and 本会话跳过创建 is
 * checked before creating. Atomic flags shared across methods keep prewarm, idle scheduling and
 * pref application from being repeated, except where background and foreground transitions reset
 * them.
 */
package cn.obsavan.gecko

import android.content.ComponentCallbacks
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.system.Os
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.优化错误
import cn.obsavan.page.web.gecko.火狐桥接
import org.mozilla.geckoview.GeckoPreferenceController
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoRuntimeSettings
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object 火狐运行时 {

    private const val 标签 = "火狐运行时"

    /**
     * Folder inside the APK assets, opened through AssetManager. The next constant is the entry
     * prefix under which the same files are stored inside omni.ja.
     */
    private const val 桥资源目录 = "gecko/bridge"
    private const val 桥资源汇编路径 = "assets/gecko/bridge"

    /**
     * Read without the lock on the fast path of 取得 and inside the idle lambdas, and written only
     * under synchronized(this). It is reset to null whenever creation or the setup after it
     * throws.
     */
    @Volatile
    private var 实例: GeckoRuntime? = null

    private val 主线程 = Handler(Looper.getMainLooper())
    /**
     * Becomes true once pref application has finished or timed out; after that, pref requests only
     * post the callback.
     */
    private val 侧载已应用 = AtomicBoolean(false)
    /**
     * Makes 预热 start at most one gecko-prewarm thread per process; nothing clears it.
     */
    private val 已安排预热 = AtomicBoolean(false)
    /**
     * Set by 准备运行时资源 after both of its steps, whether or not they succeeded.
     */
    private val omni已就绪 = AtomicBoolean(false)

    /**
     * Prevents double scheduling. It is cleared when an idle attempt gives up because the process
     * is in the background, so that 界面回到前台 can schedule again.
     */
    private val 已安排空闲创建 = AtomicBoolean(false)
    /**
     * Starts as true and is toggled by 界面进入后台 and 界面回到前台.
     */
    private val 进程在前台 = AtomicBoolean(true)
    /**
     * Records that an idle creation was abandoned while backgrounded. 界面回到前台 consumes it with
     * compareAndSet.
     */
    private val 因后台跳过空闲创建 = AtomicBoolean(false)
    /**
     * Serializes every writer of dataDir/omni.ja and its temp files: the prewarm thread, 取外置Omni
     * off the main thread, and 补写桥到Omni.
     */
    private val omni锁 = Any()

    /**
     * 写入 GeckoView 配置文件，关闭 XPI 签名校验，便于安装未签名的侧载包。
     */
    private fun 写入侧载配置(应用: Context): String {
        // 关闭签名与内置证书校验，并开启侧载扩展所需的各项
        val file = File(应用.filesDir, "geckoview-config.yaml")
        // The file is overwritten on every call, and a write failure is swallowed.
        runCatching { file.writeText(
            """
            prefs:
              "xpinstall.signatures.required": false
              "extensions.langpacks.signatures.required": false
              "xpinstall.whitelist.required": false
              "extensions.install.requireBuiltInCerts": false
              "extensions.update.requireBuiltInCerts": false
              "extensions.experiments.enabled": true
              "extensions.userScripts.mv3.enabled": true
              "extensions.webextensions.userScripts.enabled": true
              "browser.http.blank_page_with_error_response.enabled": false
              "extensions.quarantinedDomains.enabled": false
              "extensions.webextensions.restrictedDomains": ""
              "layers.gpu-process.enabled": false
              "layers.gpu-process.force-enabled": false
              # 以上为侧载扩展 / TextureView 产品项。WebAuthn 全部走 GV155 默认，勿在此覆盖。
            """.trimIndent() + "\n" ) }
        // The path is returned even when the write failed, so the builder always receives it.
        return file.absolutePath
    }

    /**
     * 取得 GeckoRuntime，未创建时在锁内创建；上次启动崩溃时本会话跳过创建。
     */
    fun 取得(应用: Context): GeckoRuntime? {
        // Lock-free fast path; it relies on 实例 being @Volatile.
        实例?.let { return it }
        if (火狐启动哨兵.本会话跳过创建()) {
            优化错误("火狐内核上次启动崩溃，已跳过以免再次闪退")
            return null
        }
        return synchronized(this) {
            // Second check, because another thread may have finished creation while this one
            // waited for the lock.
            实例?.let { return@synchronized it }
            if (火狐启动哨兵.本会话跳过创建()) {
                // Inside the lock the same condition throws instead of returning null. The idle
                // task absorbs this with runCatching.
                throw IllegalStateException("火狐内核上次启动崩溃，已跳过以免再次闪退")
            }
            val 应用上下文 = 解析应用上下文(应用)
            // APK 自带 omni.ja 时不改用外置 omni
            val 系统已有omni = runCatching {
                应用上下文.assets.open("omni.ja").use { }
                true
            }.getOrDefault(false)
            // Called even when the APK bundles omni.ja, so on a worker thread the external file is
            // still copied and patched.
            val 侧载omni = 取外置Omni(应用上下文)
            // The wrapper is used only when the APK lacks omni.ja and an external file exists. For
            // example, no asset plus a non-empty dataDir/omni.ja gives a context whose package
            // resource path is that file.
            val 运行环境上下文 = if (!系统已有omni && 侧载omni != null) {
                外置GreOmni上下文(应用上下文, 侧载omni)
            } else {
                应用上下文
            }
            // On the main thread this step is skipped; 准备运行时资源 also runs it on the prewarm thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runCatching { 火狐扩展安装.就地修补已装Xpi() }
            }
            val 参数 = GeckoRuntimeSettings.Builder()
                .javaScriptEnabled(true)
                .isolatedProcessEnabled(false)
                .appZygoteProcessEnabled(false)
                .extensionsProcessEnabled(true)
                .extensionsWebAPIEnabled(true)
                .configFilePath(写入侧载配置(应用上下文))
                .build()
            // Throws IllegalStateException when 火狐Fido依赖.算法 is empty. It runs before 标记开始, so no
            // start mark is written in that case.
            check(火狐Fido依赖.算法.isNotEmpty())
            火狐启动哨兵.标记开始(应用上下文, "GeckoRuntime.create")
            // The instance is published as soon as create returns. The setup in the next block
            // runs afterwards and resets it to null if anything throws.
            try {
                GeckoRuntime.create(运行环境上下文, 参数).also { 实例 = it }
            } catch (t: Throwable) {
                实例 = null
                火狐启动哨兵.标记失败(应用上下文)
                throw t
            }.also { 运行时 ->
                runCatching { 运行时.warmUp() }
                try {
                    火狐扩展管理.确保安装确认可用("runtime")
                    火狐桥接.安装扩展(运行时)
                    // 初始化扩展 runs as the completion callback on the main thread, after every pref
                    // has answered or the 2 s timeout fires. The bridge was installed just above,
                    // so it reinstalls only if 桥扩展 is still null.
                    应用侧载Prefs { 初始化扩展(运行时) }
                    // In the foreground the success mark is deferred 4000 ms on the main thread;
                    // in the background it is marked at once. 界面进入后台 also marks success when an
                    // instance exists.
                    if (进程在前台.get()) {
                        主线程.postDelayed({ 火狐启动哨兵.标记成功(应用上下文) }, 4000L)
                    } else {
                        火狐启动哨兵.标记成功(应用上下文)
                    }
                } catch (t: Throwable) {
                    实例 = null
                    火狐启动哨兵.标记失败(应用上下文)
                    throw t
                }
            }
        }
    }


    fun 初始化扩展(运行时: GeckoRuntime) {
        火狐扩展管理.确保安装确认可用("runtime")
        // The null check avoids installing the bridge extension a second time.
        if (火狐桥接.桥扩展 == null) {
            火狐桥接.安装扩展(运行时)
        }
        反射刷新扩展动作()
        火狐扩展备份.安排恢复待装()
    }

    /**
     * 通过反射调用 火狐扩展动作.刷新绑定，失败时忽略。
     */
    private fun 反射刷新扩展动作() {
        runCatching {
            // The class is loaded with initialization through this class's loader. The Kotlin
            // object's INSTANCE field supplies the receiver, and any failure, such as a missing
            // class or method, is swallowed.
            val c = Class.forName(
                "cn.obsavan.gecko.火狐扩展动作",
                true,
                火狐运行时::class.java.classLoader
            )
            val 单例 = c.getField("INSTANCE").get(null)
            c.getMethod("刷新绑定").invoke(单例)
        }
    }

    /**
     * 包装上下文：[getPackageResourcePath] 指向外置 omni.ja，getApplicationContext 返回自身。
     */
    private fun 外置GreOmni上下文(基: Context, omni: File): Context {
        return object : ContextWrapper(基) {
            /**
             * Returning the wrapper itself keeps the overridden resource path for code that first
             * asks for the application context.
             */
            override fun getApplicationContext(): Context = this
            override fun getPackageResourcePath(): String = omni.absolutePath
            /**
             * Forwarded straight to the base. Because getApplicationContext returns this wrapper,
             * routing these calls through the application context would land back on the wrapper.
             */
            override fun registerComponentCallbacks(callback: ComponentCallbacks) {
                基.registerComponentCallbacks(callback)
            }

            override fun unregisterComponentCallbacks(callback: ComponentCallbacks) {
                基.unregisterComponentCallbacks(callback)
            }
        }
    }

    /**
     * 延迟 800ms 后，在主线程空闲时创建运行时，2 秒后兜底；进程在后台时推迟到回到前台。
     */
    private fun 安排空闲创建(应用: Context) {
        // Only the first caller schedules; later calls return until the flag is cleared.
        if (!已安排空闲创建.compareAndSet(false, true)) {
            return
        }
        主线程.postDelayed(
            {
                // Re-checked after the 800 ms delay, because the state may have changed in the
                // meantime.
                if (实例 == null && !火狐启动哨兵.本会话跳过创建()) {
                    if (!进程在前台.get()) {
                        因后台跳过空闲创建.set(true)
                        已安排空闲创建.set(false)
                        return@postDelayed
                    }
                    // Shared by the idle handler and the 2 s fallback, so 取得 runs at most once per
                    // scheduling.
                    val 已执行 = AtomicBoolean(false)
                    val 尝试创建: Runnable = Runnable 本体@{
                        if (!已执行.compareAndSet(false, true)) return@本体
                        if (实例 != null || 火狐启动哨兵.本会话跳过创建()) return@本体
                        if (!进程在前台.get()) {
                            因后台跳过空闲创建.set(true)
                            已安排空闲创建.set(false)
                            return@本体
                        }
                        // runCatching absorbs both the skip exception and any creation error, so
                        // the main thread never sees them.
                        runCatching {
                            取得(应用)
                        }
                    }
                    runCatching {
                        // This runs on the main handler, so myQueue is the main queue. Returning
                        // false removes the handler after one call.
                        Looper.myQueue().addIdleHandler {
                            尝试创建.run()
                            false
                        }
                    }
                    // 作为「队列迟迟不空」的备用；若空闲回调已执行，此处 [尝试创建] 多为 no-op。
                    主线程.postDelayed(尝试创建, 2000L)
                }
            },
            800L
        )
    }

    private fun 尝试预热子进程() {
        // Does nothing when there is no runtime. warmUp is always invoked on the main thread,
        // posting there when needed.
        val r = 实例 ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runCatching { r.warmUp() }
        } else {
            主线程.post { runCatching { r.warmUp() } }
        }
    }

    /** 设置侧载相关偏好并清除 WebAuthn 用户值，全部完成或 2 秒超时后在主线程回调。 */
    private fun 应用侧载Prefs(完成: () -> Unit) {
        // Even when prefs are already applied, the callback is posted rather than called directly,
        // so it always runs later on the main thread.
        if (侧载已应用.get()) {
            主线程.post { 完成() }
            return
        }
        // 1) 通过 setGeckoPref 设置的标准偏好项
        val 标准偏好项: List<Pair<String, Boolean>> = listOf(
            "xpinstall.signatures.required" to false,
            "extensions.langpacks.signatures.required" to false,
            "xpinstall.whitelist.required" to false,
            "extensions.install.requireBuiltInCerts" to false,
            "extensions.update.requireBuiltInCerts" to false,
            "extensions.experiments.enabled" to true,
            "extensions.userScripts.mv3.enabled" to true,
            "extensions.webextensions.userScripts.enabled" to true,
            "browser.http.blank_page_with_error_response.enabled" to false,
            "extensions.quarantinedDomains.enabled" to false,
        )
        // 2) WebAuthn 相关项：只清除用户值，保持默认
        val 隐藏项 = listOf(
            "security.webauth.webauthn",
            "security.webauth.webauthn_enable_android_fido2",
            "security.webauthn.webauthn_enable_android_fido2",
            "security.webauthn.webauthn_enable_android_fido2.residentkey",
            "security.webauth.webauthn_enable_usbtoken",
            "security.webauth.webauthn_enable_softtoken",
            "security.webauthn.ctap2",
            "security.webauthn.enable_json_serialization_methods",
            "security.webauthn.enable_conditional_mediation",
            "security.webauthn.related_origin_requests_mode",
            "security.webauthn.always_allow_direct_attestation",
            "security.webauthn.allow_with_certificate_override",
        )
        // 10 standard items plus 1 plus 12 hidden items gives 23 acknowledgements to wait for.
        val 须等待 = 标准偏好项.size + 1 + 隐藏项.size // 标准项 + 限制域名 + 隐藏项
        val 剩余待完成 = AtomicInteger(须等待)
        val 已结束 = AtomicBoolean(false)

        // compareAndSet lets whichever comes first, the last acknowledgement or the timeout,
        // finish the work; later triggers do nothing.
        fun 侧载Prefs结束() {
            if (!已结束.compareAndSet(false, true)) return
            侧载已应用.set(true)
            主线程.post {
                完成()
                // 刷新已打开的 addons.mozilla.org 页面
                回流火狐内置安装页()
            }
        }

        fun 确认编号关卡() {
            // Each pref decrements once, whether it succeeds, reports an error or throws
            // synchronously. Using <= 0 still ends the wait if the count goes below zero.
            if (剩余待完成.decrementAndGet() <= 0) 侧载Prefs结束()
        }
        // 超时兜底，防止回调缺失时一直等待
        主线程.postDelayed({ 侧载Prefs结束() }, 2000L)

        // Order of requests: hidden items are cleared first, then standard items are set, then the
        // restricted-domain list. Each request completes asynchronously.
        for (键 in 隐藏项) {
            runCatching {
                GeckoPreferenceController.clearGeckoUserPref(键)
                    .accept(
                        { _ -> 确认编号关卡() },
                        { _ -> 确认编号关卡() }
                    )
            }.onFailure {
                确认编号关卡()
            }
        }
        for ((键, 值) in 标准偏好项) {
            runCatching {
                GeckoPreferenceController.setGeckoPref(键, 值, 0)
                    .accept(
                        { _ -> 确认编号关卡() },
                        { _ -> 确认编号关卡() }
                    )
            }.onFailure {
                确认编号关卡()
            }
        }
        // 清空受限域名列表
        runCatching {
            GeckoPreferenceController.setGeckoPref(
                "extensions.webextensions.restrictedDomains",
                "",
                0
            ).accept(
                { _ -> 确认编号关卡() },
                { _ -> 确认编号关卡() }
            )
        }.onFailure {
            确认编号关卡()
        }
    }

    private fun 回流火狐内置安装页() {
        for (pe in 火狐桥接.列举页()) {
            // Case-insensitive substring match anywhere in the URL, not only in the host.
            if (pe.getUrl().contains("addons.mozilla.org", ignoreCase = true)) {
                pe.reload()
            }
        }
    }

    /**
     * SHA-256 over each file name followed by its bytes, in the given order. Renaming a file or
     * changing its content changes the result.
     */
    private fun 桥资源指纹(应用: Context, 文件们: List<String>): String {
        val dig = MessageDigest.getInstance("SHA-256")
        for (n in 文件们) {
            dig.update(n.toByteArray(Charsets.UTF_8))
            应用.assets.open("$桥资源目录/$n").use { ins ->
                val b = ByteArray(8192)
                while (true) {
                    val r = ins.read(b)
                    if (r <= 0) break
                    dig.update(b, 0, r)
                }
            }
        }
        // Lowercase hex, 64 characters for SHA-256.
        return dig.digest().joinToString("") { "%02x".format(it) }
    }

    private fun 写入Apk桥资源(应用上下文: Context, omni: File) {
        // Sorting makes the fingerprint independent of listing order. An empty or missing folder
        // leaves omni.ja untouched.
        val 文件们 = 应用上下文.assets.list(桥资源目录)?.toList().orEmpty().sorted()
        if (文件们.isEmpty()) return
        val 指纹 = 桥资源指纹(应用上下文, 文件们)
        val 印 = File(应用上下文.filesDir, "gecko-omni-bridge.stamp")
        val 印文 = runCatching { 印.readText() }.getOrNull()
        // A matching stamp is not enough: the manifest must also still be in omni.ja, because a
        // fresh copy may have replaced the file.
        if (印文 == 指纹) {
            val 有清单 = runCatching {
                java.util.zip.ZipFile(omni).use { zf ->
                    zf.getEntry("$桥资源汇编路径/manifest.json") != null
                }
            }.getOrDefault(false)
            if (有清单) return
        }
        val 清单正文 = runCatching {
            应用上下文.assets.open("$桥资源目录/manifest.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrNull() ?: return
        // With a stale stamp, only manifest.json is compared. If it matches the asset text, only
        // the stamp is refreshed.
        val 已含 = runCatching {
            java.util.zip.ZipFile(omni).use { zf ->
                val ze = zf.getEntry("$桥资源汇编路径/manifest.json") ?: return@runCatching false
                zf.getInputStream(ze).bufferedReader(Charsets.UTF_8).use { it.readText() } == 清单正文
            }
        }.getOrDefault(false)
        if (已含) {
            runCatching { 印.writeText(指纹) }
            return
        }
        runCatching { omni.setWritable(true, true) }
        runCatching { Os.chmod(omni.absolutePath, 420) }
        // The archive is rebuilt into a temp file and then swapped in, so a failed rebuild leaves
        // the original intact.
        val tmp = File(omni.parentFile, "omni.ja.bridge-tmp")
        runCatching {
            java.util.zip.ZipFile(omni).use { zf ->
                java.util.zip.ZipOutputStream(java.io.BufferedOutputStream(tmp.outputStream(), 8192)).use { zos ->
                    // 复制原有条目（旧的桥资源除外）
                    val 条目们 = zf.entries()
                    while (条目们.hasMoreElements()) {
                        val e = 条目们.nextElement()
                        // Old bridge entries are dropped so the asset versions below replace them.
                        if (e.name.startsWith("$桥资源汇编路径/")) continue
                        val 新 = java.util.zip.ZipEntry(e.name).apply { method = e.method; time = e.time }
                        // ZipOutputStream needs size, compressed size and CRC before a STORED
                        // entry; copying them keeps the entry stored. Other entries are
                        // recompressed with DEFLATED. The method is reset for each entry.
                        if (e.method == java.util.zip.ZipEntry.STORED) {
                            新.size = e.size; 新.compressedSize = e.compressedSize; 新.crc = e.crc
                            zos.setMethod(java.util.zip.ZipOutputStream.STORED)
                        } else {
                            zos.setMethod(java.util.zip.ZipOutputStream.DEFLATED)
                        }
                        zos.putNextEntry(新)
                        if (!e.isDirectory) {
                            zf.getInputStream(e).use { inp -> inp.copyTo(zos) }
                        }
                        zos.closeEntry()
                    }
                    // 以不压缩方式写入 APK 内的桥资源
                    for (n in 文件们) {
                        val data = 应用上下文.assets.open("$桥资源目录/$n").use { it.readBytes() }
                        val ze = java.util.zip.ZipEntry("$桥资源汇编路径/$n").apply {
                            method = java.util.zip.ZipEntry.STORED
                            size = data.size.toLong()
                            compressedSize = data.size.toLong()
                            crc = 数CRC(data)
                        }
                        zos.setMethod(java.util.zip.ZipOutputStream.STORED)
                        zos.putNextEntry(ze)
                        zos.write(data)
                        zos.closeEntry()
                    }
                }
            }
            // An empty or missing temp file throws into runCatching. onFailure then deletes it and
            // no stamp is written.
            if (!tmp.isFile || tmp.length() <= 0L) error("tmp empty")
            // If rename fails, the temp file is copied over omni.ja and then deleted.
            if (!tmp.renameTo(omni)) {
                tmp.copyTo(omni, overwrite = true)
                tmp.delete()
            }
        }.onSuccess { runCatching { 印.writeText(指纹) } }
            .onFailure { runCatching { tmp.delete() } }
    }

    private fun 数CRC(buf: ByteArray): Long {
        val c = java.util.zip.CRC32()
        c.update(buf); return c.value
    }

    private fun 取外置Omni(应用: Context): File? {
        // On the main thread it only checks for an existing non-empty file, without copying or
        // patching. Other threads do the full work under omni锁.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val f = File(应用.applicationInfo.dataDir, "omni.ja")
            return if (f.isFile && f.length() > 0L) f else null
        }
        return synchronized(omni锁) { 确保外置OmniJa(应用) }
    }

    private fun 确保外置OmniJa(应用: Context): File? {
        val run = File(应用.applicationInfo.dataDir, "omni.ja")
        // An existing file is still passed to 写入Apk桥资源 every time; the stamp check usually makes
        // this quick.
        if (run.isFile && run.length() > 0) {
            写入Apk桥资源(应用, run)
            return run
        }
        val src = File(内核配置.火狐安装路径, "assets/omni.ja")
        if (!src.isFile || src.length() <= 0) return null
        // Copied to a temp name and then renamed, so a partial copy never sits at the final path.
        val part = File(run.parentFile, "omni.ja.copy-tmp")
        return runCatching {
            src.copyTo(part, overwrite = true)
            if (!part.renameTo(run)) error("rename failed")
        }.onFailure { runCatching { part.delete() } }.isSuccess
            .takeIf { it && run.isFile && run.length() > 0 }?.let {
                写入Apk桥资源(应用, run)
                run
            }
    }

    private fun 准备运行时资源(应用: Context) {
        // Both steps swallow their failures, and the readiness flag is set regardless.
        runCatching { 火狐扩展安装.就地修补已装Xpi() }
        runCatching { synchronized(omni锁) { 确保外置OmniJa(应用) } }
        omni已就绪.set(true)
    }

    fun 界面进入后台(上下文: Context) {
        进程在前台.set(false)
        val app = 解析应用上下文(上下文)
        // 内核已创建时标记启动成功
        if (实例 != null) {
            火狐启动哨兵.标记成功(app)
        }
    }

    fun 界面回到前台(上下文: Context) {
        进程在前台.set(true)
        // Reschedules only when Gecko is enabled, no runtime exists, and an idle creation was
        // abandoned; compareAndSet consumes that flag.
        if (!内核配置.使用火狐 || 实例 != null) return
        if (!因后台跳过空闲创建.compareAndSet(true, false)) return
        安排空闲创建(解析应用上下文(上下文))
    }

    /**
     * 仅当 [内核配置.使用火狐] 为真时，拉起后台预热与空闲上的 [取得]。
     */
    fun 界面就绪后预热(上下文: Context) {
        if (!内核配置.使用火狐) return
        预热(上下文)
        安排空闲创建(解析应用上下文(上下文))
    }

    /**
     * 确保运行时已创建并已应用侧载偏好，完成后在主线程回调。
     */
    fun 确保侧载Prefs(完成: () -> Unit) {
        // The result is ignored; the call is made for its side effect, and anything it throws
        // reaches the caller.
        取得(App.instance)
        if (侧载已应用.get()) {
            主线程.post { 完成() }
        } else {
            应用侧载Prefs(完成)
        }
    }

    /** 将 APK 内 `assets/gecko/bridge` 补写进外置 `omni.ja`（不触发 [取得]）。 */
    fun 补写桥到Omni(上下文: Context) {
        val 应用上下文 = 解析应用上下文(上下文)
        synchronized(omni锁) { 确保外置OmniJa(应用上下文) }
    }

    fun 预热(上下文: Context) {
        if (!内核配置.使用火狐) return
        val 应用上下文 = 解析应用上下文(上下文)
        // The config check comes first, so a disabled kernel does not use up the one-time flag.
        if (!已安排预热.compareAndSet(false, true)) return
        Thread(
            { 准备运行时资源(应用上下文) },
            "gecko-prewarm"
        ).start()
    }

    fun 预热子进程() {
        尝试预热子进程()
    }
}

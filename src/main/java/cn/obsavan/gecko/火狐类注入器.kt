/*
 * Loads GeckoView at runtime into the app's own class loader when its classes are not already
 * present. It reads the directory from 内核配置 and checks its marker with 与本包兼容. It then makes each
 * valid .dex file read-only, appends the files to the app's BaseDexClassLoader by reflection, and
 * puts the native directory first in the native library search path. Optionally it System.loads
 * those libraries in a fixed order and copies assets/omni.ja into the data directory. One
 * AtomicBoolean records success: 注入 checks it before and after taking the object lock so
 * concurrent callers do the work once, and 重置 clears it.
 */
@file:JvmName("火狐类注入器Kt")

package cn.obsavan.gecko

import android.content.Context
import android.system.Os
import dalvik.system.BaseDexClassLoader
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile

object 火狐类注入器 {
    private const val 标签 = "GeckoClassInjector"
    /**
     * Set only by a successful attempt, or when the classes were already loadable; a failed
     * attempt leaves it false, so the next call tries again.
     */
    private val 已注入 = AtomicBoolean(false)

    val 注入完成: Boolean get() = 已注入.get()

    /**
     * A true flag short-circuits; otherwise GeckoRuntime is probed by name, and the flag is left
     * unchanged either way.
     */
    fun 内核类已就绪(): Boolean {
        if (已注入.get()) return true
        return 试探Gecko类()
    }

    /**
     * Returns whether GeckoView classes are usable afterwards. There are three cases: classes
     * already loadable with 内核配置.火狐已安装 false sets only the flag; classes loadable with it true
     * adds only the native side; otherwise the full dex and native injection runs. Any throwable
     * on the full path returns false with the flag still clear.
     */
    fun 注入(context: Context, 预加载原生: Boolean = true): Boolean {
        if (已注入.get()) return true
        synchronized(this) {
            if (已注入.get()) return true

            if (试探Gecko类() && !内核配置.火狐已安装) {
                已注入.set(true)
                return true
            }
            if (试探Gecko类()) {
                val 原生ok = 补原生若需要(context, 预加载原生)
                if (原生ok) 已注入.set(true)
                return 原生ok
            }

            val 安装目录路径 = 内核配置.火狐安装路径
            // A blank path, a missing directory or an incompatible marker each return false before
            // anything on disk is changed.
            if (安装目录路径.isBlank()) return false
            val 安装目录 = File(安装目录路径)
            if (!安装目录.exists() || !安装目录.isDirectory) return false
            if (!与本包兼容(读内核标记(安装目录))) return false

            return try {
                // Names starting with "._" are deleted from the whole tree first; a failed delete
                // is ignored.
                安装目录.walkTopDown().forEach { f ->
                    if (f.isFile && f.name.startsWith("._")) runCatching { f.delete() }
                }

                val dex候选 = 安装目录.walkTopDown()
                    .filter { it.isFile && 是有效Dex(it) }
                    .toList()
                // With no dex file there is nothing to inject, so the attempt ends with false.
                if (dex候选.isEmpty()) return false

                // Each dex is set to read-only for everyone (0444) before it is handed to the
                // class loader.
                dex候选.forEach { 去掉动态代码写权限(it, false) }

                val 原生目录 = File(安装目录, "native")
                val 有原生 = 原生目录.exists() && 原生目录.isDirectory

                val classLoader = context.classLoader
                    ?: return false
                // The reflection below reads private fields of BaseDexClassLoader, so any other
                // loader type ends the attempt.
                if (classLoader !is BaseDexClassLoader) return false
                // Dex comes first, then native paths, then omni.ja; the flag is set only after all
                // of these finish without throwing.
                注入Dex(dex候选, classLoader, context)
                if (有原生) 注入原生库(原生目录, classLoader, 预加载原生)
                if (预加载原生) 安置omniJa(context, 安装目录)
                已注入.set(true)
                dex候选.size
                是主进程(context)
                // Resolves the child process services class without initializing it; a failure is
                // ignored and does not change the result.
                runCatching {
                    Class.forName(
                        "org.mozilla.gecko.process.GeckoChildProcessServices",
                        false,
                        context.classLoader,
                    )
                }
                true
            } catch (e: Throwable) {
                false
            }
        }
    }

    /**
     * First tries the hidden addDexPath(String) with the files joined by the path separator, e.g.
     * "/x/a.dex:/x/b.dex". If that method is missing, it builds elements with makePathElements and
     * appends them to dexElements. New entries go after the existing ones, so classes the app
     * already ships are found first.
     */
    private fun 注入Dex(dexFiles: List<File>, appClassLoader: BaseDexClassLoader, context: Context) {
        val 合并路径 = dexFiles.joinToString(File.pathSeparator) { it.absolutePath }
        // Optimized output for the fallback path is written under codeCacheDir/gecko-opt.
        val codeCache = File(context.codeCacheDir, "gecko-opt")
        codeCache.mkdirs()

        try {
            BaseDexClassLoader::class.java
                .getDeclaredMethod("addDexPath", String::class.java)
                .apply { isAccessible = true }
                .invoke(appClassLoader, 合并路径)
            dexFiles.size
            return
        } catch (e: NoSuchMethodException) {
        } catch (e: Throwable) {
            // 调用失败但类已可加载时不再重复追加
            if (试探Gecko类()) return
        }

        // addDexPath 不可用时，直接把新元素追加到 pathList.dexElements 末尾
        val pathListField = BaseDexClassLoader::class.java.getDeclaredField("pathList")
            .apply { isAccessible = true }
        val pathList = pathListField.get(appClassLoader)

        val suppressedExceptions = ArrayList<IOException>()
        val makePathElements = pathList.javaClass.getDeclaredMethod(
            "makePathElements",
            List::class.java,
            File::class.java,
            List::class.java,
        ).apply { isAccessible = true }
        // makePathElements is static, hence the null receiver. Per-file IO failures go into
        // suppressedExceptions and the first one is rethrown.
        val addElements = makePathElements.invoke(
            null,
            ArrayList(dexFiles),
            codeCache,
            suppressedExceptions,
        ) as Array<*>
        // The rethrown IOException reaches the catch in 注入, which then returns false.
        if (suppressedExceptions.isNotEmpty()) throw suppressedExceptions[0]

        val dexElementsField = pathList.javaClass.getDeclaredField("dexElements")
            .apply { isAccessible = true }
        val oldElements = dexElementsField.get(pathList) as Array<*>
        // The new array keeps the old array's runtime element type, so writing it back into the
        // field is accepted. With 3 existing and 2 new elements it has 5 slots, and the new ones
        // sit at indexes 3 and 4.
        val newElements = java.lang.reflect.Array.newInstance(
            oldElements.javaClass.componentType,
            oldElements.size + addElements.size,
        ) as Array<Any?>
        System.arraycopy(oldElements, 0, newElements, 0, oldElements.size)
        System.arraycopy(addElements, 0, newElements, oldElements.size, addElements.size)
        dexElementsField.set(pathList, newElements)

        dexFiles.size
    }

    /**
     * Used when the classes already load, so only the native directory and omni.ja are added. A
     * blank install path or a missing native directory counts as success; any throwable, including
     * a failed cast to BaseDexClassLoader, gives false.
     */
    private fun 补原生若需要(context: Context, 预加载原生: Boolean): Boolean {
        val root = 内核配置.火狐安装路径.takeIf { it.isNotBlank() } ?: return true
        val nativeDir = File(root, "native")
        if (!nativeDir.isDirectory) return true
        return try {
            val loader = context.classLoader as BaseDexClassLoader
            注入原生库(nativeDir, loader, 预加载原生)
            if (预加载原生) 安置omniJa(context, File(root))
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Class.forName with one argument uses this class's loader and initializes GeckoRuntime on
     * success; any throwable maps to false.
     */
    private fun 试探Gecko类(): Boolean = runCatching {
        Class.forName("org.mozilla.geckoview.GeckoRuntime");
        true
    }.getOrDefault(false)

    /**
     * Accepts only names ending in ".dex" that do not start with a dot and files at least 8 bytes
     * long; e.g. an empty classes.dex is rejected.
     */
    private fun 是有效Dex(file: File): Boolean {
        if (file.name.substringAfterLast('.', "") != "dex") return false
        if (file.name.startsWith("._") || file.name.startsWith(".")) return false
        return file.length() >= 8
    }

    /**
     * Puts nativeDir first in both native lookups: the nativeLibraryDirectories list, skipped when
     * absent or already containing it, and the nativeLibraryPathElements array, rebuilt with a new
     * element at index 0. Missing fields or failed reflection are ignored. Every .so is then made
     * read and execute only.
     */
    private fun 注入原生库(nativeDir: File, appClassLoader: BaseDexClassLoader, 预加载原生: Boolean) {
        val pathListField = BaseDexClassLoader::class.java.getDeclaredField("pathList")
            .apply { isAccessible = true }
        val pathList = pathListField.get(appClassLoader)
        val plCls = pathList.javaClass
        try {
            plCls.getDeclaredField("nativeLibraryDirectories")
                .apply { isAccessible = true }
                .let { f ->
                    val list = f.get(pathList) as MutableList<File>
                    // The contains check keeps repeated calls from adding the same directory to
                    // the list twice.
                    if (!list.contains(nativeDir)) list.add(0, nativeDir)
                }
        } catch (e: NoSuchFieldException) {
        }
        try {
            val f = plCls.getDeclaredField("nativeLibraryPathElements").apply { isAccessible = true }
            val old = f.get(pathList) as Array<Any>
            val elemType = old.javaClass.componentType
            val ctor = elemType.getDeclaredConstructor(File::class.java).apply { isAccessible = true }
            val newElem = ctor.newInstance(nativeDir)
            val merged = java.lang.reflect.Array.newInstance(elemType, old.size + 1) as Array<Any?>
            java.lang.reflect.Array.set(merged, 0, newElem)
            System.arraycopy(old, 0, merged, 1, old.size)
            f.set(pathList, merged)
        } catch (e: Exception) {
        }
        nativeDir.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".so") }
            ?.forEach { 去掉动态代码写权限(it, true) }
        if (预加载原生) 预加载原生依赖(nativeDir)
    }

    /**
     * Loads the listed names first, in that order, then every other lib*.so in the directory
     * sorted by name; names in 延后 are never loaded here. E.g. libbar.so and libfoo.so load after
     * libclearkey.so, bar before foo. Missing files are skipped and each System.load failure is
     * ignored, so one bad library does not stop the rest.
     */
    private fun 预加载原生依赖(nativeDir: File) {
        val 加载顺序 = listOf(
            "libmozglue.so",
            "libfreebl3.so",
            "libsoftokn3.so",
            "libnss3.so",
            "liblgpllibs.so",
            "libmozavutil.so",
            "libmozavcodec.so",
            "libgkcodecs.so",
            "libclearkey.so",
        )
        val 延后 = setOf("libxul.so", "libplugin-container.so", "libcrashhelper.so", "libminidump_analyzer.so")
        加载顺序.plus(
            nativeDir.listFiles()
                ?.filter { it.isFile && it.name.startsWith("lib") && it.name.endsWith(".so") && it.name !in 延后 && it.name !in 加载顺序 }
                ?.map { it.name }
                .orEmpty()
                .sorted()
        ).forEach { name ->
            if (name in 延后) return@forEach
            val file = File(nativeDir, name)
            if (file.exists()) {
                去掉动态代码写权限(file, true)
                runCatching { System.load(file.absolutePath) }
            }
        }
    }

    /**
     * Copies assets/omni.ja into the data directory root unless the destination exists and either
     * has the bridge manifest entry or matches the source size. The stamp file is deleted whenever
     * the destination is replaced or equal in size, even when the copy fails, and only then is the
     * copy failure rethrown.
     */
    private fun 安置omniJa(context: Context, 安装目录: File) {
        val srcJa = File(安装目录, "assets/omni.ja")
        if (!srcJa.exists()) return
        val dst = File(context.applicationInfo.dataDir, "omni.ja")
        if (dst.exists()) {
            val 有扩展 = runCatching {
                // An unreadable or non-zip destination counts as lacking the manifest, so it gets
                // overwritten unless the sizes match.
                ZipFile(dst).use { z -> z.getEntry("assets/gecko/bridge/manifest.json") != null }
            }.getOrDefault(false)
            if (有扩展) return
            if (dst.length() == srcJa.length()) {
                File(context.filesDir, "gecko-omni-bridge.stamp").delete()
                return
            }
        }
        val 复制结果 = runCatching { srcJa.copyTo(dst, overwrite = true) }
        File(context.filesDir, "gecko-omni-bridge.stamp").delete()
        复制结果.getOrThrow()
    }

    /**
     * If the classes already resolve, returns at once without touching native libraries; otherwise
     * runs 注入 with preloading on.
     */
    fun 确保可用(context: Context): Boolean {
        if (内核类已就绪()) return true
        return 注入(context, 预加载原生 = true)
    }

    /**
     * Clears only the flag; dex and native paths already added stay in the class loader.
     */
    fun 重置() {
        已注入.set(false)
    }
}

/**
 * Sets mode 0555 when 可执行 is true and 0444 otherwise, removing write access for everyone. If
 * Os.chmod throws, it falls back to the java.io.File setters with ownerOnly false, and their
 * results are not checked.
 */
fun 去掉动态代码写权限(file: File, 可执行: Boolean) {
    val mode = if (可执行) 0b101_101_101 else 0b100_100_100
    val ok = runCatching {
        Os.chmod(file.absolutePath, mode)
    }.isSuccess
    if (!ok) {
        file.setReadable(true, false)
        if (可执行) file.setExecutable(true, false)
        file.setWritable(false, false)
    }
}

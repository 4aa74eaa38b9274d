/*
 * Turns a CRX or ZIP extension into an XPI that GeckoView can install, and rewrites XPIs already
 * installed in the Gecko profile. 准备安装包 reads the source, strips a CRX header with
 * extractZipFromCrx, unpacks into a throwaway cache directory, and lets adaptManifest rewrite
 * manifest.json, patch JS through patchJsContent and inject the open-tab shim. It then either
 * swaps only manifest.json into the original zip or repacks the whole directory. 就地修补已装Xpi walks
 * each profile's extensions folder and patches every .xpi through patchSingleXpiInPlace and
 * replaceZipEntries. It stores a fingerprint stamp so unchanged installs are skipped, patchLock
 * serializes these passes, and 后台预修补 starts at most one background pass for the life of this
 * object.
 */
package cn.obsavan.gecko

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * 安装前把 Chrome 扩展（CRX / ZIP）适配为 Gecko 可安装的 XPI，并对已安装的 XPI 做就地补丁。
 *
 * 对 Chrome 扩展做的 Gecko 适配：
 * - 无 browser_specific_settings.gecko.id → 注入按内容哈希生成的 id
 * - 补 data_collection_permissions
 * - incognito:split → spanning
 * - background.service_worker 改为 background.scripts（前置 importScripts 依赖）
 * - 剔除仅 Chrome 有效的字段与 permissions，映射权限别名，移除 chrome: 开头的 host_permissions
 * - userScripts 权限挪到 optional_permissions
 * - 修补内置 JS 中的 Chrome 专属写法
 * - 扩展页注入 __mbOpenTab shim（把 runtime.sendMessage{method:newTab} 转成当前页跳转）
 */
object 火狐扩展安装 {

    /** 补丁版本，计入指纹；变更后会重新修补已安装 XPI */
    private const val PATCH_VERSION = 6

    /** 扩展页注入的开标签 shim 文件名 */
    private const val OPEN_TAB_SHIM_FILE = "__mb_opentab.js"

    /** 扩展页 shim：把 runtime.sendMessage 的 newTab 消息转成当前页跳转 */
    private const val OPEN_TAB_SHIM_SOURCE = """
(function(){
  if (window.__mbOpenTab) return;
  window.__mbOpenTab = true;
  function openUrl(u){ if (!u) return; try { location.assign(u); } catch (e) {} }
  function wrap(api){
    if (!api || typeof api.sendMessage !== "function" || api.sendMessage.__mb) return;
    var orig = api.sendMessage.bind(api);
    var wrapped = function(msg, a, b){
      if (msg && msg.method === "newTab" && msg.url) {
        openUrl(msg.url);
        var cb = typeof a === "function" ? a : (typeof b === "function" ? b : null);
        if (cb) try { cb({ tabId: 1 }); } catch (e) {}
        return;
      }
      return orig.apply(null, arguments);
    };
    wrapped.__mb = true;
    api.sendMessage = wrapped;
  }
  wrap(window.chrome && chrome.runtime);
  wrap(window.browser && browser.runtime);
})();
"""

    /**
     * Upper bound in bytes for JS scanning. patchJsContent returns null for larger input, and
     * patchSingleXpiInPlace skips entries whose declared size exceeds it, manifest.json included.
     */
    private const val MAX_SCAN_JS_SIZE = 8_000_000

    /**
     * Set once by 后台预修补 and never reset, so only the first call starts a thread.
     */
    private val prepatchScheduled = AtomicBoolean(false)

    private const val LOG_TAG = "火狐扩展安装"

    /**
     * Text taken from a comment in bundled JS. It is one of the triggers in patchJsContent, and
     * patchGetTabFallback requires it before rewriting the empty active-tab branch.
     */
    private const val EMPTY_ACTIVE_QUERY_MARKER =
        "only the background devtools or a popup are opened"

    /** 仅 Chrome 有效的权限 */
    private val chromeOnlyPermissions: Set<String> = setOf(
        "offscreen",
        "background",
        "printerProvider",
        "vpnProvider",
        "enterprise.deviceAttributes",
        "enterprise.hardwarePlatform",
        "enterprise.networkingAttributes",
        "enterprise.platformKeys",
        "loginState",
        "fontSettings",
        "system.cpu",
        "system.display",
        "system.memory",
        "system.storage",
        "gcm",
        "identity.email",
    )

    /**
     * Lowercase hex of the SHA-256 digest, 64 chars. 准备安装包 keeps the first 16 for the fallback id
     * and the cache file name.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256")
            .digest(bytes)
            .joinToString("") { "%02x".format(it) }

    /** 将解压目录重新打包为 Gecko 可安装的 ZIP。 */
    private fun packXpiFromDir(dir: File): ByteArray {
        // The whole archive is built in memory, so the returned array holds every packed file of
        // dir at once.
        val baos = ByteArrayOutputStream()
        ZipOutputStream(baos).use { zos ->
            dir.walkTopDown().forEach { file ->
                if (!file.isFile) return@forEach
                // Entry names are relative to dir with forward slashes, whatever the host
                // separator; for example dir/js/bg.js becomes js/bg.js.
                val rel = file.relativeTo(dir).path.replace('\\', '/')
                // Blank names and any path containing .. are left out of the archive.
                if (rel.isBlank() || rel.contains("..")) return@forEach
                zos.putNextEntry(ZipEntry(rel))
                FileInputStream(file).use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
        val out = baos.toByteArray()
        // The result is checked with 是Zip魔数 and an IllegalStateException is thrown if the check
        // fails; 准备安装包 also uses this function as the fallback when replacing a single entry
        // fails.
        if (!是Zip魔数(out)) {
            throw IllegalStateException("重新打包 XPI 失败")
        }
        return out
    }

    /**
     * Gecko 兼容补丁：改写内置 JS 中的 Chrome 专属写法。
     * 不含任何特征串、含 NUL 字节或超出大小上限时不处理；
     * 超过 2MB 的文件只去掉 lastFocusedWindow 条件并补 getTab 空结果回退。
     *
     * 返回 null 表示无改动。
     */
    private fun patchJsContent(bytes: ByteArray): ByteArray? {
        // Empty input and files above MAX_SCAN_JS_SIZE return null, which callers read as
        // unchanged.
        if (bytes.isEmpty() || bytes.size > MAX_SCAN_JS_SIZE) return null
        // Any zero byte makes the whole file count as not patchable.
        if (bytes.any { it.toInt() == 0 }) return null
        // ISO-8859-1 maps each byte to exactly one char, so the marker search works on any byte
        // sequence and the large-file branch can round-trip bytes unchanged.
        val src = String(bytes, Charsets.ISO_8859_1)
        // Cheap substring prefilter: the file is rewritten only if at least one known pattern
        // occurs, otherwise null is returned.
        val hasChrome =
            src.contains("chrome-extension:") || src.contains("[0]+\"//\"") ||
                src.containsLastFocusedWindow() ||
                src.contains("mt.create({url:e.url,parent:") ||
                src.contains("C.userScripts") ||
                src.contains(EMPTY_ACTIVE_QUERY_MARKER) ||
                src.contains("storage.managed") ||
                src.contains("break;}}resolve(pick||all[0])")
        if (!hasChrome) return null
        // 超大文件只做轻量补丁，按读入时的单字节编码写回
        if (bytes.size > 2_000_000) {
            val n = src.stripLastFocusedWindow()
            val out = n.patchGetTabFallback()
            // Every char here came from one byte and all replacements are ASCII, so encoding back
            // in ISO-8859-1 restores the untouched bytes exactly.
            return if (out == src) null else out.toByteArray(Charsets.ISO_8859_1)
        }
        // Smaller files are decoded as UTF-8 for the full rewrite, and each later step is compared
        // against this decoded text to detect change.
        val srcBytes = runCatching { String(bytes, Charsets.UTF_8) }.getOrNull() ?: return null
        // 按顺序串联处理，每步基于前步输出
        var r = srcBytes
        r = r.replace(chromeOnlyProtocolRegex) { "[\"moz-extension:\",\"chrome-extension:\"]" }
        // Example: a.b[0]+"//"+ext.id+"/" gives ua a.b[0] and ext ext, and becomes
        // ((chrome.runtime&&chrome.runtime.getURL)?chrome.runtime.getURL(""):a.b[0]+"//"+ext.id+"/").
        r = r.replace(concatProtocolRegex) { m ->
            val ua = m.groupValues[1]
            val ext = m.groupValues[2]
            val wrapped = "chrome.runtime.getURL(\"\"):"
            // A match already preceded by the wrapped prefix is kept as is, so running the patch
            // on its own output does not nest another conditional; near the start of the text the
            // negative offset simply fails the check.
            if (r.startsWith(wrapped, m.range.first - wrapped.length)) return@replace m.value
            "((chrome.runtime&&chrome.runtime.getURL)?chrome.runtime.getURL(\"\"):$ua+\"//\"+$ext.id+\"/\")"
        }
        // Same two passes as the large-file branch, applied here to the UTF-8 text.
        r = r.stripLastFocusedWindow(); r = r.patchGetTabFallback()
        // A conditional resolve or reject becomes an unconditional resolve of t, so a falsy t now
        // resolves instead of rejecting.
        r = r.replace("t?e.resolve(t):e.reject()", "e.resolve(t)")
        // 去掉 mt.create 的 parent 参数
        r = r.replace("mt.create({url:e.url,parent:r}", "mt.create({url:e.url}")
        // 打开 ask.html 时去掉 index 与 parent 参数
        r = r.replace(
            "mt.create({url:ht.getURL(\"ask.html\")+\"?aid=\"+e,active:t,index:s,parent:r}",
            "mt.create({url:ht.getURL(\"ask.html\")+\"?aid=\"+e,active:t}",
        )
        // userScripts 可用性探测同时认 browser.userScripts
        r = r.replace(
            "available:()=>{try{return!!C.userScripts}catch{return!1}}",
            "available:()=>{try{return!!(C.userScripts||(typeof browser!=\"undefined\"&&browser.userScripts))}catch{return!1}}",
        )
        // storage.managed 探测直接判为不支持
        r = r.replace(managedDualProbeRegex) { "supported:!1" }
        r = r.replace(managedSingleProbeRegex) { "supported:!1" }
        if (r.contains("managed:{supported:!!C&&!!C.storage.managed")) {
            r = r.replace("managed:{supported:!!C&&!!C.storage.managed",
                "managed:{supported:!1")
        }
        // Null when no rewrite applied, so callers only write files that actually changed.
        return if (r == srcBytes) null else r.toByteArray(Charsets.UTF_8)
    }

    /** 去掉对象字面量中的 lastFocusedWindow 条件。 */
    private val focusWindowLeadingRegex = Regex("""\{\s*lastFocusedWindow\s*:\s*(?:true|false|!0|!1)\s*,""")
    /**
     * Removes a lastFocusedWindow entry that follows another property; for example
     * {active:!0,lastFocusedWindow:!0} becomes {active:!0}.
     */
    private val focusWindowCommaRegex = Regex(""",\s*lastFocusedWindow\s*:\s*(?:true|false|!0|!1)""")
    /**
     * Matches an object whose only property is lastFocusedWindow, which neither other pattern
     * covers.
     */
    private val focusWindowStandaloneRegex = Regex("""\{\s*lastFocusedWindow\s*:\s*(?:true|false|!0|!1)\s*\}""")

    private fun String.containsLastFocusedWindow(): Boolean = contains("lastFocusedWindow")

    /**
     * Order of the three passes: the leading form turns {lastFocusedWindow:!0,active:!0} into
     * {active:!0}, the comma form then removes later occurrences, and the standalone form turns
     * {lastFocusedWindow:!0} into {}.
     */
    private fun String.stripLastFocusedWindow(): String {
        var out = replace(focusWindowLeadingRegex) { "{" }
        out = out.replace(focusWindowCommaRegex) { "" }
        out = out.replace(focusWindowStandaloneRegex) { "{}" }
        return out
    }

    /**
     * Starts one named thread that runs 就地修补已装Xpi and swallows any exception. Later calls return
     * at once, because the flag stays set even if that run patched nothing or failed.
     */
    fun 后台预修补() {
        if (!prepatchScheduled.compareAndSet(false, true)) return
        Thread({
            runCatching { 就地修补已装Xpi() }
        }, "xpi-prepatch").start()
    }

    /**
     * 对已安装扩展的 .xpi 做就地补丁：把 manifest 的 userScripts 权限挪为可选，并修补内置 JS。
     * 只重写有改动的条目；没有可补项返回 false（不重写）。
     */
    private fun patchSingleXpiInPlace(xpi: File): Boolean {
        var anyChanged = false
        // Maps the normalized entry name to its new bytes; LinkedHashMap keeps the order in which
        // entries were met.
        val changes = LinkedHashMap<String, ByteArray>()
        ZipFile(xpi).use { zf ->
            val entries = zf.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                if (entry.isDirectory) continue
                val name = entry.name.replace('\\', '/')
                // Entries whose name contains .. or whose declared size exceeds MAX_SCAN_JS_SIZE
                // are skipped; an unknown size of -1 passes this check.
                if (name.contains("..") || entry.size > MAX_SCAN_JS_SIZE.toLong()) continue
                when {
                    // The name is compared whole, so only a root-level manifest.json matches.
                    name == "manifest.json" -> {
                        val bytes = zf.getInputStream(entry).use { it.readBytes() }
                        val json = runCatching { String(bytes, Charsets.UTF_8) }.getOrNull() ?: continue
                        // The manifest is parsed once to test and again to edit; a parse failure
                        // in the test reads as false and leaves broken JSON untouched.
                        if (manifestNeedsUserScripts(json)) {
                            val root = JSONObject(json)
                            if (moveUserScriptsToOptional(root)) {
                                // The rewritten manifest is pretty-printed with indent 2, so its
                                // formatting changes along with the permissions.
                                changes[name] = root.toString(2).toByteArray(Charsets.UTF_8)
                                anyChanged = true
                            }
                        }
                    }
                    name.endsWith(".js") -> {
                        // A null from patchJsContent leaves the entry out of changes.
                        patchJsContent(zf.getInputStream(entry).use { it.readBytes() })
                            ?.let { changes[name] = it; anyChanged = true }
                    }
                }
            }
        }
        // When nothing changed, the archive is not rewritten at all, which keeps its size and
        // mtime, and so the fingerprint, stable.
        if (!anyChanged) return false
        replaceZipEntries(xpi, changes)
        return true
    }

    /**
     * Any JSON error counts as needing no change.
     */
    private fun manifestNeedsUserScripts(json: String): Boolean = runCatching {
        permissionArrayContains(JSONObject(json), "permissions", "userScripts")
    }.getOrDefault(false)

    private fun moveUserScriptsToOptional(root: JSONObject): Boolean {
        if (!permissionArrayContains(root, "permissions", "userScripts")) return false
        filterStringArray(root, "permissions", setOf("userScripts"))
        // If optional_permissions is missing or is not an array, optJSONArray gives null and a new
        // array is put in its place.
        val optional = root.optJSONArray("optional_permissions") ?: JSONArray().also {
            root.put("optional_permissions", it)
        }
        if (!permissionArrayContains(root, "optional_permissions", "userScripts")) {
            optional.put("userScripts")
        }
        return true
    }

    /**
     * Copies every file entry of xpi into a sibling temp file, substituting bytes from changes by
     * normalized name, then appends any change whose name had no entry.
     */
    private fun replaceZipEntries(xpi: File, changes: Map<String, ByteArray>) {
        // The temp file sits next to the target, so the rename stays within one directory.
        val tmp = File(xpi.parentFile, "${xpi.name}.patch-tmp")
        ZipFile(xpi).use { zip ->
            ZipOutputStream(BufferedOutputStream(tmp.outputStream())).use { zos ->
                val written = HashSet<String>()
                zip.entries().iterator().forEach { entry ->
                    if (entry.isDirectory) return@forEach
                    // Names are normalized to forward slashes so they match the keys built in
                    // patchSingleXpiInPlace; directory entries are not carried into the rewritten
                    // archive.
                    val name = entry.name.replace('\\', '/')
                    zos.putNextEntry(ZipEntry(name))
                    val replaced = changes[name]
                    if (replaced != null) zos.write(replaced)
                    else zip.getInputStream(entry).use { it.copyTo(zos) }
                    zos.closeEntry()
                    written.add(name)
                }
                for ((name, bytes) in changes) {
                    if (name !in written) {
                        zos.putNextEntry(ZipEntry(name))
                        zos.write(bytes)
                        zos.closeEntry()
                    }
                }
            }
        }
        // If renaming over the existing file fails, the temp file is copied over it with overwrite
        // and then deleted.
        if (!tmp.renameTo(xpi)) {
            tmp.copyTo(xpi, true)
            tmp.delete()
        }
    }

    /**
     * Held for a whole 就地修补已装Xpi pass, so two callers on this object never patch files or write
     * the stamp at the same time.
     */
    private val patchLock = Any()

    /**
     * Joins PATCH_VERSION, a bar, and a comma list of profile/file:length:lastModified for every
     * .xpi in each profile's extensions folder. Profiles and files are sorted by name so the
     * string does not depend on listing order. Example: version 6 with one 1200-byte a.xpi in
     * profile p gives 6|p/a.xpi:1200: followed by its mtime in millis. A missing root gives 6|.
     */
    private fun currentXpiFingerprint(dir: File): String {
        if (!dir.isDirectory) return "$PATCH_VERSION|"
        val parts = mutableListOf<String>()
        dir.listFiles()?.filter { it.isDirectory }?.sortedWith(compareBy { it.name })?.forEach { profile ->
            val ext = File(profile, "extensions")
            if (!ext.isDirectory) return@forEach
            ext.listFiles()?.filter { it.isFile && it.name.endsWith(".xpi") }?.sortedBy { it.name }
                ?.forEach { f -> parts.add("${profile.name}/${f.name}:${f.length()}:${f.lastModified()}") }
        }
        return "$PATCH_VERSION|" + parts.joinToString(",")
    }

    /** 匹配 xx[0]+"//"+ext.id+"/" 形式拼接的扩展根地址 */
    private val concatProtocolRegex = Regex("""([\w.]+\[0\])\+"//"\+(\w+)\.id\+"/"""")

    /** ["chrome-extension:"] → ["moz-extension:","chrome-extension:"]，让协议白名单也认 moz-extension: */
    private val chromeOnlyProtocolRegex = Regex("""\["chrome-extension:"\]""")

    /** supported:!!x&&!!x.storage.managed 形式的 managed 存储探测 */
    private val managedDualProbeRegex = Regex("""supported:\s*!!\w+\s*&&\s*!!\w+\.storage\.managed""")

    /** supported:!!x.storage.managed 形式的 managed 存储探测 */
    private val managedSingleProbeRegex = Regex("""supported:\s*!!\w+\.storage\.managed""")

    /** 查询 active tab 为空时，改为从全部标签页中挑一个真实网页标签页 resolve。 */
    private fun String.patchGetTabFallback(): String {
        // 把 break;}}resolve(pick||all[0]) 补成与回退代码一致的 break;}}}resolve(pick||all[0])
        var out = replace(
            "break;}}resolve(pick||all[0])",
            "break;}}}resolve(pick||all[0])",
        )
        // The marker comment inside the inserted code makes a second run return without inserting
        // the fallback again.
        if (out.contains("__mbTabFallback")) return out
        // Both the marker text and the exact empty-tabs block must be present; otherwise only the
        // brace fix above is applied.
        if (!out.contains(EMPTY_ACTIVE_QUERY_MARKER)) return out
        if (!out.contains(emptyTabResolveRegex)) return out
        // The inserted code queries all tabs and picks the first http or https URL, else the first
        // URL not starting with moz-extension:, else all[0], which is undefined for an empty list.
        return out.replace(emptyTabResolveRegex) {
            "if (tabs.length === 0) {browser.tabs.query({}).then(function(all){ /*__mbTabFallback*/var pick=null;for(var i=0;i<all.length;i++){var u=String((all[i]&&all[i].url)||\"\");if(/^https?:/i.test(u)){pick=all[i];break;}}if(!pick){for(var j=0;j<all.length;j++){var u2=String((all[j]&&all[j].url)||\"\");if(u2&&u2.indexOf(\"moz-extension:\")!==0){pick=all[j];break;}}}resolve(pick||all[0]);});return;}resolve(tabs[0]);"
        }
    }

    /**
     * Matches if (tabs.length === 0) { resolve(); // For example: ... } resolve(tabs[0]); with
     * flexible spacing and the comment running to the end of its line.
     */
    private val emptyTabResolveRegex = Regex(
        """if\s*\(\s*tabs\.length\s*===\s*0\s*\)\s*\{\s*resolve\(\);\s*//\s*For example:[^\n]*\s*\}\s*resolve\(tabs\[0\]\);""",
    )

    private fun extractZipFromCrx(bytes: ByteArray): ByteArray {
        // Twelve bytes cover the magic, the version and the first length field.
        if (bytes.size < 12) {
            throw IllegalArgumentException("无效的 CRX 文件")
        }
        // The first four bytes must read Cr24.
        val magic = String(bytes, 0, 4, Charsets.UTF_8)
        if (magic != "Cr24") {
            throw IllegalArgumentException("不是有效的 CRX 文件")
        }
        // All header integers are read as little-endian 32-bit values.
        val version = ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
        val zipOffset = when (version) {
            2 -> {
                if (bytes.size < 16) {
                    throw IllegalArgumentException("无效的 CRX2 文件")
                }
                val keyLen = ByteBuffer.wrap(bytes, 8, 4).order(ByteOrder.LITTLE_ENDIAN).int
                val sigLen = ByteBuffer.wrap(bytes, 12, 4).order(ByteOrder.LITTLE_ENDIAN).int
                // CRX2 has a 16-byte header followed by the public key and the signature; for
                // example keyLen 294 and sigLen 256 give zipOffset 566.
                16 + keyLen + sigLen
            }
            3 -> {
                val headerSize = ByteBuffer.wrap(bytes, 8, 4).order(ByteOrder.LITTLE_ENDIAN).int
                // CRX3 has a 12-byte header followed by a header block of headerSize bytes; for
                // example headerSize 1000 gives 1012.
                12 + headerSize
            }
            else -> {
                throw IllegalArgumentException("不支持的 CRX 版本: $version")
            }
        }
        // Offsets at or below zero, or at or past the end of the data, are rejected before
        // copying.
        if (zipOffset <= 0 || zipOffset >= bytes.size) {
            throw IllegalArgumentException("CRX 文件损坏")
        }
        val zipData = bytes.copyOfRange(zipOffset, bytes.size)
        if (!是Zip魔数(zipData)) {
            throw IllegalArgumentException("CRX 内不是有效 zip")
        }
        return zipData
    }

    /** 从 importScripts(...) 字面量提取依赖脚本（按声明顺序，跳过前面紧挨 try 的调用）。 */
    private fun extractImportScriptsDeps(dir: File, swRelPath: String): List<String> {
        // A leading slash in swRelPath is stripped so the path resolves inside dir.
        val swFile = File(dir, swRelPath.trimStart('/'))
        if (!swFile.isFile) return emptyList()
        val text = runCatching { swFile.readText() }.getOrNull() ?: return emptyList()
        // Only quoted string literals inside the call's parentheses are read; variables and
        // expressions are ignored.
        val importRegex = Regex("""importScripts\s*\(([^)]*)\)""")
        val strRegex = Regex("""['"]([^'"]+)['"]""")
        // LinkedHashSet keeps the first declaration order and drops repeated names.
        val deps = LinkedHashSet<String>()
        for (m in importRegex.findAll(text)) {
            // Looks back at most 24 chars before the call; if they contain try, the call is
            // skipped, so try{importScripts('opt.js')} adds nothing.
            val start = (m.range.first - 24).coerceAtLeast(0)
            val prefix = text.substring(start, m.range.first)
            if (prefix.contains("try")) continue
            for (s in strRegex.findAll(m.groupValues[1])) {
                val raw = s.groupValues[1].trim()
                // Relative names resolve against the worker's directory; worker js/sw.js with
                // importScripts('lib.js') gives js/lib.js, while '/lib.js' gives lib.js.
                val swDir = swRelPath.trimStart('/').substringBeforeLast('/', "")
                val dep = if (raw.startsWith("/") || swDir.isEmpty()) raw.trimStart('/') else "$swDir/$raw"
                // Blank names and imports of the worker itself are dropped.
                if (dep.isBlank() || dep == swRelPath.trimStart('/')) continue
                val depFile = File(dir, dep)
                // Only names that point to existing files under dir are kept.
                if (!depFile.isFile) continue
                // 跳过空或近乎空的文件
                if (depFile.length() <= 1) continue
                deps.add(dep)
            }
        }
        return deps.toList()
    }

    /** 映射 Chrome 特有 permission 名到 Gecko 的等效值。 */
    private fun mapPermissionAliases(root: JSONObject, field: String): Boolean {
        val arr = root.optJSONArray(field) ?: return false
        val out = mutableListOf<String>()
        var changed = false
        for (i in 0 until arr.length()) {
            val v = arr.optString(i)
            // Blank entries are dropped, but the array is only rewritten when some alias was
            // mapped.
            if (v.isBlank()) continue
            val alias = permissionAliases[v]
            if (alias != null && alias != v) {
                out.add(alias)
                changed = true
            } else {
                out.add(v)
            }
        }
        // distinct() removes the duplicate that appears when both alias and target were listed;
        // [declarativeNetRequestWithHostAccess, declarativeNetRequest] becomes
        // [declarativeNetRequest].
        if (changed) root.put(field, JSONArray(out.distinct()))
        return changed
    }

    /**
     * Chrome permission name to Gecko name; an entry whose value equals its key would be ignored
     * by mapPermissionAliases.
     */
    private val permissionAliases: Map<String, String> = mapOf(
        "declarativeNetRequestWithHostAccess" to "declarativeNetRequest",
    )

    /** 替换 zip 内单个条目（如 manifest.json）的内容，没有该条目时追加。 */
    private fun replaceZipEntry(zipBytes: ByteArray, 条目名: String, 新内容: ByteArray): ByteArray {
        val baos = ByteArrayOutputStream(zipBytes.size + 新内容.size)
        ZipOutputStream(baos).use { zos ->
            ZipInputStream(zipBytes.inputStream()).use { zin ->
                var e = zin.nextEntry
                var replaced = false
                while (e != null) {
                    val normalized = e.name.replace('\\', '/')
                    // Matches the entry by its normalized name or with a leading ./, and writes it
                    // back under the plain name.
                    if (normalized == 条目名 || normalized == "./$条目名") {
                        zos.putNextEntry(ZipEntry(条目名))
                        zos.write(新内容)
                        zos.closeEntry()
                        replaced = true
                    } else if (!e.isDirectory) {
                        zos.putNextEntry(ZipEntry(normalized))
                        zin.copyTo(zos)
                        zos.closeEntry()
                    }
                    zin.closeEntry()
                    e = zin.nextEntry
                }
                if (!replaced) {
                    zos.putNextEntry(ZipEntry(条目名))
                    zos.write(新内容)
                    zos.closeEntry()
                }
            }
        }
        val out = baos.toByteArray()
        if (!是Zip魔数(out)) {
            throw IllegalStateException("替换 zip 条目后不是有效 zip")
        }
        return out
    }

    /** 扩展页（action/options/ask）注入 shim；返回是否改了页面。 */
    private fun injectOpenTabShim(dir: File): Boolean {
        // The shim file is written at the extension root on every call, even when no page ends up
        // edited.
        File(dir, OPEN_TAB_SHIM_FILE).writeText(OPEN_TAB_SHIM_SOURCE.trimStart())
        var patched = 0
        // Only these three root-level pages are considered; other HTML files are left alone.
        listOf("action.html", "options.html", "ask.html").forEach { name ->
            val page = File(dir, name)
            if (!page.isFile) return@forEach
            val html = page.readText()
            // A page that already mentions the shim file name is skipped, so repeated runs do not
            // add a second tag.
            if (html.contains(OPEN_TAB_SHIM_FILE)) return@forEach
            val tag = "<script src=\"$OPEN_TAB_SHIM_FILE\"></script>"
            // The tag goes right after the first literal <head>, ahead of the page's other head
            // scripts; a head tag with attributes does not match, so the tag is placed before the
            // whole document instead.
            val next = if (html.contains("<head>", ignoreCase = true)) {
                Regex("<head>", RegexOption.IGNORE_CASE).replaceFirst(html, "<head>\n    $tag")
            } else {
                "$tag\n$html"
            }
            page.writeText(next)
            patched++
        }
        // True only when at least one page was edited; writing the shim file alone does not count.
        return patched > 0
    }

    /**
     * Exact string match; a missing or non-array field gives false.
     */
    private fun permissionArrayContains(root: JSONObject, field: String, 值: String): Boolean {
        val arr = root.optJSONArray(field) ?: return false
        for (i in 0 until arr.length()) if (arr.optString(i) == 值) return true
        return false
    }

    private fun extractToDir(zipBytes: ByteArray, dir: File) {
        ZipInputStream(zipBytes.inputStream()).use { zin ->
            var entry = zin.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    // Backslashes are normalized and leading slashes removed, so an entry named
                    // /a\b.js lands at dir/a/b.js.
                    val name = entry.name.replace('\\', '/').trimStart('/')
                    // Blank names and names containing .. are skipped without error.
                    if (name.isNotBlank() && !name.contains("..")) {
                        val out = File(dir, name)
                        // Parent directories are created on demand, since a zip need not list
                        // directory entries before the files in them.
                        out.parentFile?.mkdirs()
                        FileOutputStream(out).use { zin.copyTo(it) }
                    }
                }
                zin.closeEntry()
                entry = zin.nextEntry
            }
        }
        // A root manifest.json must exist after extraction, or the package is rejected.
        if (!File(dir, "manifest.json").isFile) {
            throw IllegalArgumentException("扩展缺少 manifest.json")
        }
    }

    /**
     * Result of adaptManifest: the gecko id found or assigned, whether anything was rewritten, and
     * whether files besides manifest.json changed so the whole directory must be repacked.
     */
    data class Manifest适配(
        val geckoId: String,
        val 已改写: Boolean,
        val 须整包: Boolean = false,
    )

    /**
     * browser_specific_settings.gecko.id is preferred over applications.gecko.id, and blank ids
     * count as missing.
     */
    private fun JSONObject.readGeckoId(): String? {
        readGeckoIdFrom(this.optJSONObject("browser_specific_settings"), "gecko")?.let { return it }
        readGeckoIdFrom(this.optJSONObject("applications"), "gecko")?.let { return it }
        return null
    }

    private fun readGeckoIdFrom(obj: JSONObject?, key: String): String? =
        obj?.optJSONObject(key)?.optString("id")?.takeIf { it.isNotBlank() }

    /** 移除 chrome: / chrome-extension: 开头的 host 权限。 */
    private fun filterHostPermissions(root: JSONObject, field: String): Boolean {
        val arr = root.optJSONArray(field) ?: return false
        val out = mutableListOf<String>()
        for (i in 0 until arr.length()) {
            val v = arr.optString(i)
            if (v.isNullOrBlank()) continue
            if (v.startsWith("chrome:") || v.startsWith("chrome-extension:")) continue
            out.add(v)
        }
        // Returns false when every entry was kept; dropping blanks alone also counts as a change.
        if (out.size == arr.length()) return false
        root.put(field, JSONArray(out))
        return true
    }

    private fun filterStringArray(root: JSONObject, field: String, blocked: Set<String>): Boolean {
        val arr = root.optJSONArray(field) ?: return false
        val out = mutableListOf<String>()
        for (i in 0 until arr.length()) {
            val v = arr.optString(i)
            if (v.isNullOrBlank()) continue
            if (v in blocked || v.startsWith("chrome://")) continue
            out.add(v)
        }
        if (out.size == arr.length()) return false
        root.put(field, JSONArray(out))
        return true
    }

    /**
     * Runs patchJsContent over every .js file under dir and overwrites only the files it changed;
     * unreadable files are skipped.
     */
    private fun adaptChromePageDetection(dir: File): Boolean {
        var patched = 0
        dir.walkTopDown().forEach { file ->
            if (!file.isFile || file.extension != "js") return@forEach
            val bytes = runCatching { file.readBytes() }.getOrNull() ?: return@forEach
            val out = patchJsContent(bytes) ?: return@forEach
            file.writeBytes(out)
            patched++
        }
        return patched > 0
    }

    private fun adaptManifest(dir: File, 兜底Id: String): Manifest适配 {
        val manifestFile = File(dir, "manifest.json")
        if (!manifestFile.isFile) {
            throw IllegalArgumentException("扩展缺少 manifest.json")
        }
        val root = JSONObject(manifestFile.readText())
        var changed = false
        var geckoId = root.readGeckoId()
        // Example: a manifest with no gecko id gets browser_specific_settings.gecko set to {id:
        // 兜底Id, data_collection_permissions: {required: ["none"]}}.
        if (geckoId.isNullOrBlank()) {
            geckoId = 兜底Id
            val bss = root.optJSONObject("browser_specific_settings") ?: JSONObject().also {
                root.put("browser_specific_settings", it)
            }
            val gecko = bss.optJSONObject("gecko") ?: JSONObject().also { bss.put("gecko", it) }
            gecko.put("id", 兜底Id)
            // 补 data_collection_permissions
            if (!gecko.has("data_collection_permissions")) {
                gecko.put(
                    "data_collection_permissions",
                    JSONObject().put("required", JSONArray().put("none")),
                )
            }
            changed = true
        }
        // 已有 gecko id 时也补 data_collection_permissions
        runCatching {
            // After the branch above the key already exists, so nothing is added twice. When the
            // id came only from applications, browser_specific_settings.gecko may be absent and
            // this step does nothing.
            val bss = root.optJSONObject("browser_specific_settings")
            val gecko = bss?.optJSONObject("gecko")
            if (gecko != null && !gecko.has("data_collection_permissions")) {
                gecko.put(
                    "data_collection_permissions",
                    JSONObject().put("required", JSONArray().put("none")),
                )
                changed = true
            }
        }
        // incognito: split 改为 spanning
        if (root.optString("incognito") == "split") {
            root.put("incognito", "spanning")
            changed = true
        }
        val background = root.optJSONObject("background")
        if (background != null) {
            // optString gives an empty string for a missing key, which takeIf turns into null.
            val swPath = background.optString("service_worker")
                .takeIf { it.isNotBlank() }
            // Converts only when neither scripts nor page exists; for example service_worker sw.js
            // that imports lib.js becomes scripts [lib.js, sw.js], and type is removed.
            if (swPath != null && !background.has("scripts") && !background.has("page")) {
                val depScripts = extractImportScriptsDeps(dir, swPath)
                val scripts = JSONArray()
                for (s in depScripts) scripts.put(s)
                scripts.put(swPath)
                background.remove("service_worker")
                background.remove("type")
                background.put("scripts", scripts)
                changed = true
            } else {
                // 已是单个 scripts 时也前置其 importScripts 依赖
                val scripts = background.optJSONArray("scripts")
                // A single-entry scripts list gets its importScripts dependencies placed in front;
                // longer lists are left as they are.
                if (scripts != null && scripts.length() == 1 && !background.has("page")) {
                    val bgRel = scripts.optString(0).takeIf { it.isNotBlank() }
                    if (bgRel != null) {
                        val depScripts = extractImportScriptsDeps(dir, bgRel)
                        if (depScripts.isNotEmpty()) {
                            val all = JSONArray()
                            for (d in depScripts) all.put(d)
                            all.put(bgRel)
                            background.put("scripts", all)
                            changed = true
                        }
                    }
                }
            }
        }
        // 移除 Chrome 专属字段
        for (k in listOf("update_url", "key", "minimum_chrome_version", "offline_enabled", "omnibox")) {
            if (root.has(k)) { root.remove(k); changed = true }
        }
        // Chrome-only permissions are removed from both required and optional lists before alias
        // mapping.
        if (filterStringArray(root, "permissions", chromeOnlyPermissions)) changed = true
        if (filterStringArray(root, "optional_permissions", chromeOnlyPermissions)) {
            changed = true
        }
        if (mapPermissionAliases(root, "permissions")) {
            changed = true
        }
        if (mapPermissionAliases(root, "optional_permissions")) {
            changed = true
        }
        // Only host_permissions is filtered for chrome: schemes; other manifest fields are not
        // scanned.
        if (filterHostPermissions(root, "host_permissions")) changed = true
        // userScripts 挪到 optional_permissions
        if (moveUserScriptsToOptional(root)) changed = true
        var needsRepack = false
        // 改过 JS 或注入了 shim 时须整包重打
        if (adaptChromePageDetection(dir)) {
            changed = true
            needsRepack = true
        }
        // The shim file is written even when this returns false; it is then only shipped if some
        // other step forces a repack.
        if (injectOpenTabShim(dir)) {
            changed = true
            needsRepack = true
        }
        // The manifest is written back only when something changed, pretty-printed with indent 2.
        if (changed) manifestFile.writeText(root.toString(2))
        return Manifest适配(geckoId, changed, needsRepack)
    }

    /**
     * 准备 WebExtension.install 用的 .xpi。
     * CRX 先取出内部 zip；适配后未改写的 XPI 原样返回，否则输出写到 app cache。
     */
    fun 准备安装包(源: File): File {
        val bytes = 源.readBytes()
        // CRX is checked first; input that is neither CRX nor ZIP by its magic bytes is rejected.
        val isCrx = 是Crx魔数(bytes)
        val zipBytes = if (isCrx) {
            extractZipFromCrx(bytes)
        } else if (是Zip魔数(bytes)) {
            bytes
        } else {
            throw IllegalArgumentException("不是有效的 XPI / CRX")
        }
        // Each call gets its own work directory named from nanoTime, which the finally block
        // deletes whatever happens.
        val workDir = File(App.getContext().cacheDir, "ext-install/work-${System.nanoTime()}")
        workDir.mkdirs()
        return try {
            extractToDir(zipBytes, workDir)
            // The hash is taken over the inner zip, not the CRX wrapper, so the same package
            // contents give the same fallback id and output path.
            val hash = sha256(zipBytes).take(16)
            val fallbackId = "ext-$hash@crx.installer.example"
            val adapt = adaptManifest(workDir, fallbackId)
            // 未改写的 XPI 原样返回
            if (!isCrx && !adapt.已改写) {
                // A return from inside try still runs the finally cleanup.
                return 源
            }
            val fixedXpi = if (adapt.须整包) {
                packXpiFromDir(workDir)
            } else {
                // 原 zip 中仅替换 manifest.json，失败时整包重打
                val manifestText = File(workDir, "manifest.json").readText()
                runCatching {
                    // Keeps every other entry as in the original zip; any exception here falls
                    // back to a full repack of workDir.
                    replaceZipEntry(zipBytes, "manifest.json", manifestText.toByteArray(Charsets.UTF_8))
                }.getOrElse { packXpiFromDir(workDir) }
            }
            // The output is named by the hash, so a later install of the same contents overwrites
            // it.
            val out = File(App.getContext().cacheDir, "ext-install/$hash.xpi")
            out.parentFile?.mkdirs()
            out.writeBytes(fixedXpi)
            out
        } finally {
            workDir.deleteRecursively()
        }
    }

    /** 指纹变化时逐个就地修补已安装扩展的 XPI，返回改动的数量。 */
    fun 就地修补已装Xpi(): Int {
        // Returns 0 early when 浏览内核已绑定 is false, without touching the stamp.
        if (!浏览内核已绑定()) return 0
        val activity = 浏览内核上下文()
        synchronized(patchLock) {
            // Profiles are the subdirectories of filesDir/mozilla, and .xpi files are looked up in
            // each profile's extensions folder.
            val root = File(activity.filesDir, "mozilla")
            val stamp = File(activity.filesDir, "gecko-xpi-patch.stamp")
            val fp = currentXpiFingerprint(root)
            // A stamp equal to the current fingerprint means no .xpi was added, removed or changed
            // in size or mtime and PATCH_VERSION is the same since the last pass.
            if (runCatching { stamp.readText() }.getOrNull() == fp) return 0
            if (!root.isDirectory) {
                // With no mozilla directory, the stamp records the bare version fingerprint such
                // as 6| and nothing is patched.
                runCatching { stamp.writeText(fp) }
                return 0
            }
            var patched = 0
            root.listFiles()?.filter { it.isDirectory }?.forEach { profile ->
                val ext = File(profile, "extensions")
                if (!ext.isDirectory) return@forEach
                ext.listFiles()?.filter { it.isFile && it.name.endsWith(".xpi") }?.forEach { xpi ->
                    runCatching { if (patchSingleXpiInPlace(xpi)) patched++ }
                }
            }
            // The fingerprint is recomputed after patching because rewritten files have new sizes
            // and times; storing the earlier value would trigger another full pass next time.
            runCatching { stamp.writeText(currentXpiFingerprint(root)) }
            return patched
        }
    }

    fun 格式化错误(error: Throwable?): String {
        // A null error gives the generic failure text.
        if (error == null) return App.getString(R.string.安装失败)
        try {
            (error as? org.mozilla.geckoview.WebExtension.InstallException)?.let { installError ->
                val base = when (installError.code) {
                    -5 -> App.getString(R.string.扩展安装_未签名)

                    -4 -> App.getString(R.string.扩展安装_无法写入)

                    -11 -> App.getString(R.string.扩展安装_不兼容)

                    -2 -> App.getString(R.string.扩展安装_文件校验失败)

                    -1 -> App.getString(R.string.扩展安装_网络错误)

                    -10 -> App.getString(R.string.扩展安装_已拦截)

                    -3 -> App.getString(R.string.扩展安装_无效)

                    -100 -> App.getString(R.string.扩展安装_已取消)

                    -101 -> App.getString(R.string.扩展安装_已推迟)

                    else -> App.getString(R.string.安装失败)
                }
                // The text is built as the mapped message, then ： and the extension name if
                // present, then the exception message on a new line.
                return buildString {
                    append(base)
                    installError.extensionName?.takeIf { it.isNotBlank() }?.let { n ->
                        append("：").append(n)
                    }
                    installError.message?.takeIf { it.isNotBlank() }?.let { m ->
                        append("\n").append(m)
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // InstallException 类不可用时走通用处理
        }
        // Errors that are not InstallException, and runs where that class cannot be loaded, fall
        // back to the message or toString().
        return error.message?.takeIf { it.isNotBlank() } ?: error.toString()
    }
}

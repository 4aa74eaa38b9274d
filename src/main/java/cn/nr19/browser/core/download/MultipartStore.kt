/*
 * Saves per-task segment progress for multipart downloads in a small text index under
 * filesDir/download-parts, and reads it back to resume. The format is a "v1" line, a "total=N"
 * line, then one "start,end,downloaded" line per segment. savePartsIndex writes through a
 * temporary file, and loadParts rejects the whole index on any malformed value. isSparseFile uses
 * two checks to judge whether a file's content looks unwritten.
 */
package cn.nr19.browser.core.download

import android.system.Os
import cn.obsavan.apps.App
import okio.Buffer
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import java.io.File
import java.io.RandomAccessFile

object MultipartStore {
    /**
     * Creates the directory on every call and returns
     * "<filesDir>/download-parts/<taskId>.multipart".
     */
    fun getPartsFile(taskId: String): Path {
        val root = File(App.instance.filesDir, "download-parts").apply { mkdirs() }
        return File(root, "$taskId.multipart").absolutePath.toPath()
    }

    fun savePartsIndex(path: Path, total: Long, segments: List<DownloadSegment>) {
        val fileSystem = FileSystem.SYSTEM
        val content = buildString {
            appendLine("v1")
            appendLine("total=$total")
            for (segment in segments) {
                // Clamps downloaded to 0..length() before writing; e.g. start 0, end 1023,
                // downloaded 512 is written as "0,1023,512".
                val downloaded = segment.downloaded.coerceIn(0, segment.length())
                appendLine("${segment.start},${segment.end},$downloaded")
            }
        }
        // Content is written to a ".tmp" path beside the index, which is then moved atomically
        // onto the index path.
        val tmp = path.parent?.div("${path.name}.tmp") ?: "${path}.tmp".toPath()
        fileSystem.sink(tmp).buffer().use { sink -> sink.writeUtf8(content) }
        fileSystem.atomicMove(tmp, path)
    }

    fun isSparseFile(file: File): Boolean {
        if (!file.isFile) {
            return false
        }
        val size = file.length()
        if (size <= 0) {
            return false
        }
        // Far fewer allocated blocks than the length means the file has holes
        val sparse = runCatching {
            // st_blocks counts 512-byte units. A 4 MiB file with 2000 blocks (about 1 MiB
            // allocated) is sparse, while one with 8192 blocks is not. Files under 2 MiB always
            // skip this check, and a stat failure gives false and falls through.
            val blocks = Os.stat(file.absolutePath).st_blocks * 512L
            size >= 2L * 1024 * 1024 && blocks < size / 2
        }.getOrDefault(false)
        if (sparse) {
            return true
        }
        // A file whose first bytes are all zero is treated as not yet written
        return runCatching {
            RandomAccessFile(file, "r").use { input ->
                if (input.length() <= 0L) {
                    return@use true
                }
                val buf = ByteArray(64)
                val read = input.read(buf)
                if (read <= 0) {
                    return@use true
                }
                // A fully allocated file whose first 64 bytes are zero still counts as sparse. A
                // read error gives false.
                buf.take(read).all { b -> b == 0.toByte() }
            }
        }.getOrDefault(false)
    }

    fun loadParts(path: Path): DownloadSegments? {
        val fileSystem = FileSystem.SYSTEM
        if (!fileSystem.exists(path)) return null
        // Any read failure becomes empty text, and so a null result.
        val text = runCatching {
            val source = fileSystem.source(path)
            val buffer = Buffer()
            try {
                buffer.writeAll(source)
                buffer.readUtf8()
            } finally {
                source.close()
                buffer.clear()
            }
        }.getOrNull().orEmpty()
        if (text.isBlank()) return null
        val lines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        // Lines are trimmed and blank ones dropped before indexing, so the header must be exactly
        // "v1" and the next kept line must hold the total.
        if (lines.firstOrNull() != "v1") return null
        val total = lines.getOrNull(1)?.removePrefix("total=")?.toLongOrNull() ?: return null
        if (total <= 0L) return null
        val segments = ArrayList<DownloadSegment>()
        for (line in lines.drop(2)) {
            val parts = line.split(',')
            if (parts.size != 3) return null
            val start = parts[0].toLongOrNull() ?: return null
            val end = parts[1].toLongOrNull() ?: return null
            val downloaded = parts[2].toLongOrNull() ?: return null
            // One bad segment line rejects the whole index instead of being skipped. downloaded is
            // capped at the inclusive length, so "0,99,150" loads with downloaded 100.
            if (end < start || downloaded < 0L) return null
            segments.add(DownloadSegment(start, end, downloaded.coerceAtMost(end - start + 1L)))
        }
        // An index with a valid header but no segment lines also yields null.
        return DownloadSegments(total, segments.takeIf { it.isNotEmpty() } ?: return null)
    }
}

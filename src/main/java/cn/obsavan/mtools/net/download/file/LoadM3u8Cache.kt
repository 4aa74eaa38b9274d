/*
 * Restores the shared playlist from dir/m3u8.json when that file exists, reading it as UTF-8 and
 * closing it through use.
 */
package cn.obsavan.mtools.net.download.file

import kotlin.jvm.internal.Ref
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * 加载 M3U8 缓存（如果存在）
 *
 * 如果 m3u8.json 文件存在，则尝试解析并恢复 M3U8 播放列表
 */
internal suspend fun loadM3u8Cache(
    dir: Path,
    m3u8: Ref.ObjectRef<MDownTask.M3u8Playlist?>
) {
    val path = dir / "m3u8.json"

    // A missing file ends the chain and leaves m3u8 unchanged. Read errors are not caught here.
    path
        .takeIf(FileSystem.SYSTEM::exists)
        ?.let(FileSystem.SYSTEM::source)
        ?.buffer()
        ?.use { it.readUtf8() }
        ?.also { jsonString ->
            try {
                // Malformed JSON keeps the earlier value, while a JSON null sets it to null.
                m3u8.element = Json.decodeFromString<MDownTask.M3u8Playlist?>(jsonString)
            } catch (e: Exception) {
                // 忽略解析错误
            }
        }
}

/*
 * Restores a saved playlist from dir/m3u8.json into the shared m3u8 ref.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.mtools.net.download.MDownTask.M3u8
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path
import okio.buffer
import kotlin.jvm.internal.Ref

fun MDownTask.loadM3u8Cache(dir: Path, m3u8: Ref.ObjectRef<M3u8?>): Unit? {
    val path = dir.resolve("m3u8.json")
    val fileSystem = FileSystem.SYSTEM
    val text = if (!fileSystem.exists(path)) null else fileSystem.source(path).buffer().use { it.readUtf8() }
    // Returns null when the file is absent and Unit otherwise. A parse error leaves m3u8.element
    // unchanged.
    return text?.let {
        try {
            // Because the serializer is nullable, a JSON null sets the element to null.
            m3u8.element = Json.decodeFromString(M3u8.serializer().nullable, it)
        } catch (e: Exception) {
            // 缓存解析失败时忽略
        }
    }
}

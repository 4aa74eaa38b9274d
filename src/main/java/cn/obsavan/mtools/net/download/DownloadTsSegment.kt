/*
 * Saves one TS segment as "<position>.ts" in dir. A fileSize of 0 means the segment's info has not
 * been loaded yet. In that case loadTsInfo fills it in first, and the whole playlist is saved to
 * m3u8.json so loadM3u8Cache can restore it.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.mtools.net.Downloader
import cn.obsavan.mtools.net.download.MDownTask.M3u8
import cn.obsavan.mtools.net.download.MDownTask.TsSegment
import files.FileIo
import io.ktor.http.Headers
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.Json
import okio.Path

suspend fun MDownTask.downloadTsSegment(
    ts: TsSegment,
    toolsTask: ToolsTask,
    dir: Path,
    m3u8: Ref.ObjectRef<M3u8?>,
    headers: Headers
) {
    // 获取或加载 TS 信息
    if (ts.fileSize == 0L) {
        // This value goes only to loadTsInfo; the download below uses the headers parameter
        // instead.
        val client = toolsTask.headers()
        loadTsInfo(ts, client)
        // The m3u8 ref must already be set or !! throws. The playlist file is rewritten for each
        // segment that needed loading.
        FileIo.writeText(dir.resolve("m3u8.json"), Json.encodeToString(M3u8.serializer(), m3u8.element!!))
    }

    // 执行 TS 下载并保存到文件
    Downloader.download(
        ts.url,
        headers,
        ts.fileSize,
        dir.resolve("${ts.position}.ts"),
        null,
        ts.acceptRange)
}

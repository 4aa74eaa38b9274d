/*
 * Downloads one TS segment into dir as "<position>.ts". When the segment's fileSize is still 0, it
 * first calls task.loadTsInfo and then writes the shared playlist to m3u8.json, which
 * loadM3u8Cache reads back.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.NetUtils
import cn.obsavan.mtools.net.download.DownloadItem
import files.FileUtils
import io.ktor.http.Headers
import kotlin.jvm.internal.Ref
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.Path

/**
 * 下载单个 TS 片段
 */
internal suspend fun downloadTsSegment(
    ts: MDownTask.TsSegment,
    task: MDownTask,
    taskItem: DownloadItem,
    dir: Path,
    m3u8: Ref.ObjectRef<MDownTask.M3u8Playlist?>,
    headers: Headers
) {
    // 尚无片段信息时先加载，并保存播放列表
    if (ts.fileSize == 0L) {
        task.loadTsInfo(ts, taskItem.requestHeaders())

        // Encodes the whole shared playlist, which may be null, and overwrites any earlier cache
        // file.
        val json = Json.encodeToString(m3u8.element)
        FileUtils.writeText(dir / "m3u8.json", json)
    }

    // Uses ts.fileSize and ts.acceptRange as they are after any loading above.
    NetUtils.downloadFileNormally(
        ts.url,
        headers,
        ts.fileSize,
        dir / "${ts.position}.ts",
        null,
        ts.acceptRange,
    )
}

/*
 * Holds one download's request settings (url, cookie, headers, target directory and name) and its
 * progress counters as plain mutable fields. isM3u8 decides by file extension whether the target
 * is an HLS playlist, and getSavePath builds the output path from saveDir and fileName.
 */
package cn.obsavan.mtools.net.download;

import app.compat.CompatFns;

import java.util.HashMap;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;

/**
 * @Des : 下载信息
 */
public final class DownloadInfo {
    @NotNull
    public String url = "";
    @NotNull
    public String saveDir = "";
    @NotNull
    public String cookie = "";
    @NotNull
    public String tag = "";
    public long fileLength = -1;
    public int threadCount;
    public long totalSize;
    public long downloadedSize;
    public int status;
    @Nullable
    public HashMap<String, String> headers;
    @Nullable
    public String fileName;

    public DownloadInfo() {
    }

    public final boolean isM3u8() {
        // 去掉地址中的查询参数和锚点后再判断扩展名
        if (StringsKt.endsWith(StringsKt.substringBefore(StringsKt.substringBefore(this.url, '?', this.url), '#', StringsKt.substringBefore(this.url, '?', this.url)), ".m3u8", true)) {
            return true;
        }
        String str = this.fileName;
        if (str == null) {
            return false;
        }
        return StringsKt.endsWith(StringsKt.substringBefore(str, '?', str), ".m3u8", true);
    }

    @NotNull
    public final String getSavePath() {
        // A slash is added only when saveDir lacks one, so "/sd" and "/sd/" both give "/sd/". A
        // null fileName leaves just that directory path.
        String saveDir = StringsKt.endsWith(this.saveDir, "/", false) ? this.saveDir : CompatFns.concat(this.saveDir, "/");
        String str = this.fileName;
        if (str == null) {
            str = "";
        }
        return CompatFns.concat(saveDir, str);
    }
}

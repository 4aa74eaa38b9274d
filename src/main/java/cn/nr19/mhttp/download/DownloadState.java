package cn.nr19.mhttp.download;

// 下载状态, 下载中/暂停/错误
public enum DownloadState {
    /**
     * Reordering these states changes their ordinal() values.
     */
    downloading, // 下载中
    complete,// 完成
    pause, // 暂停
    error, // 错误
    stop, // 停止
    none,
    lineup // 排队
    ;
}

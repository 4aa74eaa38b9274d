/*
 * Receives download task events: a task being added, a text message with a scoped flag, and a task
 * finishing.
 */
package cn.obsavan.mtools.net.download;

import org.jetbrains.annotations.NotNull;

/**
 * 下载中的状态回调
 */
public interface DownloadListener {

    void onTaskAdded(@NotNull DownloadInfo info);

    void onTaskMessage(@NotNull String message, boolean isScoped);

    void onTaskDone(@NotNull DownloadInfo info);

}

package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * m3u8 下载任务记录：taskId 对应 DownloadSql，tmpPath 存放分片
 */
class M3U8Sql : LitePalSupport() {
    var id = 0L
    var taskId = 0L
    var fileName = ""
    var tmpPath = ""
    var state = 0
}

package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * 缓存记录：sign 为缓存文件名，sort 为缓存类别，time 为写入时间，stime 为有效秒数（-1 不过期）
 */
class CacheSql : LitePalSupport() {
    @JvmField var id = 0L
    @JvmField var sign = ""
    @JvmField var sort = ""
    @JvmField var time = 0L
    @JvmField var stime = 0
}

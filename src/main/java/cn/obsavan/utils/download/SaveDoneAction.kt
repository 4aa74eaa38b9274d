package cn.obsavan.utils.download

import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.DownloadSql

import kotlin.jvm.internal.Lambda

internal class SaveDoneAction(private val sql: DownloadSql) : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(it: Int) {
        // Only choice 0 opens the file. m3u8 downloads are looked up in AppData.m3u8Dir, not
        // sql.dir.
        if (it == 0) {
            if (sql.isM3u8) Mg.open(AppData.m3u8Dir + sql.name) else Mg.open(sql.dir + sql.name)
        }
    }

}

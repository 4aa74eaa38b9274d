package cn.obsavan.utils.download

import cn.obsavan.apps.AppData
import app.action2.UrlRouter
import cn.obsavan.apps.sql.DownloadSql

import kotlin.jvm.internal.Lambda

internal class SaveDoneAction(private val sql: DownloadSql) : Lambda<Unit>(1), (Int) -> Unit {
    override fun invoke(it: Int) {
        // Only choice 0 opens the file. m3u8 downloads are looked up in AppData.appDownloadDir,
        // where the merged file is written, not sql.dir.
        if (it == 0) {
            if (sql.isM3u8) UrlRouter.openLink(AppData.appDownloadDir + sql.name, "", false, false, false, false, 0) else UrlRouter.openLink(sql.dir + sql.name, "", false, false, false, false, 0)
        }
    }

}

/*
 * Opens the downloaded file recorded in a DownloadSql row, using the given activity.
 */
package cn.obsavan.utils.download

import androidx.appcompat.app.AppCompatActivity

import cn.obsavan.apps.sql.DownloadSql

import kotlin.jvm.internal.Lambda
import app.files.FileUtils2

internal class SaveToDirAction(private val sql: DownloadSql) : Lambda<Unit>(1), (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val path = sql.dir
        val name = sql.name
        // A slash is added only when dir lacks one.
        FileUtils2.openFile(it, path + if (path.endsWith("/")) name else "/$name")
    }

}

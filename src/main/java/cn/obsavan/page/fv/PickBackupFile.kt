/*
 * Accepts a picked document only when its URI path ends in mbak or mzip, copies it into a local
 * file and imports that file as a backup.
 */
package cn.obsavan.page.fv

import android.content.Intent
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.factory.BackupsFactory

object PickBackupFile : (Intent) -> Unit {
    override fun invoke(intent: Intent) {

        // An intent without data is ignored silently.
        val uri = intent.data ?: return

        val path = uri.path
        // mbak is matched ignoring case, the old mzip suffix only as written
        val supported = path?.endsWith("mbak", ignoreCase = true) == true
                || path?.endsWith("mzip", ignoreCase = false) == true
        if (!supported) {
            DiaUtils.showToast("仅支持后缀为 mbak 或 mzip（旧版）备份文件")
            return
        }
        // The suffix test reads the URI path text only; a failed copy ends with a toast.
        val file = UrlRouter.copyUriToFile(uri, null)
        if (file == null) {
            DiaUtils.showToast("读取备份数据失败")
            return
        }
        BackupsFactory().importBackup(file.path)
    }
}

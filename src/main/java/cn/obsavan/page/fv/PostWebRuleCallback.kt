/*
 * Uploads a backup once the cloud-backup confirm dialog returns choice 0: it saves the WebDAV
 * settings, checks login, then builds an archive on a background thread and posts it. The loading
 * dialog is closed on both the build-failure path and in the upload callback, and the archive file
 * is deleted after the post call.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.WebDavRule
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.factory.BackupsFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.utils.WebDAVFactory
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import java.io.File

/** Confirm callback that uploads a freshly built backup to the WebDAV server. */
internal class PostWebRuleCallback(private val backups: FvBackups, private val webdata: WebDavRule) : (Int) -> Unit {
    override fun invoke(m: Int){
        if (m == 0){
            backups.saveWebConfig(webdata)

            val factory = WebDAVFactory(webdata)
            factory.checkLogin {
                App.runOnNormalThread {
                    PageMg.showLoadingDialog()
                    val result = BackupsFactory.buildBackupArchive()
                    if (result == null){
                        PageMg.closeLoadingDialog()
                        DiaUtils.showToast(StringUtils.getString(R.string.创建备份失败))
                        // Returns from the background lambda early, skipping the upload.
                        return@runOnNormalThread Unit
                    }

                    val file = File(result)
                    factory.post(file) { code, err ->
                        PageMg.closeLoadingDialog()
                        // Both 0 and 200 count as success, matching the cloud restore path.
                        if (code == 0 || code == 200) {
                            DiaUtils.showResultToast(null, true)
                        } else {
                            DiaUtils.showResultToast(err, false)
                        }
                    }
                    FileUtils.delete(result)
                }
            }
        }
    }
}

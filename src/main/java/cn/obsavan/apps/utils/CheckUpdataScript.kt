/*
 * Fetches a script's update URL, parses the downloaded text into a new script record, and asks the
 * user to confirm when its version is higher. checkUpdataScript feeds the parsed result into
 * checkVersion, whose confirm dialog passes the chosen button index to applyUpdate, which saves
 * the record and writes the file.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.toolutils.utils.toIntValue
import com.blankj.utilcode.util.FileIOUtils

fun checkUpdataScript(sql: WebScriptSql) {
    val text = NetRequestUtils.fetchHtml(0, sql.updataUrl)
    text?.let {
        ExtendUtils.parseUserScript(it, { code, newScript -> checkVersion(sql, code, newScript) })
    }
}

fun checkVersion(script: WebScriptSql, text: String, newScript: WebScriptSql) {
    // Nothing happens when the trimmed versions match or the new version is blank.
    if (newScript.version.trim() != script.version.trim() && newScript.version.trim().isNotEmpty()) {
        // Compare the dot-separated parts numerically; offer the update once the new version is higher.
        val oldVer = script.version.split(".")
        val newVer = newScript.version.split(".")
        // Example: old "1.2" and new "1.2.1" match at indices 0 and 1, then at index 2 the old
        // version has no part, so the update is offered; new "1.1.9" stops at index 1 with no
        // dialog.
        for (index in newVer.indices) {
            // Earlier parts were all equal here, so a longer new version counts as higher.
            if (oldVer.size <= index) {
                App.withActivity(ConfirmOrEditAction(
                    null,
                    "脚本有更新 -- ${script.name}" +
                            " \n\n 新版 ${newScript.version}" +
                            " \n 当前 ${script.version}" +
                            " \n\n 是否更新",
                    "更新",
                    "取消",
                    { which: Int -> applyUpdate(newScript, script, text, which) },
                    0
                ))
                break
            } else if (toIntValue(newVer[index]) > toIntValue(oldVer[index])) {
                App.withActivity(ConfirmOrEditAction(
                    null,
                    "脚本有更新 -- ${script.name}" +
                            " \n\n 新版 ${newScript.version}" +
                            " \n 当前 ${script.version}" +
                            " \n\n 是否更新",
                    "更新",
                    "取消",
                    { which: Int -> applyUpdate(newScript, script, text, which) },
                    0
                ))
                break
            } else if (toIntValue(newVer[index]) < toIntValue(oldVer[index])) {
                // A lower part means the new version is older, so no dialog is shown.
                break
            }
        }
    }
}

fun applyUpdate(newScript: WebScriptSql, script: WebScriptSql, text: String, which: Int) {
    if (which == 0) {
        // The new record inherits the stored script's id, sign and update URL, and its name when
        // the new name is empty.
        newScript.id = script.id
        newScript.assignBaseObjId(script.id)
        if (newScript.name.isEmpty()) newScript.name = script.name
        newScript.sign = script.sign
        newScript.updataUrl = script.updataUrl
        newScript.uptime = System.currentTimeMillis()
        newScript.save()
        App.toast("已更新 - ${newScript.name}")
        // The file is written only after the record is saved.
        FileIOUtils.writeFileFromString(newScript.filePath, text)
    }
}

/*
 * Settings holder for WebDAV sync, Serializable, with every field defaulting to empty or false.
 * localXbelPath supplies the snapshot path, choosing and keeping one on its first call.
 */
package cn.obsavan.apps.conf

import app.files.CommonUtils

import cn.obsavan.apps.AppData

import java.io.File
import java.io.Serializable

/**
 * WebDAV 登录信息与书签同步映射规则，以 JSON 保存在 AppData.bookmarkSyncRulePath
 */
class WebDavRule : Serializable {
    var serverUrl = ""
    var userName = ""
    var userPass = ""

    /** 云端文件路径，接在 serverUrl 之后 */
    var backupPath = ""

    var autoSync = false

    /** 同步轻站（qm:）书签 */
    var lightSite = false

    /** 上次同步成功后的书签快照，首次使用时生成 */
    var xbelPath = ""

    /**
     * Builds names under confTmpDir from an md5 of "xbel", the current nanoTime, serverUrl and
     * backupPath until no file exists at that path. It then stores the name in xbelPath so later
     * calls return the same path; only the path is chosen, and no file is created.
     */
    fun localXbelPath(): String {
        if (xbelPath.isEmpty()) {
            do {
                xbelPath = AppData.confTmpDir + CommonUtils.md5("xbel" + System.nanoTime() + serverUrl + backupPath)
            } while (File(xbelPath).exists())
        }
        return xbelPath
    }
}

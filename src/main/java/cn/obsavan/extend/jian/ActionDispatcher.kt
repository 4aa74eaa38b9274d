/*
 * Acts as a one-argument callback whose action is fixed by the kind given at construction. invoke
 * casts the argument to the type that kind expects and runs one action, such as setting the web
 * view user agent, importing a backup, starting a download or refreshing tabs. Kinds 5 and 6 work
 * as a pair: 5 opens a system file picker and registers an ActionDispatcher(6) as its result
 * handler, and that handler checks and imports the chosen file. Kinds 0 and 4 return a value;
 * every other kind returns Unit.
 */
package cn.obsavan.extend.jian

import android.content.Intent
import app.action2.UrlRouter
import app.fragment2.BaseTabFragment
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ActivityResultHandler
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.factory.BackupManager
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.isBlankString

/**
 * kind selects the branch in invoke. Kinds 1, 2, 9 and 12 do nothing, 8 only shows a toast, and
 * any kind not listed, such as 10, falls through to the tab refresh branch.
 */
class ActionDispatcher(val kind: Int) : (Any?) -> Any? {

    /**
     * Each branch casts p without checking, so passing the wrong type for the kind throws
     * ClassCastException.
     */
    override fun invoke(p: Any?): Any? {
        return when(kind) {
            0 -> {
                val ua = p as String
                AppData.setWebViewUa(ua)
            }
            1 -> Unit
            2 -> Unit
            3 -> {
                // The nav search button's click (QvNav.addSearch): the tab is told about its
                // current page again.
                val tab = p as BaseTabFragment
                // When there is no current page the branch returns early and onPageChanged is not
                // called.
                val fragment = tab.currentPage ?: return Unit
                tab.onPageChanged(fragment)
            }
            4 -> {
                val add = p as 已装火狐扩展
                add.id
            }
            5 -> {
                val dis = p as Int
                // Only the value 0 starts the picker; any other Int is ignored and Unit is
                // returned.
                if (dis == 0x0) {
                    val filePick = ActionDispatcher(6)
                    val rawFile = Intent(Intent.ACTION_GET_CONTENT)
                    rawFile.type = "*/*"//无类型限制
                    // launch is null-checked, so if registration yields nothing the picker is
                    // simply not shown.
                    val launch = App.registerResultCallback(ActivityResultHandler(rawFile, filePick, 0))
                    launch?.launch(rawFile)
                }
                Unit
            }
            6 -> {
                val data = p as Intent
                data.data?.let {
                    val displayName = UrlRouter.queryDisplayName(it)
                    // The suffix check ignores case, so "BACKUP.MBAK" passes; the same display
                    // name is reused for the temp copy's file name.
                    if (!displayName.endsWith(".mbak", true) && !displayName.endsWith(
                            ".mzip",
                            true
                        )
                    ) {
                        DialogUtils2.showMessage("仅支持后缀为 mbak 或 mzip（旧版）备份文件")
                    } else {
                        val copyUriToFile =
                            UrlRouter.copyUriToFile(
                                it,
                                AppData.newTempFilePath(displayName)
                            )
                        // A null copy result is reported to the user and the import is skipped.
                        if (copyUriToFile == null) {
                            DialogUtils2.showMessage("读取备份数据失败")
                        } else {
                            BackupManager().importBackup(copyUriToFile.path)
                        }
                    }
                }
                Unit
            }
            7 -> {
                val path = p as String
                val isDownUrl =
                    !path.isBlankString() && path.contains(".")
                if (isDownUrl) {
                    var fileName: String? = null
                    try {
                        var url = if (path.contains("?")) path.substring(
                            0,
                            path.indexOf("?")
                        ) else path
                        val name = "/"
                        val lsn = url.lastIndexOf(name)
                        // With no slash, the whole query-stripped path is used as the file name.
                        if (lsn != -1) {
                            url = url.substring(lsn + name.length)
                        }
                        fileName = url
                    } catch (e: java.lang.Exception) {
                    }

                    WebUtils.download(fileName, path)
                } else {
                    App.toast(App.getString2(R.string.地址无效))
                }
                Unit
            }
            8 -> {
                App.toast("订阅数据无效")
                Unit
            }
            9 -> Unit
            12 -> Unit
            else -> {
                val tab = p as BaseTabFragment
                tab.refreshTabs()
                Unit
            }
        }
    }
}

/*
 * Runs one of many small deferred actions as a no-argument function, so callers can hand it to a
 * thread or UI runner. The integer kind picks the action, and owner and arg carry its two inputs.
 * Each branch casts owner and arg to the types that kind expects, so a wrong pairing fails with a
 * cast or null error when invoked, not when built. Kind 0 uses PluginManager's log and dialog
 * fields, together with the file-level map of shown dialogs, to merge plugin error messages into
 * one visible dialog. Most other kinds forward to a single view, page or helper call and return
 * its result or Unit.
 */
package app.task

import android.app.AlertDialog
import android.os.Bundle
import app.action.DispatchRunnable
import app.compat.UiDispatchRunnable
import app.text.ErrorLogger
import barcode.BarcodeDecoder
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogClickListener
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.factory.BackupManager
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.QmPage
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.FvCusScan
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.theme.app.Page
import cn.nr19.browser.core.download.DownloadFiles
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianCheckbox
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianRelativeLayout
import cn.nr19.jian_view.view.JianScrollView
import cn.nr19.jian_view.view.JianSwitchView
import com.blankj.utilcode.util.ThreadUtils
import app.fragment2.PageFragment
import java.io.File
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import app.action2.UrlRouter
import com.blankj.utilcode.util.FileIOUtils

/**
 * Keyed weakly by manager, so an entry does not keep a PluginManager reachable; the value is the
 * dialog last shown for it, used to update an open dialog instead of opening a second one.
 */
private val shownErrorDialogs = WeakHashMap<PluginManager, AlertDialog>()

/**
 * 按 kind 分派执行的无参回调
 */
class ActionTask(val owner: Any?, val arg: Any?, val kind: Int) : () -> Any? {

    // Takes the arguments in the order owner, kind, String arg and only reorders them into the
    // primary constructor.
    constructor(owner: Any?, kind: Int, arg: String) : this(owner, arg, kind)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val manager = owner as PluginManager
                val message = arg as String
                // The first message starts the log and creates the builder on the current
                // activity; later messages are appended after a line break.
                if (manager.dialog == null) {
                    manager.log = message; manager.dialog = AlertDialog.Builder(App.instance.activity)
                } else {
                    // A message matching the end of the log is dropped, so the same error repeated
                    // back to back adds nothing; with log "a\nb" and message "b" the call returns
                    // at once.
                    if (manager.log.endsWith(message)) return Unit
                    manager.log = ErrorLogger.concat(manager.log, "\n", message)
                }
                // Message and button are set again on every call, so a later show() carries the
                // merged log.
                manager.dialog?.setMessage(manager.log)
                manager.dialog?.setPositiveButton(App.getString(R.string.确定),
                    DialogClickListener(manager, 2))
                // If the dialog shown earlier for this manager is still on screen, only its text
                // is updated and no second dialog opens.
                val shown = shownErrorDialogs[manager]
                if (shown != null && shown.isShowing) {
                    shown.setMessage(manager.log)
                    return Unit
                }
                // Stores the dialog returned by show(); once it is closed, isShowing is false on
                // the next call, so a fresh dialog is shown.
                shownErrorDialogs[manager] = manager.dialog?.show()
                Unit
            }
            // Fires the 加载到内容 event on the owner's notifier with the page; DeferredAction kind 0
            // fires 加载开始 the same way.
            1 -> {
                (owner as FunctionHost).notifier.dispatchEvent("加载到内容", arg as Page)
                Unit
            }
            2 -> {
                (owner as JianButtonView).提示(arg as String)
            }
            // Roles are swapped here: arg is the card and owner is the value set as 圆角, as in kind
            // 12 for 方向.
            3 -> {
                (arg as JianCardView).setPar("圆角", owner!!)
            }
            4 -> {
                (owner as JianCardView).添加视图(arg as JianViewObject)
            }
            5 -> {
                (owner as JianCheckbox).字体颜色(arg as String)
            }
            6 -> {
                (owner as JianEdit2View).文本(arg as String)
            }
            7 -> {
                (owner as JianEdit2View).setPar("对齐", arg!!)
            }
            8 -> {
                (owner as JianEditView).输入类型(arg as String)
            }
            9 -> {
                (owner as JianImageView).设置样式(arg as String)
            }
            10 -> {
                (owner as JianImageView).setPar("染色", arg!!)
            }
            11 -> {
                (owner as JianRelativeLayout).添加视图(arg as JianViewObject)
            }
            12 -> {
                (arg as JianScrollView).setPar("方向", owner!!)
            }
            13 -> {
                (owner as JianSwitchView).字体颜色(arg as String)
            }
            14 -> {
                (owner as WebKt).openQrText(arg as String)
            }
            15 -> {
                // The callback is passed unchanged to ExtendUtils.installFromMkzs, which decides
                // when it runs.
                val file = owner as File; val callback = arg as (Any?) -> Unit
                ExtendUtils.installFromMkzs(file, callback)
                Unit
            }
            16 -> {
                val jsBack = arg as String; val backupFile = owner as File
                // The reported flag is reset before the pending crash record is checked.
                CrashHandler.reported = false
                // A missing or unreadable pending crash file becomes an empty string, which leads
                // to the backup file being deleted.
                val pending = runCatching {
                    FileIOUtils.readFile2String(CrashHandler.pendingCrashFile(), null)
                }.getOrNull() ?: ""
                if (pending.isNotBlank()) {
                    // 比较已存崩溃日志与当前内容的 fingerprint
                    val pendingFp = CrashHandler.extractField(pending, "fingerprint") ?: ""
                    val currentFp = CrashHandler.extractField(jsBack, "fingerprint") ?: ""
                    // Equal fingerprints, including both absent since each then becomes empty,
                    // drop only the backup file; different ones report the pending record without
                    // a prompt and keep the backup.
                    if (pendingFp == currentFp) {
                        backupFile.delete()
                    } else {
                        CrashHandler.reportSilently(CrashHandler.pendingCrashFile(), pending)
                    }
                } else {
                    backupFile.delete()
                }
                Unit
            }
            17 -> {
                // The .mbak extension is added only when missing: "notes" becomes "notes.mbak",
                // while "notes.mbak" stays as it is.
                val name = arg as String
                (owner as BackupManager).exportBackupToDownload(if (name.endsWith(".mbak")) name else "${name}.mbak")
                Unit
            }
            18 -> {
                val dialog = owner as FvCusScan; val path = arg as String
                // A decoding error becomes a null result; in both cases the result is posted to
                // the dialog as DispatchRunnable kind 12.
                val result = runCatching { BarcodeDecoder.decodeFile(path) }.getOrNull()
                dialog.post(DispatchRunnable(result, dialog, 12))
                Unit
            }
            19 -> {
                val view = owner as ListView; val list = arg as List<*>
                val adapter = view.nAdapter
                // Load-more is switched back on before the refresh, so the end or complete call
                // below acts on an enabled module; a null adapter or module skips these calls.
                adapter?.loadMoreModule?.isEnableLoadMore = true
                view.re()
                // Lists under 20 items take the first branch: 19 items end the loading, while 20
                // or more go to the else branch.
                if (20 > list.size) {
                    view.nAdapter?.loadMoreModule?.loadMoreEnd(false)
                } else {
                    view.nAdapter?.loadMoreModule?.loadMoreComplete()
                }
                Unit
            }
            20 -> {
                val name = arg as String
                val page = owner as AdFilterPage
                // The .txt extension is added only when missing and page.listStr is written; a
                // null path is reported as a failed write.
                val path = DownloadFiles.publishText(
                    if (name.endsWith(".txt")) name else "${name}.txt", page.listStr)
                if (path != null) DialogUtils2.showMessage("${App.getString(R.string.写出文件完毕)}  $path")
                else DialogUtils2.showMessage(App.getString(R.string.写出文件失败))
                Unit
            }
            21 -> {
                val result = arg as String; val dialog = owner as FanyiDialog
                // The fetch runs on the calling thread; only non-null text is handed to the UI
                // thread as UiDispatchRunnable kind 9, so a null result leaves the dialog as it
                // was.
                val text = NetRequestUtils.fetchHtml(0, result)
                if (text != null) ThreadUtils.runOnUiThread(UiDispatchRunnable(dialog, text, 9))
                Unit
            }
            22 -> {
                GeckoWebKt.onRefResult(owner as GeckoWebKt, arg as Ref.ObjectRef<*>)
            }
            // kind 23: nothing constructs it; host.PageHost isn't in the tree
            23 -> Unit
            24 -> {
                (owner as HomePage).upLogo(arg as EON)
            }
            25 -> {
                val state = owner as Bundle; val vObj = arg as Ref.ObjectRef<*>
                // The element's string form goes through UrlRouter.cacheText and the returned
                // value is stored under superDataSign; a null element becomes the text "null".
                state.putString("superDataSign", UrlRouter.cacheText("${vObj.element}"))
            }
            27 -> {
                // The function built from owner, arg and 12 is invoked with the receiver that
                // App.withActivity supplies.
                App.withActivity { io.ktor.util.d(owner as MkVarElementToolsView, arg as String, 12)(this) }
                Unit
            }
            else -> {
                // Every kind not listed above expects a Page owner and a PageFragment arg.
                onResumed(owner as Page, arg as PageFragment)
                Unit
            }
        }
    }

    private fun onResumed(page: Page, pageFragment: PageFragment) {
        // The && checks page equality first, so the cast to QmPage happens only for the fragment's
        // override page, and the last page is selected only while that page is added.
        if (page == pageFragment.overridePage && (page as QmPage).isAdded) {
            pageFragment.selectLastPage()
        }
    }
}

/*
 * Packs up to four captured values and an opcode into one single-argument function object, so a
 * step can be prepared now and run later by code that supplies the last value, usually an
 * activity. Each branch of invoke casts the four slots to the types that branch needs. The slots
 * must therefore be filled in the order the chosen opcode reads them, or invoking throws
 * ClassCastException. All branches return Unit except the last, which returns the dialog it shows.
 */
package app.action2

import android.app.AlertDialog
import android.text.Html
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.composableLambdaInstance
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DialogClickListener
import cn.obsavan.apps.utils.DialogUtils
import cn.obsavan.apps.utils.ShowAppComposable
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.factory.VersionFactory
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.ThreadSizeListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BookmarkItemActions
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.web.script.WebYyScriptApi
import cn.obsavan.toolutils.utils.SeekBarTextUpdater
import cn.nr19.u.view.list.list_ed.EdListView
import app.files.CommonUtils
import app.dialog.PopupManager
import app.files.ViewHelper
import app.task.DeferredAction
import app.ui.ClickDispatcher
import app.ui.SwitchCallable
import cn.obsavan.apps.utils.ClickHandler
import cn.obsavan.apps.utils.UiActionLambda
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref.BooleanRef
import org.json.JSONObject
import com.blankj.utilcode.util.FileIOUtils

/**
 * Opcode picks the branch in invoke. Values outside 0..4 are not rejected; they fall through to
 * the notification-dialog branch.
 */
class ActionLambda(
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val opcode: Int
) : (Any?) -> Any? {

    /**
     * Takes the two strings first and moves them into the third and fourth slots. For example,
     * (title, text, cancel, listener, 1) puts title in thirdArg and cancel in firstArg, which is
     * where branch 1 reads them.
     */
    constructor(
        thirdArg: String,
        fourthArg: String,
        firstArg: Serializable,
        secondArg: Any?,
        opcode: Int
    ) : this(firstArg, secondArg, thirdArg, fourthArg, opcode)

    override fun invoke(arg: Any?): Any? {
        when (this.opcode) {
            0 -> {
                // 安装脚本的回调
                val sql = firstArg as WebScriptSql
                val target = secondArg as WebScriptSql
                val updateUrl = thirdArg as String
                val code = fourthArg as String
                // Here arg is an Int result. When it is 0, sql takes target's id through both id
                // and assignBaseObjId, so the record saved below carries that existing id.
                if (arg as Int == 0) {
                    sql.id = target.id
                    sql.assignBaseObjId(target.id)
                }
                // Only an empty URL is replaced, so a URL already on sql wins over updateUrl.
                if (sql.updataUrl.isEmpty()) {
                    sql.updataUrl = updateUrl
                }
                // The record is saved, announced and synced into the script cache only if writing
                // code to filePath succeeds. If the write fails, nothing is saved and no message
                // appears.
                if (FileIOUtils.writeFileFromString(sql.filePath, code)) {
                    sql.save()
                    App.toast("安装脚本" + sql.name + " 成功")
                    WebScriptCache.syncWebScript(sql.id)
                }
                return Unit
            }

            1 -> {
                // 显示弹窗
                val title = thirdArg as String
                val content = fourthArg as String
                val cancelText = firstArg as String
                val listener = secondArg as (Any?) -> Any?
                val activity = arg as AppCompatActivity
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(title)
                // Content is parsed as HTML, so markup in it is rendered rather than shown as
                // text.
                builder.setMessage(Html.fromHtml(content))
                builder.setPositiveButton(cancelText, DialogClickListener(listener, 0))
                builder.show()
                return Unit
            }

            2 -> {
                val item = firstArg as DialogUtils.AppItem
                val mVersion = secondArg as VersionFactory
                val mSetup = thirdArg as JSONObject
                val deferred = fourthArg as () -> Any?
                val activity = arg as AppCompatActivity

                val switchCallaback = androidx.camera.camera2.adapter.g(mVersion, mSetup, item, deferred)
                val composeContent = composableLambdaInstance(
                    -2125702808,
                    true,
                    ShowAppComposable(item, switchCallaback)
                )
                // The UI is started through App.withActivity, not on the activity passed in as
                // arg. The same switchCallaback object is shared by the composable content and the
                // SwitchCallable.
                App.withActivity { UiActionLambda(SwitchCallable(switchCallaback, 17), composeContent, 3)(this) }
                return Unit
            }

            3 -> {
                // 显示上下文菜单
                val listView = firstArg as EdListView
                val page = secondArg as PrivateSpacePage
                val host = thirdArg as View
                val item = fourthArg as ListItem
                val activity = arg as AppCompatActivity
                val uiParams = PopupManager(activity)
                // The two dp sizes (150dp, and 90dp plus 8px) and an anchor point go to showPopup.
                // The anchor is made of the bookmark list's recorded downX and host's on-screen Y.
                uiParams.showPopup(
                    listView,
                    CommonUtils.dpToPx(150),
                    CommonUtils.dpToPx(90) + 8,
                    page.bookmarkList.downX,
                    ViewHelper.getScreenY(host).toFloat()
                )
                // The item listener is set after the popup is shown. If nAdapter is null, the call
                // is skipped and the items get no action.
                listView.nAdapter?.setOnItemClickListener(BookmarkItemActions(uiParams, listView, item, page))
                return Unit
            }

            4 -> {
                // 设置 SeekBar
                val seekBar = firstArg as SeekBar
                val updateText = secondArg as View
                val logView = thirdArg as TextView
                val sizeListener = fourthArg as ThreadSizeListener
                // In this branch arg is a dialog, not an activity, and both button handlers
                // receive it.
                val dismissableDialog = arg as PopupManager.DismissableDialog
                
                seekBar.setOnSeekBarChangeListener(SeekBarTextUpdater(logView))
                // Both ids are looked up inside updateText. If that view lacks btn0 or btn1,
                // findViewById returns null and setOnClickListener throws.
                updateText.findViewById<View>(R.id.btn0)
                    .setOnClickListener(ClickHandler(dismissableDialog, 3, sizeListener, logView))
                updateText.findViewById<View>(R.id.btn1)
                    .setOnClickListener(ClickDispatcher(dismissableDialog, 8))
                return Unit
            }

            else -> {
                val title = thirdArg as String
                val text = fourthArg as String
                val endCondition = firstArg as BooleanRef
                val latch = secondArg as CountDownLatch
                val activity = arg as AppCompatActivity
                // The script's notification dialog (WebYyScriptApi.notification): confirming marks it
                // done and releases the waiting script thread.
                val builder = AlertDialog.Builder(activity)
                if (title.isNotEmpty()) {
                    builder.setTitle(title)
                }
                builder.setMessage(text)
                builder.setPositiveButton("确定") { _, _ ->
                    endCondition.element = true
                    latch.countDown()
                }
                // Cancelling also releases the latch but leaves endCondition false, so the waiting
                // thread can tell a cancel from a confirm.
                builder.setOnCancelListener {
                    latch.countDown()
                }
                // Returns the shown AlertDialog; this is the only branch with a result other than
                // Unit.
                return builder.show()
            }
        }
    }
}

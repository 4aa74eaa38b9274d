/*
 * Turns two captured values and a case number into one two-argument callback; invoke runs one of
 * six behaviours picked by caseIndex. The behaviours are: set up an extension grid in a dialog,
 * keep a select-all box in step with item selection, save an extension record and rewrite its
 * folder, copy a returned file URI to a path, forward a string to another BiFunction, or log and
 * report a found video. Each branch casts its captures and arguments to fixed types, so a value of
 * the wrong type throws ClassCastException. Cases 1 to 4 return Unit, and the last two return
 * whatever they call.
 */
package androidx.compose.ui.tooling

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.ItemTouchHelper
import app.browser.DialogClickHandler
import app.browser.DismissAndRunListener
import app.browser.DismissClickListener
import app.browser.ExtensionListLayout
import app.browser.ListClickHandler
import callbacks.FlagCallback
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.VideoParserWebView
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.EON
import functions.BiFunction
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import listview.ListItemTouchCallback
import app.action2.UrlRouter
import app.files.CommonUtils
import java.io.File
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils

/**
 * The fields are set once in the constructor, and caseIndex is a val, so a given instance always
 * runs the same branch of invoke.
 */
class a_2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val caseIndex: Int,
) : BiFunction<Any?, Any?, Any?> {

    // Takes the string as the first capture and the other value as the second
    constructor(second: Any?, first: String?, caseIndex: Int) : this(first, second, caseIndex)

    /**
     * Any caseIndex outside 1 to 5 falls through to the script-callback branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseIndex) {
            // Expects first to be the dialog's content view, second the ExtensionListLayout whose
            // items are shown, p1 the Dialog and p2 an Activity.
            1 -> {
                val view = first as View
                val layout = second as ExtensionListLayout
                val dialog = p1 as Dialog
                p2 as Activity
                val listView = view.findViewById<ListView>(R.id.listView)
                // Number of columns that fit, at least one
                val columns = AppData.statusBarHeight / CommonUtils.dpToPx(90)
                // Integer division truncates, so 600 / 270 gives 2 spans. A quotient of 0 is
                // raised to 1, so setupGrid never gets zero spans.
                val spanCount = if (columns != 0) columns else 1
                listView.setupGrid(R.layout.o_tag_max, spanCount, false)
                // Because of the safe calls, a null adapter skips both colours and the item click
                // handler below without any error.
                listView.nAdapter?.selectedColor = App.getColor(R.color.select)
                listView.nAdapter?.textColor = App.getColor(R.color.name)
                // The layout's items are appended, so anything already in listView.list stays
                // ahead of them.
                listView.list.addAll(layout.mLv.list)
                listView.nAdapter?.setOnItemClickListener(ListClickHandler(dialog, 0, layout, listView))
                // Flag shared by the drag callback and the confirm button
                val moved = Ref.BooleanRef()
                // Attaching the helper lets the grid respond to drag gestures through
                // ListItemTouchCallback.
                ItemTouchHelper(ListItemTouchCallback(listView, FlagCallback(moved, 15)))
                    .attachToRecyclerView(listView)
                // Each button listener is given the dialog. btnYes also gets the moved flag, the
                // grid and the layout it was filled from.
                view.findViewById<View>(R.id.btnCancel).setOnClickListener(DismissClickListener(dialog, 0))
                view.findViewById<View>(R.id.btnYes)
                    .setOnClickListener(DialogClickHandler(dialog, moved, listView, layout, 0))
                view.findViewById<View>(R.id.btnExtentMange)
                    .setOnClickListener(DismissAndRunListener(dialog, 0))
                Unit
            }

            2 -> {
                val listView = first as ListView
                val button = second as CompoundButton
                val selected = p1 as Boolean
                val position = p2 as Int
                // This item's new state is applied before the select-all check below reads the
                // selection. A position with no item is skipped.
                listView.getItem(position)?.isSelected = selected
                // The select-all box is checked only when the list is not empty and every item is selected
                val list = listView.list
                // For example, three items with two selected gives false, so a checked box is
                // cleared. An empty list also gives false.
                val allSelected = list.isNotEmpty() && list.all { it.isSelected }
                if (button.isChecked != allSelected) {
                    button.isChecked = allSelected
                }
                Unit
            }

            3 -> {
                val eon = first as EON
                val callback = second as ValueCallback2<Any?, Any?>
                val sql = p1 as KuoZhanSql?
                p2 as Boolean
                // A null record does nothing, and callback is not called.
                if (sql != null) {
                    sql.save()
                    // The record must have a non-zero id after save. Otherwise an Exception with a
                    // fixed message propagates before any file is touched.
                    if (sql.id == 0L) {
                        throw Exception("保存数据库时失效")
                    }
                    val dir = AppData.extendsDirOf(sql.id)
                    if (sql.id != 0L) {
                        val file = File(dir)
                        // Clear the extension folder, keeping only its data directory
                        if (file.exists() && file.isDirectory) {
                            for (child in file.listFiles()) {
                                if (!child.isDirectory || child.name != "data") {
                                    FileUtils.delete(child)
                                }
                            }
                        }
                    }
                    // This runs after the cleanup, so the old files are gone before the new
                    // main.eon is written from eon.toString(). Callback then receives the saved
                    // record.
                    FileIOUtils.writeFileFromString(dir + "main.eon", eon.toString())
                    callback.invoke(sql)
                }
                Unit
            }

            4 -> {
                val path = first as String
                val callback = second as ValueCallback2<Any?, Any?>
                p1 as Int
                val intent = p2 as Intent
                // A null result means the copy failed. Then only a failure toast is shown, and
                // callback is not invoked.
                val file = UrlRouter.copyUriToFile(intent.data, path)
                if (file == null) {
                    DialogUtils2.showResultToast("读取对应文件失败", false)
                } else {
                    callback.invoke(file.absolutePath)
                }
                Unit
            }

            // Passes true and the string in first to the BiFunction held in second, and returns
            // its result.
            5 -> (second as BiFunction<Any?, Any?, Any?>).invoke(true, first as String)

            else -> {
                // Both p1 and p2 must be Strings. After logging, onFindVideo receives first and
                // p2, and its result is the callback's result.
                App.log(p1 as String, p2 as String, first as String)
                (second as VideoParserWebView).onFindVideo(first, p2, null)
            }
        }
    }

}

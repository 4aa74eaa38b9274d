/*
 * Routes menu and selection callbacks for several list screens through one function object. A
 * constructor records a kind code with an item, data, view and row index, and invoke casts those
 * fields to the types that kind expects. It then reads its argument as a menu position, a string
 * or a list of positions. The branches update item values and redraw the row, open dialogs that
 * carry further callbacks, or hand work to page objects. A kind paired with fields of the wrong
 * types fails with a ClassCastException only when invoke runs.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import android.content.Context
import android.os.Build
import android.view.View
import androidx.compose.foundation.lazy.j_2
import androidx.compose.foundation.n
import androidx.compose.runtime.q
import androidx.lifecycle.compose.f
import studio.lantafen.DataCardView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.PasswordCallback
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.ListDialogShower
import cn.obsavan.apps.utils.TreeMenuActionHandler
import cn.obsavan.extend.studio.mk._layout.TabMainBan.EditItemAction
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchInputCard
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.extend.CopyFileTask
import cn.obsavan.page.extend.OfflinePage
import cn.obsavan.page.extend.SiteSettingsPage
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.nv.UserAgentPage
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.files.CommonUtils
import app.files.ViewHelper
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import permission.PermissionRequest2
import app.action2.UrlRouter
import app.settings.SetupPrefs
import app.text.CommonHelpers
import java.io.File
import com.blankj.utilcode.util.StringUtils

/** Menu callback shared by several lists; [kind] selects which menu it handles. */
class ListItemAction : (Any?) -> Any? {
    /**
     * Selects the branch of invoke. The first constructor fixes it to 3, and the other two take it
     * from the caller.
     */
    val kind: Int
    val item: Any?
    val data: Any?
    val view: Any?
    val index: Int

    /**
     * Sets up the site-settings case. Kind 3 is fixed so that data matches the SiteSettingsPage
     * cast in that branch.
     */
    constructor(item: EdListItem, data: SiteSettingsPage, index: Int, view: View) {
        this.kind = 3
        this.item = item
        this.data = data
        this.index = index
        this.view = view
    }

    constructor(index: Int, kind: Int, item: Any?, data: Any?, view: Any?) {
        this.kind = kind
        this.item = item
        this.data = data
        this.view = view
        this.index = index
    }

    /**
     * Stores the list as data. Kind 1 casts it to ArrayList and the default branch casts it to
     * List.
     */
    constructor(list: List<*>, item: EdListItem, view: Any?, index: Int, kind: Int) {
        this.kind = kind
        this.data = list
        this.item = item
        this.view = view
        this.index = index
    }

    /**
     * For kinds 0 to 4, p1 is an Int position. Kind 5 expects a String, and the default branch
     * expects a list of positions. Every branch returns Unit except kind 5, which returns whatever
     * createDirectoryItem gives back.
     */
    override fun invoke(p1: Any?): Any? {
        // Only the default branch builds up this string.
        var str = ""
        return when (kind) {
            0 -> {
                val item = item as EdListItem
                val data = data as WebAttrCard
                val view = view as View
                val it = p1 as Int
                // Position 0 opens a single-line input filled with item.value. Position 1 opens a
                // text input at the list's downX and the view's screen y. Any other position does
                // nothing.
                if (it != 0) {
                    if (it == 1) {
                        val host = data.host
                        val downX = data.mAttr.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        val callback = q(item, data, index, 1)
                        host.showTextInput(downX, y, "", callback)
                    }
                } else {
                    DialogUtils2.showSingleLineInput(
                        App.getString2(R.string.自定义), "", item.value,
                        n(item, data, index, 3)
                    )
                }
                Unit
            }
            1 -> {
                val src = data as ArrayList<*>
                val item = item as EdListItem
                val view = view as SearchInputCard
                // The position indexes the label list, so the choice is identified by matching the
                // localized label text, not by the position itself.
                val it = src[p1 as Int] as String
                if (it == App.getString2(R.string.编辑)) {
                    // The item name is parsed as EON. Its two fields fill the dialog, and a
                    // missing field gives an empty string.
                    val en = EON(item.name)
                    val title = App.getString2(R.string.编辑)
                    val titleHint = App.getString2(R.string.标题)
                    val nameHint = App.getString2(R.string.变量名)
                    DialogUtils2.showConfirmDialog(
                        title,
                        titleHint,
                        nameHint,
                        en.getStr("标题") ?: "",
                        en.getStr("变量名") ?: "",
                        f(index, 1, en, item, view)
                    )
                } else if (it == App.getString2(R.string.删除)) {
                    val message = App.getString2(R.string.删除确认)
                    // The confirmation callback receives the card and row index so the chosen row
                    // can be removed once the user confirms.
                    val dispatcher = androidx.compose.runtime.snapshots.e(view, index, 1)
                    val ok = App.getString2(R.string.确定)
                    val cancel = App.getString2(R.string.取消)
                    App.withActivity(ConfirmOrEditAction(null, message, ok, cancel, dispatcher, 0)::invoke)
                }
                Unit
            }
            2 -> {
                val path = item as String
                val data = data as OfflinePage
                val lv = data.listView
                val context = view as Context
                // Positions 0 to 5 map to open, share, copy, add to home, rename and delete. Any
                // other value does nothing.
                when (p1 as Int) {
                    0 -> {
                        UrlRouter.openLink("file:///$path", "", true, false, false, false, 0)
                        data.onOpenPageListener?.invoke()
                    }
                    1 -> {
                        val file = File(path)
                        // The !! throws if index no longer refers to a row in the list.
                        CommonUtils.shareFile(context, file, lv.getItem(index)!!.name2)
                    }
                    2 -> {
                        val task = CopyFileTask(data, index, path)
                        // From API level Q onward the copy runs at once. Earlier versions first
                        // request WRITE_EXTERNAL_STORAGE, and the task runs through the callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            task.invoke()
                        } else {
                            PermissionRequest2(
                                PasswordCallback(1, task),
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            )
                        }
                    }
                    3 -> {
                        val name = lv.getItem(index)!!.name2
                        val title = CommonHelpers.trimEnds(4, 0, name)
                        val url = "file:///$path"
                        // The colour string is "t:", then the first character of the name, then a
                        // random colour. An empty name makes substring throw.
                        val clrstr = "t:" + name.substring(0, 1) + CommonUtils.randomColor()
                        ExtendUtils.saveHomeItem(title, url, clrstr)
                        App.toast("完成")
                    }
                    4 -> {
                        val name = lv.getItem(index)!!.name2
                        DialogUtils.showEditDialog(
                            "重命名", "名称", CommonHelpers.trimEnds(4, 0, name),
                            TreeMenuActionHandler(name, data, path, index, 2)
                        )
                    }
                    5 -> {
                        // Deletion waits for the confirmation dialog, and the callback carries the
                        // path, page and row index.
                        val message = StringUtils.getString(R.string.删除确认)
                        DialogUtils.showConfirm(message, j_2(path, data, index, 6))
                    }
                }
                Unit
            }
            3 -> {
                val item = item as EdListItem
                val page = data as SiteSettingsPage
                val list = page.lv
                val view = view as View
                when (p1 as Int) {
                    0 -> {
                        // Clears the row in the list and in the stored record. When page.sql is
                        // null, the row is still cleared but nothing is saved.
                        item.value = ""
                        list.re(index)
                        page.sql?.ua = ""
                        page.sql?.save()
                    }
                    1 -> {
                        val itemArr = ArrayList<ListItem>()
                        // Each stored UaSql row becomes a ListItem with its id narrowed to Int,
                        // plus its name and value. EditItemAction handles the row the user picks.
                        for (sql in LitePal.findAll(UaSql::class.java)) {
                            itemArr.add(ListItem(sql.id.toInt(), sql.name, sql.value, ""))
                        }
                        val downX = list.downX
                        val y = ViewHelper.getScreenY(view)
                        val onSelect = EditItemAction(item, itemArr, page, index)
                        App.withActivity(ListDialogShower("选择标识", itemArr, downX, y, onSelect, 0)::invoke)
                    }
                    2 -> {
                        DialogUtils2.showSingleLineInput(
                            App.getString2(R.string.限定标识), "ua", item.value,
                            q(item, page, index, 4)
                        )
                    }
                }
                Unit
            }
            4 -> {
                val item = item as EdListItem
                val data = data as UserAgentPage
                val view = view as EdListView
                val it = p1 as Int
                // The position is saved as the downloaderType setting and also indexes data.names.
                // A position outside names throws after the setting has already been written.
                SetupPrefs.putSetupInt(it, "downloaderType")
                item.value = data.names[it]
                view.re(index)
                Unit
            }
            // Data is a Ref whose element must hold a String, which is passed as the first
            // argument together with the row index and tree item.
            5 -> (item as ExtendStudio).createDirectoryItem(
                (data as Ref.ObjectRef<*>).element as String,
                index,
                view as TreeListItem,
                p1 as String
            )
            else -> {
                val src = data as List<*>
                val item = item as EdListItem
                val view = view as DataCardView
                // Each selected position indexes src. For example, src [a, b, c] with selection
                // [0, 2] builds "a\nc\n", which the trim reduces to "a\nc".
                val selected = p1 as List<*>
                // Join the selected entries, one per line
                for (position in selected) {
                    str = str + src[(position as Number).toInt()] + "\n"
                }
                item.value = str.trim()
                // Redraws only the edited row.
                view.listView.re(index)
                Unit
            }
        }
    }
}

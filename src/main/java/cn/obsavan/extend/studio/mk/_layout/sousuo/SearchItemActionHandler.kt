/*
 * Serves many settings and editor screens with one callback class. Each constructor stores its
 * arguments in the untyped source, target and extra fields plus a list position, and invoke casts
 * them back according to type before acting on its single argument. The branches cover a
 * search-card item menu, an icon pick, editing and reordering shop subscriptions, downloader,
 * search-position and user-agent choices, renaming a studio file, a background colour, a
 * multi-select value and a tag menu in the web debug view. Many branches update an item's value
 * and refresh its row, and several persist the choice through ConfStore or AppSettings.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.foundation.n
import app.ui2.WebDebugView
import studio.lantafen.DataCardView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.utils.BookmarkActionHandler
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.extend.DownloadSettingView
import cn.obsavan.page.extend.HeadDialogView
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.SearchSettingsPage
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.nv.UserAgentPage
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref.ObjectRef
import app.ui.setup.SetupListView
import app.list.DataItem
import app.settings.AppSettings
import cn.obsavan.apps.conf.ConfStore
import app.files.CommonUtils
import java.io.Serializable
import com.blankj.utilcode.util.ColorUtils

/** Shared callback whose behaviour is chosen by [type]. */
class SearchItemActionHandler : functions.ValueCallback2<Any?, Any?> {
    /**
     * Three constructors fix this value at 9, 6 or 8. The general constructor and the EdListItem
     * and Serializable constructors take it from the caller.
     */
    val type: Int
    /**
     * What source, target and extra hold depends on type. A mismatch only shows up as a
     * ClassCastException inside invoke.
     */
    val source: Any?
    val target: Any?
    val extra: Any?
    val position: Int

    /**
     * Type 9 has no branch of its own, so it takes the else branch of invoke.
     */
    constructor(listAction: CodeFormatListView, position: Int, dats: ArrayList<*>, kView: WebDebugView) {
        type = 9
        target = listAction
        this.position = position
        source = dats
        extra = kView
    }

    /**
     * The caller must pass objects whose classes match what the chosen branch casts them to.
     */
    constructor(position: Int, type: Int, source: Any?, target: Any?, extra: Any?) {
        this.type = type
        this.source = source
        this.target = target
        this.extra = extra
        this.position = position
    }

    constructor(studio: ExtendStudio, ref: ObjectRef<*>, position: Int, item: TreeListItem) {
        type = 6
        source = studio
        target = ref
        this.position = position
        extra = item
    }

    constructor(item: EdListItem, page: HeadDialogView, view: EdListView, position: Int, type: Int) {
        this.type = type
        extra = item
        source = page
        target = view
        this.position = position
    }

    /**
     * For type 7, serializable must be an EON and extra the tapped child View. position is then
     * the background index written under 背景.
     */
    constructor(serializable: Serializable, position: Int, layout: FrameLayout, extra: Any?, type: Int) {
        this.type = type
        source = serializable
        this.position = position
        target = layout
        this.extra = extra
    }

    /**
     * options is the full option list, and invoke maps each selected index into it.
     */
    constructor(options: List<*>, item: EdListItem, card: DataCardView, position: Int) {
        type = 8
        source = options
        extra = item
        target = card
        this.position = position
    }

    override fun invoke(i: Any?): Any? {
        return when (type) {
            0 -> {
                val list = source as ArrayList<*>
                val editor = target as SearchInputCard
                val item = extra as EdListItem
                // The chosen label is compared with the 编辑 and 删除 strings; any other label does
                // nothing.
                val choice = list[i as Int] as String
                if (choice == App.getString(R.string.编辑)) {
                    // The edit dialog is prefilled with the item's name, and its result is handed
                    // to n, which is built from item, editor and position.
                    editor.openEditDialog(item.name) { n(item, editor, position, 4).invoke(it) }
                } else if (choice == App.getString(R.string.删除)) {
                    val message = App.getString(R.string.删除确认)
                    val onConfirm = androidx.compose.runtime.snapshots.e(editor, position, 1)
                    val ok = App.getString(R.string.确定)
                    val cancel = App.getString(R.string.取消)
                    // The 删除确认 message, the ok and cancel labels and e are passed to
                    // ConfirmOrEditAction, and it is run through App.withActivity.
                    App.withActivity(ConfirmOrEditAction(null, message, ok, cancel, onConfirm, 0)::invoke)
                }
                Unit
            }
            1 -> {
                val node = source as EONNode
                val view = target as View
                val editor = extra as TouchNavView
                val icon = i as String
                // The icon string is stored in the node and shown in the row's value text, and
                // then the editor updates the icon at position.
                node.put("图标", StrNode(icon))
                view.findViewById<TextView>(R.id.value).text = icon
                editor.updateIcon(position)
                Unit
            }
            2 -> {
                val item = source as ListItem
                val page = target as ExtendShopView
                val listView = page.leftList
                val rss = extra as ExtendRss
                // i is the index of the menu entry: 0 edits, 1 moves up, 2 moves down and 3 asks
                // for delete confirmation.
                when (i as Int) {
                    0 -> {
                        DialogUtils2.showConfirmDialog(
                            App.getString(R.string.编辑),
                            App.getString(R.string.名称),
                            App.getString(R.string.地址), item.name, item.url,
                            androidx.compose.runtime.internal.b_2(position, 1, rss, item, page)
                        )
                    }
                    1 -> {
                        // Move the entry one place up
                        // Row 2 is the first subscription: 官方市场 (row 1) is fixed above it.
                        if (position > 2 && position != listView.list.size - 1) {
                            // Example: with 6 rows, position 3 passes the check, so the item is
                            // removed, reinserted at 2, selected, and the new order is saved.
                            // Position 2 or 5 only gets the toast.
                            listView.list.removeAt(position)
                            val newPosition = position - 1
                            listView.list.add(newPosition, item)
                            listView.re()
                            page.selectItem(newPosition)
                            page.saveOrder()
                        } else {
                            App.toast("~~")
                        }
                    }
                    2 -> {
                        // Move the entry one place down
                        if (position > 1 && position < listView.list.size - 2) {
                            // Example: with 6 rows, only positions 2 and 3 can move down; position
                            // 4 fails because 4 < 6 - 2 is false. Unlike moving up, this does not
                            // change the selection.
                            listView.list.removeAt(position)
                            listView.list.add(position + 1, item)
                            listView.re()
                            page.saveOrder()
                        } else {
                            App.toast("~~")
                        }
                    }
                    3 -> {
                        val message = App.getString(R.string.删除确认)
                        val onConfirm = n(page, position, item, 8)
                        val ok = App.getString(R.string.确定)
                        val cancel = App.getString(R.string.取消)
                        App.withActivity(ConfirmOrEditAction(null, message, ok, cancel, onConfirm, 0)::invoke)
                    }
                }
                Unit
            }
            3 -> {
                val item = extra as EdListItem
                val page = source as DownloadSettingView
                val view = target as EdListView
                val index = i as Int
                // The index is saved under downloaderType first, and then the row shows the
                // matching label from page.ds.
                ConfStore.putInt(index, "downloaderType")
                item.value = page.ds[index]
                view.re(position)
                Unit
            }
            4 -> {
                val item = extra as EdListItem
                val page = source as SearchSettingsPage
                val view = target as EdListView
                val index = i as Int
                // The index is set in memory on AppSettings and also saved as msoListPosition
                // before the row shows page.positions[index].
                AppSettings.listPosition = index
                ConfStore.putInt(index, "msoListPosition")
                item.value = page.positions[index]
                view.re(position)
                Unit
            }
            5 -> {
                val item = extra as EdListItem
                val page = source as UserAgentPage
                val view = target as EdListView
                val ua = i as String
                // The row shows the name that matches the chosen user-agent value, while the raw
                // value goes to AppData and is saved as pcModeUa.
                item.value = page.findNameByValue(ua)
                view.re(position)
                AppData.pcModeUa = ua
                ConfStore.putString("pcModeUa", ua)
                Unit
            }
            // This branch returns whatever renameFileCallback returns; every other branch returns
            // Unit.
            6 -> (source as ExtendStudio).renameFileCallback(
                extra as TreeListItem, position, i as String
            )
            7 -> {
                val eon = source as EON
                val view = target as HomeLayoutSetupView
                val child = extra as View
                val color = i as Int
                // The colour is stored as an ARGB string under 底色 and position under 背景. The setup
                // view is then updated, and the tag at position among the child's siblings is
                // highlighted.
                eon.put("底色", ColorUtils.int2ArgbString(color))
                eon.put("背景", position)
                view.updateData("背景", eon)
                SetupListView.highlightTag(child.parent as ViewGroup, position)
                Unit
            }
            8 -> {
                val options = source as List<*>
                val item = extra as EdListItem
                val card = target as DataCardView
                val selected = i as List<*>
                var text = ""
                // Example: options [A, B, C] with selection [2, 0] builds "C\nA\n", which is
                // trimmed to "C\nA". An empty selection leaves the value empty.
                for (index in selected) {
                    text = text + options[(index as Number).toInt()] + "\n"
                }
                item.value = text.trim()
                card.listView.re(position)
                Unit
            }
            else -> {
                val listAction = target as CodeFormatListView
                val dats = source as ArrayList<*>
                val kView = extra as WebDebugView
                val index = i as Int
                // Nothing happens when the row at position has no item data.
                val tag = listAction.getItemData(position) ?: return Unit
                // The branch is chosen by the name2 label of the chosen menu entry; labels that
                // match no branch do nothing.
                when ((dats[index] as DataItem).name2) {
                    App.getString(R.string.自由复制) -> listAction.freeCopy(position)
                    "复制模式" -> listAction.enterCopyMode(position)
                    App.getString(R.string.复制标签) -> {
                        // A tag with a key is copied as it is. Otherwise the title is run through
                        // firstRegexGroups with "<(\w*)", and the second entry of the result is
                        // copied and toasted. Nothing is copied when the result is null or has
                        // fewer than two entries.
                        if (tag.detail.key != null) {
                            CommonUtils.copyToClipboard(kView.context, tag.detail.key)
                        } else {
                            val type = StringUtilsKt.firstRegexGroups(tag.title.toString(), "<(\\w*)") ?: return Unit
                            if (type.size > 1) {
                                CommonUtils.copyToClipboard(kView.context, type[1] as String)
                                App.toast("Copy-${type[1]}")
                            }
                        }
                    }
                    App.getString(R.string.编辑) + "HTML" -> {
                        App.withActivity(
                            BookmarkActionHandler(listAction, position, kView, 10)::invoke
                        )
                    }
                    App.getString(R.string.标记为广告) -> {
                        val item = listAction.getItemData(position) ?: return Unit
                        ExtendUtils.checkAdFilterEnabled { androidx.compose.foundation.lazy.g(item.detail, kView, false).invoke(it) }
                    }
                    // Same as the entry above, except that true is passed to g instead of false.
                    App.getString(R.string.标记为广告) + "+" -> {
                        val item = listAction.getItemData(position) ?: return Unit
                        ExtendUtils.checkAdFilterEnabled { androidx.compose.foundation.lazy.g(item.detail, kView, true).invoke(it) }
                    }
                }
                Unit
            }
        }
    }
}

/*
 * Handles the choices made in tree folder menus, offline page renaming, user agent settings and
 * variable cards, with kind choosing the branch. Kinds 0 and 5 use the result as an index into a
 * list of menu entries and match the chosen label against string resources. They then open a
 * follow-up dialog whose answer goes to another handler: BookmarkActionHandler kind 0, TaskLambda,
 * or a nested TreeMenuActionHandler of kind 6, which the else branch serves. One constructor fixes
 * kind 1 for a QvBiaoQianKuai owner, and the other takes the kind as its last argument.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback
import cn.obsavan.extend.studio.mk._layout.biaoqianji.QvBiaoQianKuai
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.page.extend.OfflinePage
import cn.obsavan.page.extend.UaSettingsPage
import cn.obsavan.page.extend.WebCoreSettingPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ENode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileUtils
import functions.ValueCallback2
import java.io.File
import java.io.Serializable
import org.litepal.LitePal

/**
 * The meaning of context, items and extra depends on kind; a wrong type throws at the cast in
 * invoke.
 */
class TreeMenuActionHandler private constructor(
    @JvmField val kind: Int,
    @JvmField val index: Int,
    @JvmField val context: Any?,
    @JvmField val items: Any?,
    @JvmField val extra: Any?
) : ValueCallback2<Any?, Any?> {
    override fun invoke(result: Any?): Any? {
        return when (kind) {
            0 -> {
                val tags = context as ArrayList<*>
                val item = items as TreeListItem
                val treeListView = extra as TreeList
                // The result is a position in the menu list; labels are compared with the resource
                // strings at runtime, so a name that matches none of them does nothing.
                val selectedItem = tags[result as Int] as ListItem
                when (selectedItem.name) {
                    App.getString2(R.string.修改) -> {
                        // The input starts with the folder's current name, and the answer goes to
                        // the handler built with item, treeListView and index.
                        DialogUtils2.showSingleLineInput(
                            App.getString2(R.string.修改),
                            App.getString2(R.string.名称),
                            item.name,
                            androidx.compose.foundation.lazy.j_2(item, treeListView, index, 1)
                        )
                    }
                    App.getString2(R.string.删除) -> {
                        var content = ""
                        // Counts the bookmarks whose catalog column equals this folder's id; a
                        // count of 3 adds a sentence naming 3 bookmarks before the question, while
                        // 0 leaves only the question.
                        val size = LitePal.where("catalog=?", item.id.toString()).count(Bookmark::class.java)
                        if (size > 0) {
                            content = String.format("该文件夹包含%s个书签，", size.toString())
                        }
                        content += "确定删除该文件夹吗？"
                        // The answer goes to BookmarkActionHandler kind 0, which deletes only when
                        // the result is 0.
                        App.withActivity(ConfirmOrEditAction(
                            null,
                            content,
                            App.getString2(R.string.确定),
                            App.getString2(R.string.取消),
                            BookmarkActionHandler(item, treeListView, index, 0),
                            0
                        ))
                    }
                    App.getString2(R.string.新建文件夹) -> {
                        // The input starts empty, and the entered name is passed to TaskLambda
                        // kind 0 together with the folder, the tree and index.
                        DialogUtils2.showInputDialog(
                            App.getString2(R.string.新建文件夹),
                            App.getString2(R.string.名称),
                            "",
                            1,
                            ValueCallback2<Any?, Any?> { TaskLambda(item, treeListView, index, 0).invoke(it) }
                        )
                    }
                }
                Unit
            }
            1 -> {
                // kind 1: nothing constructs it; QvBiaoQianKuai.onMenuSelected isn't in the tree
                Unit
            }
            2 -> {
                // Offline Page
                val oldName = context as String
                val items2 = items as OfflinePage
                val path = extra as String
                val newName = result as String
                val name = newName.trim()
                // The name is trimmed before comparing, so "  a " against an old name "a" counts
                // as unchanged; blank names are rejected the same way.
                if (name != oldName && name.isNotEmpty()) {
                    // The clash check looks for name.mht in the webpage folder under filesDir,
                    // while the rename works on the path passed in extra.
                    val file = File(AppData.filesDir + "webpage/" + name + ".mht")
                    if (file.exists()) {
                        DiaUtils.showToast("重命名失败，文件已存在")
                    } else {
                        FileUtils.rename(path, "$name.mht")
                        val listView = items2.listView
                        val fileName = "$name.mht"
                        // The bounds check keeps a stale index from throwing; if it fails, the
                        // file is renamed but no row is updated.
                        if (index >= 0 && index < listView.list.size) {
                            listView.list[index].putValue("name", fileName)
                            listView.re(index)
                        }
                    }
                } else {
                    App.toast("未改变~")
                }
                Unit
            }
            3 -> {
                val item = context as EdListItem
                val parent = items as UaSettingsPage
                val listView = extra as EdListView
                val value = result as String
                // The user agent is set before curUaName is read, so the label reflects the new
                // value.
                AppData.setWebViewUa(value)
                item.value = parent.curUaName
                listView.re(index)
                Unit
            }
            4 -> {
                val item = context as EdListItem
                val page = items as WebCoreSettingPage
                val listView = extra as EdListView
                val value = result as String
                // The label is worked out from value itself, so here it doesn't matter that the
                // user agent is set afterwards.
                item.value = page.getUaName(value)
                listView.re(index)
                AppData.setWebViewUa(value)
                Unit
            }
            5 -> {
                val tools = context as ArrayList<*>
                val item = items as MkVarListItem
                val data = extra as KrCardData
                // The result indexes the tools list to get the chosen label.
                val tName = tools[result as Int] as String

                when (tName) {
                    App.getString2(R.string.字重名) -> {
                        // The answer goes to TaskLambda kind 18 with the variable, the card data
                        // and index.
                        DialogUtils2.showSingleLineInput(
                            App.getString2(R.string.重命名),
                            "不为空则变量，为空则操作",
                            item.name,
                            ValueCallback2<Any?, Any?> { TaskLambda(item, data, index, 18).invoke(it) }
                        )
                    }
                    App.getString2(R.string.值调用功能) -> {
                        // The variable's value is sent from the last touch-down point of the card.
                        data.listener.sendTextTo(
                            data.downX,
                            data.downY,
                            item.value,
                            androidx.compose.foundation.n(item, data, index, 19)
                        )
                    }
                    "值:源操作" -> {
                        // These eight codes are both the popup entries and, through the kind 6
                        // handler, the list the chosen index is looked up in; picking position 2
                        // stores "#UJSOUP".
                        val ls = listOf(
                            "#取上级源码",
                            "#UOKHTTP",
                            "#UJSOUP",
                            "#UWEB",
                            "#读上级地址",
                            "#读上级地址_OKHTTP",
                            "#读上级地址_JSOUP",
                            "#读上级地址_WEB"
                        )
                        // Kind 6 has no branch of its own, so the pick is handled by the else
                        // branch.
                        val handler = TreeMenuActionHandler(item, ls, data, index, 6)
                        val names = ls.toTypedArray()
                        val listItems = ArrayList<ListItem>()
                        var i = 0
                        // builds the popup entries, one per name
                        while (i < names.size) {
                            listItems.add(ListItem(names[i]))
                            i++
                        }
                        // The popup is placed at the card's last touch-down coordinates.
                        App.withActivity(ListCardBuilder(listItems, 0, data.downX, data.downY, handler))
                    }
                }
                Unit
            }
            else -> {
                // Every kind not matched above, including 6, comes here: the chosen entry becomes
                // a plain string value, then a kind 7 list refresh is posted for data at index.
                val item = context as MkVarListItem
                val tools = items as List<*>
                val data = extra as KrCardData
                item.vtype = ENode.str
                item.value = tools[result as Int] as String
                App.withActivity(ListActionCallback(data, index, 7))
                Unit
            }
        }
    }

    /**
     * kind is always 1 here; the owner, list and callback are stored as context, items and extra.
     */
    constructor(
        owner: QvBiaoQianKuai, list: List<*>, position: Int, callback: ValueCallback2<Any?, Any?>
    ) : this(kind = 1, index = position, context = owner, items = list, extra = callback)

    /**
     * The first argument is typed Serializable, so any context passed this way must implement it.
     */
    constructor(
        first: Serializable, second: Any?, third: Any?,
        position: Int, type: Int
    ) : this(kind = type, index = position, context = first, items = second, extra = third)
}

/*
 * Turns the result of a dialog, picker or confirmation into the matching update, with kind
 * choosing one of twelve branches (kinds 0 to 10, and everything else). Each branch casts context,
 * target and the incoming result to the types it expects, then edits a list row, a database record
 * or a setting, and usually redraws the row at index. The two public constructors only reorder
 * their arguments into the private one. Every branch returns Unit except kind 7.
 */
package cn.obsavan.apps.utils

import app.ui.SwitchConsumer
import app.ui.ViewActionLambda
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.player.CallbackDispatcher
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback
import cn.obsavan.extend.studio.mk._layout.biaoqianji.TagListCardEditor
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.extend.FvSettingsView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.nv.PrivacyPage
import cn.obsavan.page.nv.UiSetupPage
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.ui2.WebDebugView
import app.fragment.RootFragment
import app.fragment.TextEditorAction
import app.editor.MkItemView
import app.editor.SearchEngineView
import app.editor.condition.ActionHandler
import app.editor.ScriptHandler
import editor.NodeBuilder
import functions.ValueCallback2
import org.litepal.LitePal
import app.list.DataItem

/**
 * The meaning of context and target depends entirely on kind; passing objects of other types makes
 * the casts in invoke throw a ClassCastException.
 */
class BookmarkActionHandler private constructor(
    @JvmField val kind: Int,
    @JvmField val index: Int,
    @JvmField val context: Any?,
    @JvmField val target: Any?
) : ValueCallback2<Any?, Any?> {
    /**
     * A result whose type doesn't fit the branch throws at its cast before any state changes.
     */
    override fun invoke(result: Any?): Any? {
        return when (kind) {
            0 -> {
                val item = context as TreeListItem
                val treeListView = target as TreeList
                // Only a result of 0 deletes; any other number leaves the tree, the view and the
                // database as they were.
                if (result as Int == 0) {
                    (item.parent?.child as ArrayList<TreeListItem>?)?.remove(item)
                    App.withActivity(ViewActionLambda(treeListView, index, 12))
                    // The database row is found by the tree item's own id.
                    LitePal.delete(Bookmark::class.java, item.id)
                }
                Unit
            }
            1 -> {
                val item = context as EdListItem
                val parent = target as TagListCardEditor
                val value = result as String
                item.value = value
                parent.mAttr.listView.re(index)
                Unit
            }
            2 -> {
                val fvBookmark = context as FvBookmark
                val item = target as Bookmark
                result as Boolean
                val list = fvBookmark.listView.list
                // The record is read back by id rather than built from the old item, so the row
                // shows whatever was last saved; it replaces the entry in place and keeps the list
                // order.
                list[index] = fvBookmark.toListItem(LitePal.find(
                    Bookmark::class.java,
                    item.id
                ))
                fvBookmark.listView.re(index)
                Unit
            }
            3 -> {
                val settingsView = context as FvSettingsView
                val item = target as ListView
                // 0 opens the site page by its name, 1 deletes it from the database and the list,
                // and any other value does nothing.
                when (result as Int) {
                    0 -> {
                        settingsView.openPage("website/" + item.getNameAt(index))
                    }
                    1 -> {
                        val site = item.getItem(index)
                        // The !! throws if the list has no item at index.
                        LitePal.delete(WebsiteSql::class.java, site!!.id.toLong())
                        item.removeItem(index)
                    }
                }
                Unit
            }
            4 -> {
                val listView = context as EdListView
                val page = target as PrivacyPage
                val value = result as String
                // Blank input shows the placeholder label in the row, but the stored value is
                // still the trimmed input, so an empty entry is saved as empty text.
                if (StringUtilsKt.isNullOrEmpty(value)) {
                    listView.setValueAt(index, App.getString2(R.string.随机))
                } else {
                    listView.setValueAt(index, value.trim())
                }
                // For example, "  com.example  " is both shown and saved as "com.example".
                val packageName = value.trim()
                SetupPrefs.putSetupString("伪装包名", packageName)
                page.showDisguisePackageDialog()
                Unit
            }
            5 -> {
                val item = context as EdListItem
                val page = target as UiSetupPage
                val i = result as Int
                // The setting is written and the change broadcast only when the mode really
                // changes; the row label is refreshed either way.
                if (AppSettings.pageTouchMode != i) {
                    AppSettings.pageTouchMode = i
                    SetupPrefs.putSetupInt(i, "pageTouchMode")
                    App.withActivity(WrappedCallbackFunction(ActionDispatcher(13), 2))
                }
                // i must be a valid index into touchEnableModeNames, otherwise this throws.
                item.value = page.touchEnableModeNames[i]
                page.listView.re(index)
                Unit
            }
            6 -> {
                val item = context as DataItem
                val listView = target as cn.obsavan.toolutils.listview.ListView
                // Stores the edited text under the "value" key of the row's data.
                item.putValue("value", result as String)
                listView.re(index)
                Unit
            }
            7 -> {
                val webMx = context as WebMx
                val item = target as String
                val b = result as AppCompatActivity
                // Unlike the other branches, this one returns whatever longClickFun returns
                // instead of Unit.
                run { webMx.kt.closeCopyAction(); cn.obsavan.page.web.WebUtils.longClickFun(index, item) }
            }
            8 -> {
                val engineItem = context as SearchEngineView.EngineItem
                val parent = target as SearchEngineView.EngineListView
                // Results other than 0 or 1 leave type unchanged, but rowKind is still set to 2
                // and the row is still redrawn.
                when (result as Int) {
                    0 -> {
                        engineItem.type = 0
                    }
                    1 -> {
                        engineItem.type = 1
                    }
                }
                engineItem.rowKind = 2
                parent.re(index)
                Unit
            }
            9 -> {
                val parent = context as MkItemView
                val item = target as List<*>
                val tid = result as Int
                // The row is read before the switch so every case can look at its current value
                // and type; tid indexes the menu entries held in target.
                val row = parent.info.listView.getItemAt(index)

                when (tid) {
                    0 -> {
                        // A value that starts with the shown prefix means switching type would
                        // discard it, so a confirmation appears; otherwise plain text editing
                        // opens with the current value.
                        if (row.value.startsWith("读源码(")) {
                            App.withActivity(ConfirmOrEditAction(
                                null,
                                App.getString2(R.string.切换类型将清除已配置值),
                                App.getString2(R.string.确定),
                                App.getString2(R.string.取消),
                                ScriptHandler(parent, 1),
                                0
                            ))
                        } else {
                            DialogUtils2.showSingleLineInput(
                                App.getString2(R.string.文本),
                                "",
                                row.value,
                                CallbackDispatcher(parent, 9)
                            )
                        }
                    }
                    1 -> {
                        // Confirmation is needed only when there is a value and valueType isn't 5;
                        // an empty value, or type 5, goes straight to postNetItem.
                        if (row.value.isNotEmpty() && row.valueType != 5) {
                            App.withActivity(ConfirmOrEditAction(
                                null,
                                App.getString2(R.string.切换类型将清除已配置值),
                                App.getString2(R.string.确定),
                                App.getString2(R.string.取消),
                                app.action3.ActionDispatcher(parent, 12),
                                0
                            ))
                        } else {
                            MkItemView.postNetItem(row.value, SwitchConsumer(parent, 28))
                        }
                    }
                    else -> {
                        // If the chosen entry equals the none label, the code is cleared to empty
                        // text.
                        val selected = item[tid]
                        if (selected == App.getString2(R.string.无)) {
                            parent.setCode(StrNode(""))
                        } else {
                            // Entries 2 and 3 map to fixed code strings; any later entry uses its
                            // menu text as the code.
                            val valueStr = when (tid) {
                                2 -> "#取上级源码"
                                3 -> "#读上级地址"
                                else -> item[tid] as String
                            }

                            // A value longer than five characters that doesn't start with "#" is
                            // treated as hand-written and needs confirmation; for example,
                            // "#取上级源码" is replaced at once, while "abcdef" asks first.
                            if (row.value.length > 5 && !row.value.startsWith("#")) {
                                App.withActivity(ConfirmOrEditAction(
                                    null,
                                    App.getString2(R.string.切换类型将清除已配置值),
                                    App.getString2(R.string.确定),
                                    App.getString2(R.string.取消),
                                    ActionHandler(parent, valueStr, 6),
                                    0
                                ))
                            } else {
                                parent.setCode(StrNode(valueStr))
                            }
                        }
                    }
                }
                // The row is redrawn right away, even while a confirmation dialog is still open.
                parent.info.listView.re(index)
                Unit
            }
            10 -> {
                val parent = context as CodeFormatListView
                val debugView = target as WebDebugView
                // The activity serves both as the editor's host and as the source of the fragment
                // manager.
                val ac: FragmentActivity = result as AppCompatActivity
                val item = parent.getText(index)
                val callback = io.ktor.client.a_2(debugView, 14)

                val dialog = RootFragment()
                dialog.layoutRes = R.layout.f_lp_b_dialog
                // The editor opens with the text at index, and its result is passed on to
                // callback.
                dialog.editorAction = TextEditorAction(dialog, null, ac, 2, item, ValueCallback2<Any?, Any?> { callback(it) })
                dialog.showAllowingStateLoss(ac.supportFragmentManager, null)
                Unit
            }
            else -> {
                // Any kind outside 0 to 10 lands here; it copies the built node's source and type
                // into the variable row, then posts a kind 7 list refresh for data at index.
                val item = context as MkVarListItem
                val data = target as KrCardData
                val tool_setup_event_tool = result as NodeBuilder
                item.value = tool_setup_event_tool.source
                item.vtype = tool_setup_event_tool.nodeType
                App.withActivity(ListActionCallback(data, index, 7))
                Unit
            }
        }
    }

    /**
     * Argument order is (context, index, target, kind); it maps to the same fields as the other
     * public constructor.
     */
    constructor(
        context: Any?, index: Int, target: Any?, kind: Int
    ) : this(kind, index, context, target)

    /**
     * Argument order is (context, target, index, kind), as used by the folder delete confirmation.
     */
    constructor(
        context: Any?, target: Any?, index: Int, kind: Int
    ) : this(kind, index, context, target)
}

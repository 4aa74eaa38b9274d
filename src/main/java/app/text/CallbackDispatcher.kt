/*
 * Routes many unrelated callbacks through one object that holds a target and a kind number.
 * Listener methods that ignore kind (analyze, apply, get and invoke) only cast the target to the
 * type they need. The three list handlers use kind to pick a branch, cast the target to that
 * branch's type, and usually build a ListItem menu. That menu is placed at the list's downX and
 * the tapped view's screen Y, then shown through ListCardBuilder inside App.withActivity. A kind
 * that matches no branch falls through to a default target type: CodeFormatView for long clicks,
 * WebResDialog for child clicks and NetItemEditer for clicks. A target of the wrong type for its
 * kind ends in a ClassCastException.
 */
package app.text

import android.view.View
import android.widget.EditText
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import app.callback.ViewUpdateTask
import app.fragment.RootFragment
import app.fragment.TextEditorAction
import functions.ValueCallback2
import app.files.CommonUtils
import app.files.ViewHelper
import com.google.android.exoplayer2.text.CueGroup
import app.ui.IndexedCallbackDispatcher
import app.ui.ViewActionLambda
import barcode.BarcodeDecoder
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TreeMenuActionHandler
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.extend.studio.mk._layout.TabMainBan.EditItemAction
import cn.obsavan.extend.studio.mk._layout.TabMainBan.TabListLayout
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavEditor
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.compose.DispatchAction
import cn.obsavan.page.extend.CodeEditView
import cn.obsavan.page.extend.CodeFormatView
import cn.obsavan.page.extend.DownloadPage
import cn.obsavan.page.extend.ExtendGroup
import cn.obsavan.page.extend.ExtendInstaller
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.extend.FvCusScan
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.PageInfoView
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.extend.TouchRecyclerView
import cn.obsavan.page.idia.WebResDialog
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.ivue.listview.treelist.TreeList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.google.android.exoplayer2.util.ListenerSet
import java.io.RandomAccessFile
import org.apache.commons.io.function.IOTriFunction
import org.litepal.LitePal

/**
 * Shared callback object; [kind] selects which handler runs for [target].
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int
) : SimpleBasePlayer.PositionSupplier, OnItemLongClickListener, OnItemClickListener, ImageAnalysis.Analyzer, OnItemChildClickListener,
    ListenerSet.Event<Any>, IOTriFunction<Any, Any, Any, Any> {

    override fun analyze(image: ImageProxy) {
        val fragment = this.target as FvCusScan
        // While an earlier result is still being handled, each new frame is dropped but still
        // closed, because ImageAnalysis delivers no further frames until the current ImageProxy is
        // closed.
        if (fragment.analyzing.get()) {
            image.close()
            return
        }
        // A decoding exception turns into null, and the finally block closes the frame whether
        // decoding succeeded or not, so the frame is closed exactly once on this path.
        val text: String? = try {
            BarcodeDecoder.decodeImageProxy(image)
        } catch (e: Exception) {
            null
        } finally {
            image.close()
        }
        // compareAndSet lets only one decoded frame claim the flag when two finish at once; this
        // method never clears the flag, so later frames keep being dropped at the check above.
        if (text != null && !text.isBlank() && fragment.analyzing.compareAndSet(false, true)) {
            fragment.post(app.dispatch.DispatchRunnable(fragment, text, 14))
        }
    }

    /**
     * Adapts RandomAccessFile.read(buffer, offset, length) to a three-argument function: arguments
     * must be a ByteArray and two Ints, and the result is the boxed byte count, or -1 at end of
     * file.
     */
    override fun apply(arg0: Any, arg1: Any, arg2: Any): Any {
        return (this.target as RandomAccessFile).read(arg0 as ByteArray, arg1 as Int, arg2 as Int)
    }

    /**
     * The return value tells the adapter whether the long press was consumed; kind 6 and kind 17
     * with a stored record return true, while the other branches return false even after they show
     * a menu.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        when (this.kind) {
            6 -> {
                val treeList = this.target as TreeList
                val item = treeList.list[position]
                val dpItems = ArrayList<ListItem>()

                // A row with id 0 gets only the new-folder entry, and any other row gets three
                // entries; TreeMenuActionHandler receives dpItems itself, so it sees the same
                // order shown on screen.
                if (item.id != 0) {
                    dpItems.add(ListItem(App.getString2(R.string.修改)))
                    dpItems.add(ListItem(App.getString2(R.string.删除)))
                }
                dpItems.add(ListItem(App.getString2(R.string.新建文件夹)))

                // x is the last touch position recorded by the list and y is the pressed view's
                // position on screen, so the menu opens where the press happened.
                val dmX = treeList.downX
                val dmY = ViewHelper.getScreenY(view).toFloat()

                App.withActivity { ListCardBuilder(
                        dpItems,
                        0,
                        dmX,
                        dmY,
                        TreeMenuActionHandler(
                            dpItems,
                            item,
                            treeList,
                            position,
                            0
                        )
                    )(this) }
                return true
            }

            14 -> {
                val editor = this.target as CodeEditView
                val formatView = editor.codeformatView
                val downx = formatView.downX
                val downy = ViewHelper.getScreenY(view).toFloat()
                // The menu's selection goes to IndexedCallbackDispatcher, which carries the editor
                // and the pressed position.
                val cb = IndexedCallbackDispatcher(editor, position, 3)
                val options = arrayOf(
                    "选取此项源码",
                    "选取并新页调试"
                )
                val items = ArrayList<ListItem>()
                var i = 0
                // The bound 2 has to match the size of options, or the loop will skip labels or
                // run past the end of the array.
                while (i < 2) {
                    items.add(ListItem(options[i]))
                    i += 1
                }
                App.withActivity { ListCardBuilder(
                        items,
                        1,
                        downx,
                        downy,
                        cb
                    )(this) }
                return false
            }

            17 -> {
                val shopView = this.target as ExtendShopView
                val listView = shopView.leftList
                val itemAt = listView.getItem(position)

                // Null items, items with id -19, and the first and last rows get no menu; with 5
                // rows, for example, positions 0 and 4 always return false.
                if (itemAt == null || itemAt.id == -19 || position == 0 || position == listView.list.size - 1) {
                    return false
                } else {
                    // The item id is looked up as an ExtendRss row through LitePal; when no row is
                    // found, no menu appears and the press is not consumed.
                    val rss = LitePal.find(ExtendRss::class.java, itemAt.id.toLong())
                    return if (rss != null) {
                        val downx = listView.downX
                        val downy = ViewHelper.getScreenY(view).toFloat()
                        val cb =
                            SearchItemActionHandler(
                                itemAt,
                                position,
                                shopView,
                                rss,
                                2
                            )
                        val options = arrayOf(
                            App.getString2(R.string.编辑),
                            App.getString2(R.string.上移),
                            App.getString2(R.string.下移),
                            App.getString2(R.string.删除)
                        )
                        val items = ArrayList<ListItem>()
                        var i = 0
                        while (i < 4) {
                            items.add(ListItem(options[i]))
                            i += 1
                        }
                        App.withActivity { ListCardBuilder(
                                items,
                                0,
                                downx,
                                downy,
                                cb
                            )(this) }
                        true
                    } else {
                        false
                    }
                }
            }
        }
        // Every kind other than 6, 14 and 17 reaches this point, so the target must then be a
        // CodeFormatView.
        val codeView = this.target as CodeFormatView
        val formatView = codeView.codeFormatView
        val downx = formatView.downX
        val downy = ViewHelper.getScreenY(view).toFloat()
        // This menu has four labels, and the chosen entry goes to IndexedCallbackDispatcher
        // together with the pressed position.
        val cb = IndexedCallbackDispatcher(codeView, position, 5)
        val options = arrayOf(
            App.getString2(R.string.自由复制),
            "复制模式",
            "复制所有源码",
            App.getString2(R.string.E2调试)
        )
        val items = ArrayList<ListItem>()
        var i = 0
        while (i < 4) {
            items.add(ListItem(options[i]))
            i += 1
        }
        App.withActivity { ListCardBuilder(
                items,
                0,
                downx,
                downy,
                cb
            )(this) }
        return false
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (this.kind) {
            18 -> {
                val updateView = this.target as ExtendShopView.CheckUpdateView
                // Only taps on the child view with id button react; taps on other child views of
                // the row are ignored.
                if (view.id == R.id.button) {
                    val itemAt = updateView.listView.getItem(position)
                    if (itemAt != null) {
                        try {
                            val checkBase = itemAt.getString("checkBase")
                            var isStoreUrl = false
                            // A checkBase that contains "/v1/ext/" counts as a store URL right
                            // away; otherwise ExtendInstaller.isStoreUrl decides. A missing value
                            // becomes an empty string through orEmpty.
                            if (!checkBase.orEmpty().contains("/v1/ext/")) {

                                val checkBase2 = itemAt.getString("checkBase")

                                if (ExtendInstaller.isStoreUrl(checkBase2.orEmpty())) {
                                    isStoreUrl = true
                                }
                            } else {
                                isStoreUrl = true
                            }
                            // DispatchAction receives the view, the position and the item, so it
                            // can act on that row once the install finishes.
                            ExtendInstaller.install(
                                itemAt,
                                isStoreUrl,
                                DispatchAction(
                                    updateView,
                                    position,
                                    itemAt
                                )
                            )
                        } catch (e: Exception) {
                            // Any exception thrown while reading the item or starting the install
                            // is shown to the user, with the exception's text after the failure
                            // label.
                            DialogUtils2.showMessage(
                                (App.getString2(R.string.安装失败) + " " + e)
                            )
                        }
                    }
                }
                return
            }
        }
        // Any kind other than 18 ends up here, so the target must then be a WebResDialog.
        val resDialog = this.target as WebResDialog
        val itemAt = resDialog.listView.getItem(position)
        // Deletion is not done here. A confirm dialog is shown first, and the callback it carries
        // acts on itemAt.
        if (itemAt != null) {
            val message = ErrorLogger.concat(
                App.getString2(R.string.删除),
                " ",
                App.getString2(R.string.规则)
            )
            val buttonBack = androidx.camera.camera2.adapter.d(
                itemAt,
                resDialog,
                18
            )
            val yes = App.getString2(R.string.确定)
            val no = App.getString2(R.string.取消)
            App.withActivity { ConfirmOrEditAction(
                    null,
                    message,
                    yes,
                    no,
                    buttonBack,
                    0
                )(this) }
        }
    }

    /**
     * Reports the target player's current content position in milliseconds, read fresh on each
     * call rather than cached.
     */
    override fun get(): Long {
        return (this.target as Player).contentPosition
    }

    /**
     * For each listener in the set, delivers the CueGroup held as target through onCues, so every
     * listener receives the same object.
     */
    override fun invoke(p0: Any) {
        val target = this.target
        val listener = p0 as com.google.android.exoplayer2.Player.Listener
        listener.onCues(target as CueGroup)
    }

    /**
     * Each branch returns once it has handled its kind; a kind that matches none of them continues
     * to the NetItemEditer handling at the end.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (this.kind) {
            7 -> {
                val listLayout = this.target as TabListLayout
                // The tapped position is passed straight to the tab layout, with no bounds check
                // here.
                listLayout.setPos(position)
                return
            }

            8 -> {
                val editor = this.target as LinearLayoutCardEditor

                val listView = editor.mChildView.listView
                val itemAt = listView.getItemAt(position)
                if (itemAt != null) {
                    // The same menuItems list builds the displayed labels and is also handed to
                    // EditItemAction, so a chosen index refers to the same label.
                    val menuItems = ArrayList<String>()
                    menuItems.addAll(
                        listOf(
                            App.getString2(R.string.编辑),
                            App.getString2(R.string.删除)
                        )
                    )
                    val downx = listView.downX
                    val downy = ViewHelper.getScreenY(view).toFloat()
                    val callback =
                        EditItemAction(
                            menuItems,
                            editor,
                            itemAt,
                            position,
                            1
                        )
                    val listItems = ArrayList<ListItem>()
                    for (s in menuItems) {
                        CommonHelpers.addListItem(s, listItems)
                    }
                    App.withActivity { ListCardBuilder(
                            listItems, 0, downx, downy, callback
                        )(this) }
                    return
                }
                return
            }

            9 -> {
                val layoutEditor = this.target as ScrollLayoutEditor

                val itemAt = layoutEditor.mAttr.listView.getItemAt(position)
                if (itemAt != null) {
                    // The direction row opens a picker listing ScrollLayoutEditor.DIRECTIONS.
                    // Unlike the other branches, it takes y from the list's own downY instead of
                    // the view's screen position.
                    if (itemAt.name == App.getString2(R.string.方向)) {
                        val downx = layoutEditor.mAttr.listView.downX
                        val downy = layoutEditor.mAttr.listView.downY
                        val directions = ScrollLayoutEditor.DIRECTIONS as Iterable<String>
                        val callback = androidx.compose.foundation.lazy.j_2(
                            itemAt,
                            layoutEditor,
                            position,
                            4
                        )
                        val listItems = ArrayList<ListItem>()
                        for (s in directions) {
                            CommonHelpers.addListItem(s, listItems)
                        }
                        App.withActivity { ListCardBuilder(
                                listItems, 0, downx, downy, callback
                            )(this) }
                        return
                    } else {
                        // Any other row focuses its value field; if the adapter is null or the
                        // view at R.id.value is not an EditText, nothing happens.
                        val valueView: View? = layoutEditor.mAttr.listView.nAdapter?.getViewByPosition(position, R.id.value)
                        if (valueView is EditText) {
                            valueView.requestFocus()
                            valueView.isFocusable = true
                            // Moves the cursor to the end of the existing text before the keyboard
                            // is toggled.
                            valueView.setSelection(valueView.text.length)
                            CommonUtils.toggleKeyboard(valueView.context, valueView, false)
                            return
                        }
                        return
                    }
                }
                return
            }

            10 -> {
                val navEditor = this.target as TouchNavEditor
                val itemAt = navEditor.mAttr.listView.getItemAt(position)
                if (itemAt != null) {

                    // Only the row whose sign equals the literal opens a menu of navKeys; every
                    // other row gets the same edit-field focus handling as kind 9.
                    if (itemAt.sign == "样式") {
                        val downx = navEditor.mAttr.listView.downX
                        val downy = ViewHelper.getScreenY(view).toFloat()
                        val navKeys = navEditor.navKeys as Iterable<String>
                        val callback = androidx.compose.foundation.n(
                            itemAt,
                            navEditor,
                            position,
                            6
                        )
                        val listItems = ArrayList<ListItem>()
                        for (s in navKeys) {
                            CommonHelpers.addListItem(s, listItems)
                        }
                        App.withActivity { ListCardBuilder(
                                listItems, 0, downx, downy, callback
                            )(this) }
                        return
                    }
                    val listAdapter = navEditor.mAttr.listView.nAdapter
                    var valueView: View? = null
                    if (listAdapter != null) {
                        valueView = listAdapter.getViewByPosition(position, R.id.value)
                    }
                    if (valueView is EditText) {
                        valueView.requestFocus()
                        valueView.isFocusable = true
                        valueView.setSelection(valueView.text.length)
                        CommonUtils.toggleKeyboard(valueView.context, valueView, false)
                        return
                    }
                    return
                }
                return
            }

            11 -> {
                val fragment = this.target as FvBookmark
                val dataItem = fragment.listView.getItem(position)
                if (dataItem != null) {
                    // In edit mode a tap only flips the selection and passes the position to the
                    // list's re method; nothing is opened.
                    if (fragment.editMode) {
                        dataItem.isSelected = !dataItem.isSelected
                        fragment.listView.re(position)
                        return
                    } else if (dataItem.datatype == 15) {
                        fragment.loadFolder(dataItem.id)
                        return
                    } else {
                        BookmarkUtils.openBookmark(dataItem.id, false, false)
                        val action = fragment.onOpenPageListener
                        action?.invoke()
                        return
                    }
                }
                return
            }

            13 -> {
                val downPage = this.target as DownloadPage
                val itemAt = downPage.listDownloadIng.getItem(position)
                if (itemAt != null) {
                    downPage.showContextMenu(
                        false, itemAt,
                        downPage.listDownloadIng.downX,
                        ViewHelper.getScreenY(view).toFloat()
                    )
                    return
                }
                return
            }

            15 -> {
                val fvExtend = this.target as FvExtend
                // The keyboard is toggled with true before the tap is forwarded along with the
                // touch x and the view's screen y.
                CommonUtils.toggleKeyboard(view.context, view, true)
                fvExtend.onItemClick(
                    fvExtend.listSearch.downX, ViewHelper.getScreenY(view).toFloat(), (fvExtend.listSearch),
                    position
                )
                return
            }

            16 -> {
                val recyclerView = this.target as TouchRecyclerView
                // The row at this position must be an ExtendGroup, or the cast throws; its
                // expanded flag is flipped, and ViewUpdateTask is then run on the UI thread for
                // that position.
                val group = recyclerView.items[position] as ExtendGroup
                group.expanded = !group.expanded
                App.runOnUi { ViewUpdateTask(recyclerView, position, 3)() }
                return
            }

            19 -> {
                val infoView = this.target as PageInfoView
                // This needs a non-null item at the position. The confirm dialog shows the item's
                // msg, and its callback receives the page view and the position.
                val item = infoView.lv.getItem(position)!!
                val msg = item.msg
                val buttonBack = androidx.compose.runtime.snapshots.e(
                    infoView,
                    position,
                    2
                )
                App.withActivity { ConfirmOrEditAction(
                        null,
                        msg,
                        "复制",
                        "取消",
                        buttonBack,
                        0
                    )(this) }
                return
            }

            21 -> {
                val pageSpacePage = this.target as PrivateSpacePage
                val extend = pageSpacePage.extendList.getItem(position)
                if (extend != null) {
                    // The open-page listener runs before loading; the address is "qm:" followed by
                    // the id, so id 7 gives "qm:7".
                    val openPageListener = pageSpacePage.onOpenPageListener
                    openPageListener?.invoke()
                    pageSpacePage.loadUrl("qm:" + extend.id)
                }
                return
            }

            24 -> {
                val editorActivity = this.target as BookmarkEditorActivity
                // This needs a non-null folder item at the position, because its id is read
                // through a non-null assertion.
                val folder = editorActivity.folderList.getItem(position)!!.id
                editorActivity.openFolder(folder)
                return
            }

            25 -> {
                (this.target as HomePage).onItemClick(adapter, view, position)
                return

            }
        }

        // For the NetItemEditer default, row 0 picks a mode from three labels, rows 1 to 6 open a
        // text editor, and any other row does nothing.
        var explaination: String? = null
        val netItemEditer = this.target as NetItemEditer
        when (position) {
            0 -> {
                val downx = netItemEditer.listView.downX
                val downy = ViewHelper.getScreenY(view).toFloat()
                // The mode menu's selection goes to IndexedCallbackDispatcher with the row
                // position, here always 0.
                val cb = IndexedCallbackDispatcher(netItemEditer, position, 8)
                val modes: Array<String> = arrayOf("JSOUP", "OKHTTP", "WEB")
                val listItems = ArrayList<ListItem>()
                var i = 0
                while (i < modes.size) {
                    listItems.add(ListItem(modes[i]))
                    i += 1
                }
                App.withActivity { ListCardBuilder(
                        listItems, 0, downx, downy, cb
                    )(this) }
                return
            }

            1 -> {
                explaination = App.getString2(R.string.地址)
            }

            2 -> {
                explaination = "编码（若提交和解析不一，逗号隔开）"
            }

            3 -> {
                explaination = "ua"
            }

            4 -> {
                explaination = "post"
            }

            5 -> {
                explaination = "cookie"
            }

            6 -> {
                explaination = App.getString2(R.string.协议头)
            }

            else -> return
        }
        // Opens a RootFragment with an editor that shows the row's label and its current value;
        // the edited result is passed on to ViewActionLambda for that row.
        if (explaination != null) {
            val ctx = netItemEditer.ctx
            // The row at this position must exist, because its value is read through a non-null
            // assertion.
            val value = netItemEditer.listView.getItemAt(position)!!.value
            val action = ViewActionLambda(netItemEditer, position, 10)
            val dialog = RootFragment()
            dialog.layoutRes = R.layout.f_lp_b_dialog
            dialog.editorAction = TextEditorAction(dialog, explaination, ctx, 1, value, ValueCallback2<Any?, Any?> { action(it) })
            val supportFragmentManager = ctx.supportFragmentManager
            dialog.showAllowingStateLoss(supportFragmentManager, null)
        }
    }

}

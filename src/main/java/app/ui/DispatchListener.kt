/*
 * Routes callbacks from list adapters, a pull-to-refresh layout, a media player listener set, a
 * position supplier and a stream reader to the single object held in target. Each interface method
 * casts target to the one type it serves, so an instance built for one role throws
 * ClassCastException if another of its methods is called. Only onItemClick reads kind to pick a
 * branch, and the other methods ignore it. Most click branches read the list's last touch X and
 * the tapped row's screen Y, wrap labels in ListItem objects and pass them to ListCardBuilder
 * inside App.withActivity, so the choice card opens beside the finger.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import functions.ItemClickCallback
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ItemEditCallback
import cn.obsavan.apps.utils.ListActionLambda
import cn.obsavan.apps.utils.ListCardBuilder
import cn.wellalix.widget.listview.ListItem
import app.files.CommonUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.apps.utils.WidgetBindFunction
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.extend.studio.mk._layout.biaoqianji.TagListCardEditor
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickListener
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView
import app.menu.LongClickMenu
import cn.obsavan.page.HomePage
import cn.obsavan.page.extend.AdFilterView
import cn.obsavan.page.extend.DownloadPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.page.mso.WebFragment
import cn.obsavan.page.nv.HomeUrlCallback
import cn.obsavan.page.nv.LanguageAction
import cn.obsavan.apps.LanguageCodes
import cn.obsavan.page.nv.ListItemClickAction
import cn.obsavan.page.nv.ThemeSwitchAction
import cn.obsavan.page.nv.UiSetupPage
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.util.ListenerSet
import app.settings.AppSettings
import java.io.InputStream
import java.util.Arrays
import java.util.Objects
import app.browser.ExtensionListLayout
import org.apache.commons.io.function.IOTriFunction
import org.litepal.LitePal
import cn.obsavan.toolutils.utils.DisplayUtils

/** Listener shared by several screens; [kind] selects the behaviour that runs against [target]. */
class DispatchListener(@JvmField val target: Any, @JvmField val kind: Int) : OnItemLongClickListener,
    SimpleBasePlayer.PositionSupplier, OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener,
    ListenerSet.Event<Any?>, OnItemClickListener, IOTriFunction<Any?, Any?, Any?, Any?> {

    /**
     * This ignores kind, so target must always be a ThemeMenuView or the cast throws.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // Records the pressed position on b before the menu is shown, because the button listeners
        // below are given b and not the position.
        val b = target as ThemeMenuView
        b.curLongItemPosition = position
        // The bar is built once per ThemeMenuView and reused, so only the first long press creates
        // and adds it. Later calls just move it.
        if (b.longclickMenuView == null) {
            // Objects.requireNonNull throws here if b has no context, rather than passing null
            // into LongClickMenu.
            b.longclickMenuView = LongClickMenu(Objects.requireNonNull(b.context))
            b.longclickMenuView!!.addButton("删除", "img:shanchu", ColorUtils.getColor(cn.obsavan.mbrowser.R.color.red))
                .setOnClickListener(MenuClickListener(b, 1))
            b.longclickMenuView!!.addButton("取消", "img:x", null).setOnClickListener(ClickDispatcher(b, 5))
            b.frameList.addView(b.longclickMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Puts the bar's left edge 10dp left of the pressed row and its bottom edge on the row's
        // top, in frameList coordinates found by subtracting screen positions. Example: a row at
        // screen x 300 and frameList at 0, on a device where 10dp is 30px, gives x = 270. Before
        // the bar has been laid out its height is 0, so on the first press it can sit on the row's
        // top rather than above it.
        b.longclickMenuView!!.x = DisplayUtils.getScreenX(view) - DisplayUtils.getScreenX(b.frameList) - DisplayUtils.dpToPx(10)
        b.longclickMenuView!!.y = DisplayUtils.getScreenY(view) - DisplayUtils.getScreenY(b.frameList) - b.longclickMenuView!!.height

        // Keeps the bar inside frameList horizontally: a bar running past the right edge is pulled
        // back to 10dp from that edge, and one left of 5px is pinned at 5px.
        if (b.longclickMenuView!!.x + b.longclickMenuView!!.width > b.frameList.width) {
            b.longclickMenuView!!.x = b.frameList.width - b.longclickMenuView!!.width - DisplayUtils.dpToPxFloat(10f)
        } else if (b.longclickMenuView!!.x < 5f) {
            b.longclickMenuView!!.x = 5f
        }
        // With no room above the row, the bar moves below it instead, 10dp under the row's bottom
        // edge.
        if (b.longclickMenuView!!.y < 0f) {
            b.longclickMenuView!!.y =
                DisplayUtils.dpToPxFloat(10f) + (DisplayUtils.getScreenY(view) - DisplayUtils.getScreenY(b.frameList) + view.height)
        }
        // Final clamp against the parent's height so a bar moved below a row near the bottom stays
        // on screen; the parent is frameList because the bar was added there.
        val parentView = b.longclickMenuView!!.parent as ViewGroup
        if (b.longclickMenuView!!.y + b.longclickMenuView!!.height > parentView.height) {
            b.longclickMenuView!!.y = (parentView.height - b.longclickMenuView!!.height).toFloat()
        }
        b.longclickMenuView!!.visibility = View.VISIBLE
        // Returning true marks the long press as handled.
        return true
    }

    /**
     * Forwards child-view clicks unchanged to HomePage.onDeleteClick; like the long-click handler
     * it ignores kind, so target must be a HomePage.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (target as HomePage).onDeleteClick(adapter, view, position)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Each branch casts target to its own type and returns explicitly, so a kind paired with
        // the wrong target throws ClassCastException. Any kind not listed falls to the else
        // branch, which treats target as a CodeFormatListView.
        when (kind) {
            0 -> {
                (target as ItemListDialog).dismiss()
                App.withActivity { WrappedCallbackFunction(IndexedCallbackDispatcher(position, target, 0), 2).invoke(this) }
                return
            }

            6 -> {
                val panel = target as ExtensionListLayout
                val callback = panel.listener
                // A panel without a listener ignores taps; with one, it receives the row view, the
                // position and the item, and getItem must not return null there or the !! throws.
                if (callback != null) {
                    callback.invoke(view, position, panel.mLv.getItem(position)!!)
                }
                return
            }

            7 -> {
                val listView = target as ListView
                // A null item does nothing; otherwise the item is flagged selected, its row is
                // redrawn through re, and Widget.selectListItem is given the same position.
                listView.getItem(position)?.let { item ->
                    item.isSelected = true
                    listView.re(position)
                    Widget.selectListItem(listView, position)
                }
                return
            }

            // kind 8: nothing constructs it; PlayerAttrs isn't in the tree
            8 -> return

            9 -> {
                val editor = target as LinearLayoutCardEditor
                editor.mAttr.listView.getItemAt(position).let {
                    // Compares the row's name with the localized resource string: that row opens a
                    // picker of LinearLayoutCardEditor.DIRECTIONS at the list's last touch point,
                    // and any other row puts the cursor in its value field.
                    if (it.name == App.getString(cn.obsavan.mbrowser.R.string.方向)) {
                        val downX = editor.mAttr.listView.downX
                        val downY = editor.mAttr.listView.downY
                        val callback = androidx.compose.runtime.q(it, editor, position, 2)
                        val list = ArrayList<ListItem>()
                        for (s in LinearLayoutCardEditor.DIRECTIONS) {
                            list.add(ListItem(s))
                        }
                        // The card is built and run inside App.withActivity, which supplies the
                        // receiver for invoke.
                        App.withActivity { ListCardBuilder(list, 0, downX, downY, callback).invoke(this) }
                    } else {
                        // Looks up the EditText with id value in the tapped row; when the adapter
                        // is null or returns no such view the tap is ignored. The caret is moved
                        // to the end of the text before the keyboard is toggled.
                        editor.mAttr.listView.nAdapter?.getViewByPosition(
                            position,
                            cn.obsavan.mbrowser.R.id.value
                        )?.takeIf { v -> v is EditText }?.let { v ->
                            v as EditText
                            v.requestFocus()
                            v.isFocusable = true
                            v.setSelection(v.text.length)
                            CommonUtils.toggleKeyboard(v.context, v, false)
                        }
                    }
                }
                return
            }

            10 -> {
                val editor = target as TagListCardEditor
                editor.mAttr.listView.getItemAt(position).let {
                    // The matching row opens the host's path chooser with an empty start path;
                    // unlike kind 9, the vertical anchor is the tapped row's screen Y, not the
                    // list's stored touch Y.
                    if (it.name == App.getString(cn.obsavan.mbrowser.R.string.视图)) {
                        val picker = editor.host
                        val downX = editor.mAttr.listView.downX
                        val downY: Float = DisplayUtils.getScreenY(view)
                        val callback = ItemEditCallback(it, editor, position, 1)
                        picker.showPathChooser(downX, downY, "", callback, false)
                    } else {
                        // Every other row takes the same value-field focus path as kind 9.
                        editor.mAttr.listView.nAdapter?.getViewByPosition(
                            position,
                            cn.obsavan.mbrowser.R.id.value
                        )?.takeIf { v -> v is EditText }?.let { v ->
                            v as EditText
                            v.requestFocus()
                            v.isFocusable = true
                            v.setSelection(v.text.length)
                            CommonUtils.toggleKeyboard(v.context, v, false)
                        }
                    }
                }
                return
            }

            12 -> {
                val page = target as DownloadPage
                // A null item is ignored; otherwise the context menu opens at the list's touch X
                // and the row's top on screen.
                page.listDownloadComplete.getItem(position)?.let {
                    page.showContextMenu(true, it, page.listDownloadComplete.downX, DisplayUtils.getScreenY(view))
                }
                return
            }

            13 -> {
                val page = target as AdFilterView
                val listView = page.listView
                // Rows of type 8 and the first three rows (positions 0 to 2) get no menu; every
                // other row builds an action list.
                if (listView.getItemAt(position).type != 8) {
                    val downX = listView.downX
                    val touchY = DisplayUtils.getScreenY(view)
                    if (position > 2) {
                        val item = listView.getItemAt(position)
                        var sql: AdSql? = null
                        // A positive sign is taken as the AdSql row id and loaded through LitePal;
                        // zero or negative leaves sql null, as does a missing row, and then the
                        // update, address and delete entries are left out.
                        if (item.sign.toInt() > 0) {
                            sql = LitePal.find(AdSql::class.java, item.sign.toLong())
                        }
                        val menu = ArrayList<String>()
                        // The first entry is the enable label when (sign is non-zero or user ads
                        // are off) and (there is no rule row or it is stopped), otherwise the
                        // disable label. Example: sign 0 with userAdEnabled true fails the first
                        // test and shows the disable label; sign 5 with a stopped row shows the
                        // enable label.
                        menu.add(
                            if ((item.sign.toInt() != 0 || !AppSettings.userAdEnabled) && (sql == null || sql.stop)) "启用"
                            else "禁用"
                        )
                        menu.add("编辑")
                        if (sql != null) {
                            // The update entry needs a non-empty upurl, while the update-address
                            // and delete entries only need the row to exist.
                            val upurl = sql.upurl
                            if (upurl != null && upurl.length > 0) {
                                menu.add(App.getString(cn.obsavan.mbrowser.R.string.更新))
                            }
                        }
                        if (sql != null) {
                            menu.add(App.getString(cn.obsavan.mbrowser.R.string.更新地址))
                        }
                        if (sql != null) {
                            menu.add(App.getString(cn.obsavan.mbrowser.R.string.删除))
                        }
                        val floatValue: Float = touchY
                        // The handler is given the rule row, the list item, the page, the same
                        // menu list and the position.
                        val action = ListActionLambda(sql, item, page, menu, position, 1)
                        val labels = menu.toTypedArray()
                        // Copies the labels and wraps each in a ListItem in order, so option i
                        // shows menu[i].
                        val labelsCopy = Arrays.copyOf(labels, labels.size)
                        val options = ArrayList<ListItem>()
                        val length = labelsCopy.size
                        var index = 0
                        while (index < length) {
                            options.add(ListItem(labelsCopy[index]))
                        index++
                        }
                        App.withActivity { ListCardBuilder(options, 0, downX, floatValue, action).invoke(this) }
                    }
                }
                return
            }

            15 -> {
                // Rows are matched by name against a localized resource string or the fixed
                // Chinese label, so either form selects the branch; a name matching none of them
                // does nothing.
                val settings = target as UiSetupPage
                val listView = settings.listView
                val downX = listView.downX
                val touchY = DisplayUtils.getScreenY(view)
                val item = listView.getItemAt(position)
                val name = item.name
                if (name == App.getString(cn.obsavan.mbrowser.R.string.语言)) {
                    val itemX = listView.downX
                    val itemY: Float = DisplayUtils.getScreenY(view)
                    val handler = LanguageAction(item, settings, position, 0)
                    val labels = ArrayList<String>(3)
                    // Reads exactly the first three entries of LanguageCodes.languages: zh and en
                    // get their own labels and any other code gets the automatic label, so the
                    // array must hold at least three codes.
                    for (i in 0 until 3) {
                        val code = LanguageCodes.languages[i]
                        labels.add(
                            if (code == "zh") App.getString(cn.obsavan.mbrowser.R.string.语言_简体中文)
                            else if (code == "en") App.getString(cn.obsavan.mbrowser.R.string.语言_英语)
                            else App.getString(cn.obsavan.mbrowser.R.string.语言_自动)
                        )
                    }
                    val labelArray = labels.toTypedArray()
                    val labelsCopy = Arrays.copyOf(labelArray, labelArray.size)
                    val options = ArrayList<ListItem>()
                    val length = labelsCopy.size
                    var index = 0
                    while (index < length) {
                        options.add(ListItem(labelsCopy[index]))
                        index++
                    }
                    App.withActivity { ListCardBuilder(options, 0, itemX, itemY, handler).invoke(this) }
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.主题) || name == "主题") {
                    val itemX = listView.downX
                    val itemY: Float = DisplayUtils.getScreenY(view)
                    // Passes no option list; ThemeSwitchAction is given only the anchor point and
                    // the page.
                    App.withActivity { ThemeSwitchAction(itemX, itemY, settings).invoke(this) }
                } else if (name == "主菜单功能") {
                    // Opens a sub-page keyed by the row's own name instead of showing a picker.
                    settings.openPage(item.name)
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.夜间模式) || name == "夜间模式") {
                    val itemX = listView.downX
                    val itemY: Float = DisplayUtils.getScreenY(view)
                    val handler = androidx.compose.foundation.n(item, settings, position, 12)
                    // Choices come from the page's nightModeNames array, copied and wrapped in the
                    // same order.
                    val choices = settings.nightModeNames
                    val labels = Arrays.copyOf(choices, choices.size)
                    val options = ArrayList<ListItem>()
                    val length = labels.size
                    var index = 0
                    while (index < length) {
                        options.add(ListItem(labels[index]))
                        index++
                    }
                    App.withActivity { ListCardBuilder(options, 0, itemX, itemY, handler).invoke(this) }
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.网页_字体大小) || name == "网页-字体大小") {
                    val floatValue: Float = touchY
                    val callback = androidx.compose.runtime.q(item, settings, position, 6)
                    val dialogView = View.inflate(
                        settings.context,
                        cn.obsavan.mbrowser.R.layout.fv_set_web_textsize_dialog,
                        null
                    )
                    val sizeText = dialogView.findViewById<TextView>(cn.obsavan.mbrowser.R.id.td)
                    val bar = dialogView.findViewById<SeekBar>(cn.obsavan.mbrowser.R.id.seek)
                    // The dialog shows the current size as text, and the bar maps size to progress
                    // by integer division: 100 gives 100 / 10 - 5 = 5, 105 also gives 5, and 50
                    // gives 0.
                    sizeText.text = AppSettings.webTextSize.toString()
                    bar.progress = AppSettings.webTextSize / 10 - 5
                    // Shows the dialog as a 280dp by 220dp popup anchored at the touch X and the
                    // row's Y; WidgetBindFunction wires the bar, text view and callback when the
                    // popup runs the lambda.
                    Widget.showAnchoredPopup(
                        dialogView,
                        downX,
                        floatValue,
                        DisplayUtils.dpToPx(280),
                        DisplayUtils.dpToPx(220),
                        { WidgetBindFunction(bar, dialogView, sizeText, callback).invoke(it) }
                    )
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.前进后退动画) || name == "前进后退动画") {
                    val itemX = listView.downX
                    val itemY: Float = DisplayUtils.getScreenY(view)
                    val handler = HomeUrlCallback(item, settings, position, 1)
                    // Choices come from pageAnimList, with the same copy-and-wrap steps and
                    // HomeUrlCallback as the handler.
                    val choices = settings.pageAnimList
                    val labels = Arrays.copyOf(choices, choices.size)
                    val options = ArrayList<ListItem>()
                    val length = labels.size
                    var index = 0
                    while (index < length) {
                        options.add(ListItem(labels[index]))
                        index++
                    }
                    App.withActivity { ListCardBuilder(options, 0, itemX, itemY, handler).invoke(this) }
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.滑屏前进后退) || name == "滑屏前进后退") {
                    val itemX = listView.downX
                    val itemY: Float = DisplayUtils.getScreenY(view)
                    val handler = ItemEditCallback(item, settings, position, 5)
                    // Choices come from touchEnableModeNames; ItemEditCallback is built with the
                    // row, page, position and 5.
                    val choices = settings.touchEnableModeNames
                    val labels = Arrays.copyOf(choices, choices.size)
                    val options = ArrayList<ListItem>()
                    val length = labels.size
                    var index = 0
                    while (index < length) {
                        options.add(ListItem(labels[index]))
                        index++
                    }
                    App.withActivity { ListCardBuilder(options, 0, itemX, itemY, handler).invoke(this) }
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.主页地址) || name == "主页地址") {
                    val itemX = listView.downX
                    val itemY: Float = DisplayUtils.getScreenY(view)
                    val handler = LanguageAction(item, settings, position, 1)
                    // Two fixed labels, so the loop bound of 2 matches the array; LanguageAction
                    // is built with 1 here and with 0 for the language row.
                    val labels = arrayOf(
                        App.getString(cn.obsavan.mbrowser.R.string.默认),
                        App.getString(cn.obsavan.mbrowser.R.string.自定义)
                    )
                    val options = ArrayList<ListItem>()
                    var index = 0
                    while (index < 2) {
                        options.add(ListItem(labels[index]))
                        index++
                    }
                    App.withActivity { ListCardBuilder(options, 0, itemX, itemY, handler).invoke(this) }
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.主页定制) || name == "主页定制") {
                    // Customisation only applies while homeUrl is exactly m:home, otherwise only a
                    // notice is shown. With that home URL, an explanation is shown and then
                    // m:home/r is loaded in the page.
                    if (AppSettings.homeUrl != "m:home") {
                        DialogUtils2.showMessage(App.getString(cn.obsavan.mbrowser.R.string.提示_仅默认主页可用))
                    } else {
                        DialogUtils2.showMessage(App.getString(cn.obsavan.mbrowser.R.string.提示_主页定制说明))
                        settings.loadUrl("m:home/r")
                    }
                } else if (name == App.getString(cn.obsavan.mbrowser.R.string.上滑操作)
                    || name == App.getString(cn.obsavan.mbrowser.R.string.下滑操作)
                    || name == "上滑操作" || name == "下滑操作"
                ) {
                    if (AppSettings.homeUrl != "m:home") {
                        DialogUtils2.showMessage(App.getString(cn.obsavan.mbrowser.R.string.提示_仅默认主页可用))
                    } else {
                        // Both swipe rows share this branch; swipeUp tells the handler which one
                        // was tapped, and the row view is passed along too.
                        val swipeUp = item.name == App.getString(cn.obsavan.mbrowser.R.string.上滑操作)
                                || item.name == "上滑操作"
                        val itemX = listView.downX
                        val itemY: Float = DisplayUtils.getScreenY(view)
                        val handler = ListItemClickAction(item, settings, position, swipeUp, view)
                        val labels = arrayOf(
                            App.getString(cn.obsavan.mbrowser.R.string.置空),
                            App.getString(cn.obsavan.mbrowser.R.string.编辑简操作),
                            App.getString(cn.obsavan.mbrowser.R.string.选择功能)
                        )
                        val options = ArrayList<ListItem>()
                        var index = 0
                        // The loop bound of 3 matches the three labels built above.
                        while (index < 3) {
                            options.add(ListItem(labels[index]))
                        index++
                        }
                        App.withActivity { ListCardBuilder(options, 0, itemX, itemY, handler).invoke(this) }
                    }
                }
                return
            }

            18 -> {
                val activity = target as BookmarkEditorActivity
                // getItem must return a row or !! throws; the current selection is logged, then
                // flipped, and re redraws that row.
                val item = activity.listView.getItem(position)!!
                App.log("onclick", item.isSelected)
                val toggled = activity.listView.getItem(position)!!
                val current = activity.listView.getItem(position)!!
                toggled.isSelected = !current.isSelected
                activity.listView.re(position)
                return
            }

            20 -> {
                val list = target as TreeFileList
                // Stores the row's screen Y on the list before clickListener runs, so code run
                // from the callback can read it.
                list.downY = DisplayUtils.getScreenY(view)
                val item = list.list[position]
                val callback = list.clickListener
                // A listener returning true consumes the click. Otherwise type 0 rows toggle open
                // or closed and are selected only when selectDir is set, and other rows are
                // selected only when selectFile is set.
                if (callback == null || !callback.invoke(false, item, position)) {
                    if (item.type == 0) {
                        if (item.isOpen) list.collapseItem(position) else list.expandItem(position)
                        if (list.selectDir) {
                            list.setSel(position)
                        }
                    } else if (list.selectFile) {
                        list.setSel(position)
                    }
                }
                return
            }

            27 -> {
                // Delegates to VideoPlayerView.handleItemClick with the adapter, row view and
                // position unchanged.
                VideoPlayerView.handleItemClick(target as VideoPlayerView, adapter, view, position)
                return
            }

            else -> {
                // Selects the row first, then toggles it: an expanded parent collapses and returns
                // early, a collapsed parent expands, and rows without children are only selected.
                val listView = target as CodeFormatListView
                listView.select(position)
                listView.items[position].let {
                    if (it.hasChildren) {
                        if (it.expanded) {
                            listView.collapse(position)
                            return
                        }
                        listView.expand(position)
                    }
                }
                return
            }
        }
    }

    /**
     * Pull-to-refresh reloads the fragment's web view; when webView is null nothing is reloaded.
     */
    override fun onRefresh() {
        (target as WebFragment).webView?.reload()
    }

    /**
     * As a ListenerSet event, target is the Metadata to deliver, and each listener passed in
     * receives it through onMetadata.
     */
    override fun invoke(listener: Any) {
        val metadata = target as Metadata
        (listener as com.google.android.exoplayer2.Player.Listener).onMetadata(metadata)
    }


    /**
     * Reports the player's total buffered duration, in milliseconds, each time the supplier is
     * polled.
     */
    override fun get(): Long {
        return (target as Player).totalBufferedDuration
    }

    // The library lambdas this class also stood for (byte, camera, flash, colour-space, reader and
    // listener-set callbacks) called members no release of those libraries has; they are mended out.

    override fun apply(buffer: Any?, offset: Any?, length: Any?): Any? {
        // Adapts InputStream.read to a three-argument function taking the byte array, the start
        // offset and the maximum count; the result is the number of bytes read, or -1 at end of
        // stream, boxed as Any.
        return (target as InputStream).read(buffer as ByteArray, offset as Int, length as Int)
    }

}

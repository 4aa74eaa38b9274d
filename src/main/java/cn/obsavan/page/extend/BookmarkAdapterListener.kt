/*
 * Routes list taps from several pages to page-specific actions, chosen by the constructor's type
 * code and a cast of container to the matching page class. Long clicks ignore type and always
 * treat container as the bookmark page: they build a popup menu list and hand it to
 * BookmarkMenuCallback through App.withActivity. Child clicks handle type 1 as the download list
 * and every other type as the extension shop. Item clicks cover types 2, 4, 5 and 6 and send any
 * other type to the private-space settings page. Most branches pick an action by comparing
 * displayed text with localized strings, and popups anchor at the list's recorded touch x and the
 * row's screen y.
 */
package cn.obsavan.page.extend

import android.view.View
import android.view.ViewGroup
import app.action.ClickDispatcher
import app.ui.IndexedCallbackDispatcher
import app.ui.SwitchConsumer
import app.ui.SwitchCallable
import cn.obsavan.apps.App
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TaskLambda
import cn.obsavan.extend.DialogShower
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListActionCallback
import cn.obsavan.extend.studio.mk._list.LieBiao.ListItemAction
import cn.obsavan.mbrowser.R
import cn.nr19.browser.core.download.DownloadState
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import engine.MDownloaderFactory
import edlist.EdListUtils
import org.litepal.LitePal
import app.files.ViewHelper

/**
 * 多个列表页面共用的点击 / 长按监听器，按 [type] 区分所属页面。
 */
class BookmarkAdapterListener(
    val container: ViewGroup,
    val type: Int,
) : com.chad.library.adapter.base.listener.OnItemLongClickListener, com.chad.library.adapter.base.listener.OnItemChildClickListener, com.chad.library.adapter.base.listener.OnItemClickListener {

    /**
     * Casts container to FvBookmark whatever the type, so any other page makes the cast throw. In
     * edit mode it returns true and shows no menu. Otherwise it returns false after passing the
     * menu to App.withActivity. BookmarkMenuCallback in this mode expects to be invoked with an
     * AppCompatActivity.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int): Boolean {
        val page = container as FvBookmark
        if (page.editMode) return true

        // A missing row means no menu and a false return.
        val item = page.listView.getItem(i) ?: return false
        // The database row is looked up by the list item's id. LitePal returns null when no row
        // matches, and that null is passed on to the menu callback.
        val bookmark = LitePal.find(Bookmark::class.java, item.id)

        // Entries are added in display order, so the menu's item positions depend on this
        // sequence.
        val edListView = EdListView(page.context)
        edListView.setBackgroundResource(R.drawable.bg_r3)
        edListView.add(EdListUtils.createItem(16, "img:qm", App.getString2(R.string.后台打开)))
        edListView.add(EdListUtils.createItem(16, "", "新标签打开"))
        edListView.add(EdListItem(15, ""))
        edListView.add(EdListUtils.createItem(16, "img:zhuye", "添加到主页"))
        edListView.add(EdListItem(15, ""))
        edListView.add(EdListUtils.createItem(16, "img:bianji", App.getString2(R.string.编辑)))
        edListView.add(EdListUtils.createItem(16, "img:shezhi", App.getString2(R.string.排序批量编辑)))
        edListView.add(EdListItem(15, ""))
        edListView.add(EdListUtils.createItem(16, "img:lianjie", App.getString2(R.string.复制链接)))
        edListView.add(EdListUtils.createItem(16, "img:fenxiang", App.getString2(R.string.分享)))
        edListView.add(EdListItem(15, ""))
        // The private-space entry appears only for a found, non-hidden bookmark, so when it is
        // left out the delete entry sits one position higher.
        if (bookmark != null && !bookmark.hidden) {
            edListView.add(EdListUtils.createItem(16, "", App.getString2(R.string.移入私密空间)))
        }
        edListView.add(EdListUtils.createItem(16, "img:shanchu", App.getString2(R.string.删除)))

        App.withActivity(BookmarkMenuCallback(edListView, page, view, item, bookmark, i))
        return false
    }

    /**
     * Type 1 casts container to DownloadPage, and every other type casts it to ExtendShopView.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (type) {
            1 -> {
                val page = container as DownloadPage
                val item = page.listDownloadIng.getItem(i) ?: return
                // The branch follows the row's displayed button text, compared with localized
                // strings. Text that matches neither branch changes nothing, but the row is still
                // passed to re below.
                when (item.button) {
                    App.getString2(R.string.暂停) -> {
                        val downloader = MDownloaderFactory.create()
                        // item.t must be non-null here. When no task path is registered for it,
                        // nothing is paused, yet the row still switches to the continue label and
                        // pause message.
                        val taskPath = downloader.taskPaths[item.t!!]
                        if (taskPath != null) {
                            downloader.manager.pauseTask(taskPath)
                        }
                        item.button = App.getString2(R.string.继续)
                        item.msg = App.getString2(R.string.暂停)
                    }
                    App.getString2(R.string.重试), App.getString2(R.string.继续) -> {
                        val downloader = MDownloaderFactory.create()
                        val manager = downloader.manager
                        val taskPath = downloader.taskPaths[item.t!!]
                        if (taskPath != null) {
                            // The action follows the task's current state: paused or waiting tasks
                            // resume and failed ones retry. An in-progress state restarts the
                            // stored task only when the manager reports it inactive, and other
                            // states or an unknown path do nothing. This branch leaves the button
                            // and message text as they were.
                            when (manager.taskStateFlow.value[taskPath]?.state) {
                                is DownloadState.Paused -> manager.resumeTask(taskPath)
                                is DownloadState.Waiting -> manager.resumeTask(taskPath)
                                is DownloadState.Failed -> manager.retryTask(taskPath)
                                is DownloadState.InProgress -> {
                                    // 状态为下载中但任务并未运行时重新启动
                                    if (!manager.isTaskActive(taskPath)) {
                                        val task = manager.taskStateFlow.value[taskPath]?.task
                                        if (task != null) {
                                            manager.startTask(task)
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
                // Runs after whichever button branch ran, with the same row index.
                page.listDownloadIng.re(i)
            }
            else -> {
                val page = container as ExtendShopView
                // Only taps on the child with id R.id.button are handled, and every such row must
                // carry a button string or the !! throws.
                if (view.id != R.id.button) return
                val jb = page.dataList.getItem(i) ?: return
                val buttonText = jb.getString("button")!!
                when (buttonText) {
                    App.getString2(R.string.打开) -> {
                        // Open and edit load the same id under different schemes, qm: and qr:. A
                        // row without an id does nothing.
                        val id = jb.getInt("id") ?: return
                        page.loadUrl("qm:$id")
                    }
                    App.getString2(R.string.编辑) -> {
                        val id = jb.getInt("id") ?: return
                        page.loadUrl("qr:$id")
                    }
                    App.getString2(R.string.已装) -> {
                        // The type is trimmed and matched against several spellings. For example,
                        // " Firefox " trims to Firefox, matches ignoring case and opens the
                        // extension list, while any other type leaves the installed button inert.
                        val extendType = (jb.getString("type") ?: "").trim()
                        if (extendType.isNotEmpty() && (extendType == "100" ||
                                    extendType == "火狐扩展" ||
                                    extendType.equals("firefox", ignoreCase = true) ||
                                    extendType == App.getString2(R.string.火狐扩展))
                        ) {
                            page.loadUrl("m:extend-list")
                        }
                    }
                    App.getString2(R.string.更新), App.getString2(R.string.安装) -> {
                        // The store flag comes from the URL of the left list's current selection,
                        // not from the tapped row. With no selected item, nothing is installed.
                        val item = page.leftList.getItem(page.curSel) ?: return
                        val isFire = ExtendInstaller.isStoreUrl(item.url)
                        // When ExtendInstaller invokes this callback, the row's button becomes the
                        // installed label and the row is passed to re, so a later tap takes the
                        // installed branch.
                        ExtendInstaller.install(jb, isFire) { _, _ ->
                            jb.putValue("button", App.getString2(R.string.已装))
                            page.dataList.re(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * Types 2, 4, 5 and 6 each cast container to their own page class, and any other type is
     * treated as the private-space settings page.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (type) {
            2 -> {
                val page = container as HelpPanel.HelpListView
                val item = page.list[i] ?: return
                // The checked flag flips before the callback for index i is queued through
                // App.withActivity.
                item.checked = !item.checked
                if (i in page.list.indices) {
                    App.withActivity(IndexedCallbackDispatcher(page, i, 4))
                }
            }
            4 -> {
                val page = container as ImageManageView
                page.list[i].isSelected = !page.list[i].isSelected
                // selectSize moves with each toggle, adding 1 on select and subtracting 1 on
                // deselect. It therefore matches the number of selected entries as long as only
                // this path changes them, and only row i is redrawn.
                if (page.list[i].isSelected) page.selectSize++ else page.selectSize--
                adapter.notifyItemChanged(i)
            }
            5 -> {
                val page = container as AdFilterPage
                val listView = page.listView
                val item = listView.getItem(i) ?: return
                val x = listView.downX
                val y = ViewHelper.getScreenY(view)
                // Offers edit and delete, and the choice goes to TaskLambda along with the item,
                // page and row index.
                App.withActivity(ListCardBuilder(arrayListOf(
                    App.getString2(R.string.编辑),
                    App.getString2(R.string.删除),
                ), 0, x, y, TaskLambda(item, page, i, 9)))
            }
            6 -> {
                val page = container as ReaderSettingsView
                val item = page.listView.getItemAt(i) ?: return
                // Rows of type 8, 13 and 19 ignore taps, and the rest are dispatched by their
                // displayed name.
                if (item.type == 8 || item.type == 13 || item.type == 19) return
                when (item.name) {
                    App.getString2(R.string.主题) -> {
                        val x = page.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        App.withActivity(DialogShower(x, y, page))
                    }
                    App.getString2(R.string.夜间模式) -> {
                        val x = page.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        // The option arrays are copied into ArrayLists for ListCardBuilder, and
                        // each setting gets its own callback class.
                        App.withActivity(ListCardBuilder(arrayListOf(*page.nightModeS), 0, x, y,
                            SwitchCallback(item, page, i, 1)))
                    }
                    App.getString2(R.string.翻页动画) -> {
                        val x = page.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        App.withActivity(ListCardBuilder(arrayListOf(*page.pageAnimList), 0, x, y,
                            PageAnimCallback(item, page, i, 1)))
                    }
                    App.getString2(R.string.翻页触发模式) -> {
                        val x = page.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        App.withActivity(ListCardBuilder(arrayListOf(*page.touchEnableModeNameList), 0, x, y,
                            androidx.compose.foundation.n(item, page, i, 11)))
                    }
                    App.getString2(R.string.主页地址) -> {
                        val x = page.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        App.withActivity(ListCardBuilder(arrayListOf(
                            App.getString2(R.string.默认),
                            App.getString2(R.string.自定义),
                        ), 0, x, y, HomePageSetter(item, page, i, 1)))
                    }
                    App.getString2(R.string.定制主页) -> {
                        // The message is shown and the home page is loaded at once, in the same
                        // tap.
                        DialogUtils2.showMessage("在主页中长按收藏项目或长按LOGO即可进入主页编辑状态，在编辑状态下点击右上角的菜单按钮即可定制主页样式啦。这里为你自动跳转，下次就不需要从这里进入定制啦，从这里进我都觉得麻烦。")
                        page.loadUrl("m:home/r")
                    }
                    App.getString2(R.string.上滑操作), App.getString2(R.string.下滑操作) -> {
                        val x = page.listView.downX
                        val y = ViewHelper.getScreenY(view)
                        // Both swipe rows share one three-choice menu, and ListItemAction also
                        // receives the tapped view.
                        App.withActivity(ListCardBuilder(arrayListOf(
                            App.getString2(R.string.置空),
                            "编辑'简'",
                            App.getString2(R.string.选择功能),
                        ), 0, x, y, ListItemAction(item, page, i, view)))
                    }
                    else -> {
                        // Any other named row queues ListActionCallback only when the page is
                        // shown as a dialog. It always calls onOpenPageListener when one is set.
                        if (page.dialog) {
                            App.withActivity(ListActionCallback(page, i, 2))
                        }
                        page.onOpenPageListener?.invoke()
                    }
                }
            }
            else -> {
                // Type-8 rows ignore taps, and only the two password rows do anything.
                val page = container as PrivateSpacePage
                val item = page.settingList.getItemAt(i) ?: return
                if (item.type == 8) return
                if (item.name == App.getString2(R.string.修改密码) ||
                    item.name == App.getString2(R.string.设置私密空间密码)
                ) {
                    // One SwitchCallable serves both paths. With no password yet it goes to
                    // PrivateSpace.ensurePassword; otherwise the original password is asked for
                    // first, with the input wrapped in SwitchConsumer.
                    val callback = SwitchCallable(page, 20)
                    if (!PrivateSpace.hasPassword()) {
                        PrivateSpace.ensurePassword(callback)
                    } else {
                        DialogUtils2.showMultiLineInput(
                            App.getString2(R.string.请输入原密码),
                            App.getString2(R.string.隐藏密码须为4到8位数字),
                            SwitchConsumer(callback, 9)
                        )
                    }
                }
            }
        }
    }
}

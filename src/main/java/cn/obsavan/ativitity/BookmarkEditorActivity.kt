/*
 * Shows the bookmarks of one folder in a list where every row has a checkbox, with a breadcrumb
 * bar of parent folders above it and a four-item action menu below it. The starting folder comes
 * from the "folder" intent extra. openFolder clears both lists, rebuilds the breadcrumb by
 * following catalog links upward through the database, and then hands loading of the folder's
 * items to a task on a secondary thread. Clicks, long clicks, check changes, drag ends, breadcrumb
 * taps and menu taps each go to a dispatcher object built with a number. A Countdown compares the
 * selection with the list and switches the first menu label between select-all and deselect-all.
 */
package cn.obsavan.ativitity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.t
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.lambda.ActionLambda
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.LambdaDispatcher
import cn.obsavan.apps.utils.UtilityAdapter
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.MenuView
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import com.blankj.utilcode.util.ColorUtils
import app.ui.DispatchListener
import listview.CheckableItem
import org.litepal.LitePal
import app.callback.SwitchTask
import app.player.CallbackDispatcher

class BookmarkEditorActivity : AppCompatActivity() {
    companion object {
        /**
         * Id 0 marks the root. openFolder hides the breadcrumb bar for it, and the parent walk
         * stops when a catalog value equals it.
         */
        const val ROOT_FOLDER_ID = 0
    }

    lateinit var folderList: ListView
    lateinit var listView: ListView
    lateinit var adapter: EditAdapter

    // 当前展示的是哪个文件夹 (0 = 根目录)
    var folderId: Int = ROOT_FOLDER_ID

    // 底部操作菜单栏（全选/移动/删除/完成）
    lateinit var menuView: MenuView
    // 定时检查是否已全选，并更新全选按钮的文字
    lateinit var selectionHelper: Countdown

    // 当前勾选的书签 ID 列表
    fun getSelectedIds(): List<Int> {
        // The ids come back in display order. An empty list, or a list with nothing checked, gives
        // an empty result.
        val ids = mutableListOf<Int>()
        for (item in listView.list) {
            if (item.isSelected) {
                ids.add(item.id)
            }
        }
        return ids
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_editor)
        App.setCurrentActivity(this)

        // If the "folder" extra is absent, the editor opens at the root.
        folderId = intent.getIntExtra("folder", ROOT_FOLDER_ID)

        // 统一亮/暗状态栏与底部导航栏：背景色亮度决定图标颜色
        val isLight = ColorUtils.isLightColor(App.getColor(R.color.back))

        // Drawing edge to edge lets the layout's background show through the transparent
        // navigation bar. The light-appearance flags are set only on a light background, so the
        // icons become dark and stay visible.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val c = WindowInsetsControllerCompat(window, window.decorView)
        c.isAppearanceLightStatusBars = isLight
        c.isAppearanceLightNavigationBars = isLight
        window.navigationBarColor = getColor(android.R.color.transparent)

        // 返回上一页
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        // 顶部路径栏（仅非根目录时可见）
        folderList = findViewById(R.id.listFolder)
        // 书签内容列表
        listView = findViewById(R.id.listView)
        // 底部操作栏
        menuView = findViewById(R.id.listMenu)

        // 初始化书签适配器
        adapter = EditAdapter(R.layout.fv_userdata_item_edit, listView.list)

        // 顶部路径栏使用单独的条目布局
        folderList.bindAdapter(FolderAdapter(R.layout.fv_userdata_folder_item, folderList.list))
        // The adapter is read with a safe call, so no breadcrumb click listener is attached if
        // nAdapter is null.
        folderList.nAdapter?.setOnItemClickListener(app.text.CallbackDispatcher(this, 24))

        listView.bindAdapter(adapter)
        // When a drag finishes, a dispatcher built on this activity is called with no arguments.
        listView.setDragEndListener { ActionLambda(this, 18)() }

        // 书签列表为空时显示空视图
        adapter.let { ad ->
            val text = App.getString2(R.string.没有书签)
            val emptyView = View.inflate(this, R.layout.f_err_img, null)
            val textView = emptyView.findViewById<TextView>(R.id.text)
            val imgView = emptyView.findViewById<ImageView>(R.id.img)
            textView.visibility = View.VISIBLE
            textView.text = text
            imgView.setImageResource(R.mipmap.shuqian)
            ad.setEmptyView(emptyView)
        }

        // 适配器绑定到 listView
        adapter.setLv(listView)

        // Item clicks and long clicks go to separate dispatcher objects.
        adapter.setOnItemClickListener(DispatchListener(this, 18))

        adapter.setOnItemLongClickListener(UtilityAdapter(11))

        // Each checkbox toggle passes the new checked state and the item position to a dispatcher
        // built on this activity.
        adapter.onCheckedChange = functions.BiFunction { checked, position -> t(this, 5)(checked, position) }

        // 底部操作栏绑定（全选/移动/删除/完成）
        menuView.addItem(ListItem(App.getString2(R.string.全选), R.mipmap.quanxuan))
        menuView.addItem(ListItem(App.getString2(R.string.移动至), R.mipmap.yidong))
        menuView.addItem(ListItem(App.getString2(R.string.删除), R.mipmap.qingli))
        menuView.addItem(ListItem(App.getString2(R.string.完成), R.mipmap.x))
        // The menu items are added in a fixed order, so index 0 is select-all, 1 is move, 2 is
        // delete and 3 is done. selectionHelper also relies on index 0 being the select-all item.
        menuView.onItemClickListener = { v, i -> LambdaDispatcher(this, 11)(v, i) }

        // Only finish does any work. The loop stops at the first unchecked item. For example, with
        // three items where the second is unchecked, it ends at i=2 with isFull false. An empty
        // list leaves isFull true, so an empty folder shows the deselect-all label.
        selectionHelper = Countdown(object : Countdown.TickListener {
            override fun count(i: Int) {}
            override fun finish() {
                var isFull = true
                var i = 0
                while (isFull && i < listView.list.size) {
                    isFull = (listView.list[i] as ListItem).isSelected
                    i++
                }
                if (isFull) {
                    menuView.list[0].name = App.getString2(R.string.取消全选)
                    // The name is changed before the dispatcher built on menuView runs, so the
                    // dispatcher sees the new label.
                    App.withActivity(CallbackDispatcher(menuView, 1))
                } else if (menuView.list[0].name != App.getString2(R.string.全选)) {
                    // In the partial-selection case, the label is written and dispatched only when
                    // it is not already select-all. This avoids repeating the same update each
                    // time finish runs.
                    menuView.list[0].name = App.getString2(R.string.全选)
                    App.withActivity(CallbackDispatcher(menuView, 1))
                }
            }
        }).also { it.start(1, 5) }

        // This runs last, so the adapters, listeners and empty view are all in place before the
        // first load.
        openFolder(folderId)
    }

    override fun onResume() {
        super.onResume()
        // Repeats the registration from onCreate each time the activity returns to the foreground.
        App.setCurrentActivity(this)
    }

    // 进入/刷新某个文件夹：重建路径栏 + 加载子条目
    fun openFolder(id: Int) {
        folderId = id

        // 清空书签列表与路径栏
        listView.clearList()

        folderList.clearList()
        // 非根目录时显示路径栏，从当前目录逐级向上添加父目录
        if (id != ROOT_FOLDER_ID) {
            folderList.visibility = View.VISIBLE
            // If the folder record is missing, the method returns before the load task starts.
            // Both lists are left empty and the breadcrumb bar stays visible.
            val book = LitePal.find(Bookmark::class.java, id.toLong()) ?: return
            (ListItem(book.id.toInt(), book.name)).apply {
                // Only the current folder gets an image id. FolderAdapter therefore shows the
                // separator view on every other breadcrumb entry.
                imgId = R.mipmap.wenjianjia
            }.let {
                // Every entry is inserted at index 0, so the bar reads root, then ancestors, then
                // the current folder. For example, folder 7 inside folder 3 inside the root gives
                // [root, 3, 7].
                folderList.list.add(0, it)
            }
            var parentId = book.catalog
            while (parentId != ROOT_FOLDER_ID) {
                // A missing parent record ends the climb, but the root entry is still added
                // afterwards.
                val parent = LitePal.find(Bookmark::class.java, parentId.toLong()) ?: break
                (ListItem(parent.id.toInt(), parent.name)).let {
                    folderList.list.add(0, it)
                }
                parentId = parent.catalog
            }
            // 最前面加上根目录
            (ListItem(0, App.getString2(R.string.根目录))).let {
                folderList.list.add(0, it)
            }
        } else {
            folderList.visibility = View.GONE
        }
        // Item loading runs on a secondary thread, through a task that carries the folder id and
        // this activity.
        App.runOnSecondaryThread(SwitchTask(id, this, 5))
    }

    // 书签列表适配器：始终显示勾选框
    inner class EditAdapter(i: Int, items: MutableList<ListItem>) : CheckableItem(i, items) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(holder, item)
            // The check view is made visible after the base binding, whatever visibility the base
            // class gave it.
            holder?.getView<View>(R.id.check)?.apply { visibility = View.VISIBLE }
        }
    }

    // 路径栏适配器：没有图标的条目显示分隔符
    inner class FolderAdapter(i: Int, items: MutableList<ListItem>) : CheckableItem(i, items) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(holder, item)
            // A null holder or item skips the separator update.
            if (holder == null || item == null) return
            holder.getView<View>(R.id.kk)?.apply {
                // An entry with imgId 0 shows the kk view; an entry with an image hides it.
                if (item.imgId == 0) visibility = View.VISIBLE else visibility = View.GONE
            }
        }
    }
}

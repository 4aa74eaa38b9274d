/*
 * Shows the bookmarks of one folder as a list, with a row of parent folders above it, and supports
 * search, selection and reordering. loadFolder and search both clear and refill the lists while
 * holding the shared write lock. loadFolder passes the filling of listView to BookmarkLoader on a
 * background thread. toListItem turns each Bookmark row into a ListItem. applyStyle rebuilds the
 * grid and must follow any change to curStyle.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import kotlin.jvm.internal.Ref
import listview.CheckableItem
import listview.ListItemTouchCallback
import functions.Action
import org.litepal.LitePal
import app.settings.SetupPrefs
import app.ui.TaggedCallbackAdapter
import app.text.CallbackDispatcher
import app.files.CommonUtils
import app.files.UrlUtils
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvBookmark(context: Context): NestedScrollView(context) {
    @JvmField
    var listFolder: ListView
    var listView: ListView
    /**
     * The setter acts only on a real change. It turns on drag sorting while editing, clears every
     * selection when leaving edit mode, redraws the list and then calls onEditModeListener.
     */
    var editMode = false
        set(value) {
            if (field != value) {
                field = value

                listView.enableTouchSort = value
                if (! value) {
                    for (k in listView.list)
                        k.isSelected = false
                }

                listView.re()
                onEditModeListener?.invoke(value)
            }
        }
    var onEditModeListener: ((Boolean) -> Unit)? = null

    /**
     * Read from the saved setting at construction; valueOf throws if the stored text is not one of
     * the enum names. The setter only saves the choice, so applyStyle must be called to show it.
     */
    var curStyle: ListStyle = ListStyle.valueOf(SetupPrefs.getSetupString("设置_书签_排序", "单列"))
        set(value) {
            field = value
            SetupPrefs.putSetupString("设置_书签_排序", value.toString())
        }
    var curFolderId = 0
    var onOpenPageListener: (() -> Unit)? = null
    /**
     * loadFolder and search hold this lock while clearing and refilling the lists, so their
     * changes do not interleave.
     */
    val lock = ReentrantReadWriteLock().writeLock()
    var searchKey = ""

    enum class ListStyle {
        单列,
        方块,
        长方块
    }

    init {
        val v = View.inflate(context, R.layout.fv_userdata_bookmark, null)
        addView(v)

        listFolder = v.findViewById(R.id.listFolder)
        listView = v.findViewById(R.id.listView)
        // listFolder holds the parent-folder row. It stays hidden until loadFolder opens a folder
        // other than the root (id 0).
        listFolder.bindAdapter(FolderAdapter(R.layout.fv_userdata_folder_item, listFolder.list))
        listFolder.visibility = View.GONE


        listFolder.nAdapter?.setOnItemClickListener(TaggedCallbackAdapter(this, 10))

        applyStyle(curStyle)

        // Drag sorting is wired here but stays off until editMode turns it on.
        val itemTouchHelper = ItemTouchHelper(ListItemTouchCallback(listView, Action<Unit> { BackgroundAction(this, 1).invoke() }))
        itemTouchHelper.attachToRecyclerView(listView)
        listView.enableTouchSort = false
    }

    inner class FolderAdapter(i: Int, list: MutableList<ListItem>): CheckableItem(i, list) {
        override fun convert(helper: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(helper, item)
            if (helper != null && item != null) {
                // The kk view is shown only for items with no icon resource (imgId 0).
                val k = helper.getViewOrNull<View>(R.id.kk)
                if (k != null) {
                    if (item.imgId == 0) {
                        k.visibility = View.VISIBLE
                    } else {
                        k.visibility = View.GONE
                    }

                }

            }
        }
    }

    fun toListItem(bookmark: Bookmark): ListItem {
        val item = ListItem()
        item.id = bookmark.id.toInt()
        item.name = bookmark.name
        item.url = bookmark.url
        item.t = bookmark.value
        item.datatype = bookmark.type
        // msg defaults to the URL and is replaced only for types 2, 15 and 5.
        item.msg = bookmark.url

        when(bookmark.type) {
            2 -> item.msg = UrlUtils.getRootDomain(bookmark.url)
            15 -> item.msg = App.getString2(R.string.文件夹)
            5 -> item.msg = "轻站页面"
        }

        // A stored image string wins. Only when it is empty does the type pick a bundled icon,
        // with the browser icon as the fallback.
        if (bookmark.img.length>0) {
            item.img = bookmark.img
        } else {
            when(bookmark.type) {
                8 -> item.imgId = R.mipmap.shiping
                15 -> item.imgId = R.mipmap.wenjianjia
                5 -> item.imgId = R.mipmap.qm
                9 -> item.imgId = R.mipmap.yueduqi
                else -> item.imgId = R.mipmap.browser
            }
        }
        return item
    }

    fun loadFolder(id: Int) {
        lock.lock()

        curFolderId = id
        listView.clearList()
        listFolder.clearList()
        if (id != 0) {
            listFolder.visibility = View.VISIBLE

            // If the folder row is missing, the lock is released before returning, leaving both
            // lists empty.
            val folder = LitePal.find(Bookmark::class.java, id.toLong()) ?: run {
                lock.unlock()
                return
            }
            listFolder.list.add(0, ListItem(folder.id.toInt(), folder.name).also {
                it.img = "img:wenjianjia"
            })
            // Walks catalog ids upward, inserting each parent at index 0. For folder 7 inside
            // folder 3 inside the root, the row reads root, 3, 7. A missing parent stops the walk
            // early.
            var cid = folder.catalog
            while (cid != 0) {
                val bk = LitePal.find(Bookmark::class.java, cid.toLong())?: break
                listFolder.list.add(0, ListItem(bk.id.toInt(), bk.name))
                cid = bk.catalog
            }
            listFolder.list.add(0, ListItem(0, App.getString2(R.string.根目录)))
        } else {
            listFolder.visibility = View.GONE
        }

        // The lock covers only the parent-folder row and the clearing. listView is filled later by
        // BookmarkLoader, which gets this view, the folder id and a fresh IntRef.
        lock.unlock()

        val ref = Ref.IntRef()

        App.runOnNormalThread(BookmarkLoader(this, id, ref))
    }

    /**
     * Returns the ids of selected rows in list order, or an empty list when none are selected.
     */
    fun getCurSelids(): List<Int> {
        val k = arrayListOf<Int>()
        for (item in listView.list) {
            if (item.isSelected)
                k.add(item.id)
        }
        return k
    }

    fun applyStyle(style: ListStyle) {
        when(style) {
            ListStyle.单列 -> listView.setupGrid(R.layout.fv_userdata_item, 1)
            ListStyle.方块 -> {
                // Columns are the pixel difference divided by 75 dp, truncated, then raised to at
                // least 2. A quotient of 1.6 gives 2 columns.
                var num = ((AppData.statusBarHeight - CommonUtils.dpToPx(30f))/CommonUtils.dpToPx(75f)).toInt()
                if (num <2) num = 2
                listView.setupGrid(R.layout.fv_userdata_item_fk, num)
            }
            ListStyle.长方块 -> listView.setupGrid(R.layout.fv_userdata_item_cfk, 2)
        }

        // 列表为空时显示的提示
        listView.nAdapter?.let {
            val msg = App.getString2(R.string.没有书签)
            val v = View.inflate(context, R.layout.f_err_img, null)
            val textView = v.findViewById<TextView>(R.id.text)
            val imageView = v.findViewById<ImageView>(R.id.img)
            textView.visibility = View.VISIBLE
            textView.text = msg
            imageView.setImageResource(R.mipmap.shuqian)
            it.setEmptyView(v)
        }

        // Listeners are set after setupGrid, on whatever adapter nAdapter holds at that point;
        // with no adapter they are skipped.
        listView.nAdapter?.setOnItemClickListener(CallbackDispatcher(this, 11))
        listView.nAdapter?.setOnItemLongClickListener(BookmarkAdapterListener(this, 0))
    }

    fun search(key: String) {
        if (searchKey == key)
            return
        // A key that is empty after trimming reloads the current folder instead of searching.
        searchKey = key.trim()

        if (searchKey.isEmpty()) {
            loadFolder(curFolderId)
            return
        }

        try {
            lock.lock()
            listFolder.visibility = View.GONE
            listView.clearList()

            val key2 = "%$searchKey%"
            val sqlA = "catalog=? and (name like ? or url like ?)"
            // Two LIKE queries put matches from the current folder first, then matches from all
            // other folders. A row whose hidden column is null counts as not hidden.
            val lsA = LitePal.where(if (sqlA.isBlank()) "ifnull(hidden,0)=0"
                else "($sqlA) and ifnull(hidden,0)=0", curFolderId.toString(), key2, key2).find(Bookmark::class.java)
            lsA.forEach {
                listView.addItem(toListItem(it))
            }
            val sqlB = "catalog!=? and (name like ? or url like ?)"
            val lsB = LitePal.where(if (sqlB.isBlank()) "ifnull(hidden,0)=0"
                else "($sqlB) and ifnull(hidden,0)=0", curFolderId.toString(), key2, key2).find(Bookmark::class.java)
            lsB.forEach {
                listView.addItem(toListItem(it))
            }
        } finally {
            // Released in finally, so a failing query does not leave the lock held.
            lock.unlock()
        }
    }
}

/*
 * RecyclerView that shows a directory tree as one flat list of rows, where each row's level gives
 * its depth and a directory's children sit directly after it. loadDir fills list with the top
 * level. expandItem inserts a directory's entries after its row, and collapseItem removes the
 * following rows deeper than it; both announce exact ranges to the adapter, which is built over
 * the same list object. setSel keeps one row marked and remembers its path, so listFiles2 can
 * re-mark it after reloading. createDir and createFile make the entry on disk, then either expand
 * the closed parent or reload from currentDir.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.utils.substringAfterLast
import filelist.FileListAdapter
import java.io.File
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("NotifyDataSetChanged")
class TreeFileList(context: Context, attrs: AttributeSet?): RecyclerView(context,attrs) {

    var downX = 0f

    var downY = 0f

    /**
     * 点击监听
     */
    var clickListener: ((Boolean, TreeListItem, Int) -> Boolean)? = null

    /**
     * 是否显示文件选中
     */
    var selectFile = false
        set(value) {
            field = value
            if (value)
                // The highlight colour is pushed to the adapter, and set to 0 when file selection
                // is off.
                adapter.selectBackColor = App.getColor(R.color.selectBack)
            else
                adapter.selectBackColor = 0
        }

    /**
     * 是否显示文件夹选中
     */
    var selectDir = false

    /**
     * 是否隐藏文件，文件夹显示不受影响
     */
    var hideFile = false

    /**
     * Position of the selected row. It is not shifted when rows are inserted or removed above it,
     * which is why setSel falls back to a full scan.
     */
    var curSelPos = 0
    /**
     * Visible rows in display order. The adapter below is built over this same object, so every
     * change to it needs a matching notify call.
     */
    var list = ArrayList<TreeListItem>()

    /**
     * 文件列表适配器
     */
    var adapter = FileListAdapter(R.layout.widget_filelist_item, list)

    /**
     * 列表锁，用于局部更新
     */
    val lock = ReentrantReadWriteLock().writeLock()

    /**
     * 文件后缀名
     */
    var fileExt = ""
    /**
     * Path of the last row chosen by setSel. Unlike curSelPos, it survives reloads.
     */
    var curSelPath = ""

    val selectFilePath: String get() { return curSelPath }

    /**
     * Root whose contents form level 0. expandPathTo measures paths relative to it.
     */
    private var currentDir: String

    init {
        super.setAdapter(adapter)
        layoutManager = ILinearLayoutManager(context)
        this.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only X is recorded, at the start of each gesture, so `downY` never changes here.
                if (e.actionMasked == MotionEvent.ACTION_DOWN) downX = e.rawX
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        // Zero durations make expand, collapse and selection changes appear at once.
        itemAnimator?.changeDuration = 0
        itemAnimator?.addDuration = 0
        itemAnimator?.removeDuration = 0
        // A directory click toggles open or closed. A file click selects it (rt is true only when
        // file selection is shown).
        adapter.setOnItemClickListener { _, _, it ->
            val item = list[it]
            var rt = false
            // A type of 0 means a directory and 1 means a file, as set in listFiles2.
            if (item.type == 0){
                if (item.isOpen){
                    collapseItem(it)
                }else{
                    expandItem(it)
                }
            }else{

                setSel(it)

                if (selectFile) rt = true
            }
            clickListener?.invoke(false, item, it)
            rt
        }
        adapter.setOnItemLongClickListener { _, _, it ->
            clickListener?.invoke(true, list[it], it) ?: false
        }
        currentDir = ""
    }

    fun loadDir(dir: String){
        // Replaces the whole tree, so every expanded directory closes.
        currentDir = dir
        list.clear()
        list.addAll(listFiles2(dir, null))
        App.runOnUi { adapter.notifyDataSetChanged() }
    }

    fun listFiles2(path: String, item: TreeListItem?): ArrayList<TreeListItem> {
        // Sorting by isDirectory puts files before directories, since false orders before true.
        // Within each group, the order is whatever listFiles returns.
        val fl = File(path)
            .listFiles()
            ?.toList()
            ?.sortedWith(compareBy({ it.isDirectory }))
        // listFiles returns null for a path that is missing, not a directory or unreadable, which
        // gives no rows.
        if (fl == null)
            return arrayListOf()
        val lt = ArrayList<TreeListItem>()
        for (f in fl) {
            // Hidden entries are always skipped; plain files are skipped only when hideFile is
            // set.
            if ((hideFile && f.isFile) || f.isHidden) continue
            lt.add(TreeListItem().apply {
                name = f.name
                this.path = f.path
                type = if (!f.isDirectory) 1 else 0
                // Top-level rows get level 0 (no parent gives -1 + 1), and a child of a level-2
                // directory gets level 3.
                level = (item?.level?:-1) + 1
                // Re-marks the remembered selection so it survives reloads and re-expansion.
                if ((selectFile || selectDir) && this.path == curSelPath){
                    sel = true
                }
            })
        }
        return lt
    }

    /**
     * Inserts the children right after the directory. The directory row is redrawn and the new
     * rows are announced as inserted.
     */
    fun expandItem(position: Int){
        lock.lock()
        val oldSize = list.size
        try {
            val item = list[position]
            val appendTmp = listFiles2(item.path, item)
            item.isOpen = true
            var i = position + 1
            for (a in appendTmp){
                list.add(i, a)
                i += 1
            }
        } finally {
            lock.unlock()
            // Row `position` is redrawn and the added rows after it are announced as inserted.
            val rangeSize = list.size - oldSize
            App.runOnUi {
                adapter.notifyItemChanged(position)
                adapter.notifyItemRangeInserted(position + 1, rangeSize)
            }
        }
    }

    fun collapseItem(position: Int){
        lock.lock()
        val oldSize = list.size
        try {
            val item = list[position]
            item.isOpen = false
            var i = position + 1
            while (list.size > i){
                // Stops at the first row that is not deeper than the directory; every row before
                // that is a descendant. E.g. a level-1 directory at 2 followed by rows of levels
                // 2, 3 and 1 loses rows 3 and 4, so rangeSize is 2.
                if (list[i].level <= item.level) break
                list.removeAt(i)
            }
        } finally {
            lock.unlock()
            val rangeSize = oldSize - list.size
            App.runOnUi {
                adapter.notifyItemChanged(position)
                adapter.notifyItemRangeRemoved(position + 1, rangeSize)
            }
        }
    }

    fun setSel(index: Int){
        // Fast path when curSelPos still points at the marked row. Otherwise every marked row is
        // cleared, which covers positions shifted by expand or collapse.
        if (list.size > curSelPos && list[curSelPos].sel) {
            list[curSelPos].apply { sel = false }
            val oldPos = curSelPos
            App.runOnUi { adapter.notifyItemChanged(oldPos) }
        }else{
            for (i in list.indices){
                if (list[i].sel) {
                    list[i].apply { sel = false }
                    App.runOnUi { adapter.notifyItemChanged(i) }
                }
            }
        }
        curSelPos = index
        // index must be a valid position. The path is kept so the row can be re-marked after
        // reloads.
        curSelPath = list[curSelPos].path
        list[index].apply { sel = true}
        App.runOnUi { adapter.notifyItemChanged(index) }
    }

    fun expandPathTo(path: String) {
        // Paths outside currentDir are ignored.
        if (path.startsWith(currentDir)) {
            var dir = path.substring(currentDir.length)
            if (dir.startsWith("/")) dir = dir.substring(1)
            var current = dir.substringAfterLast("/")
            if (current == null) current = dir
            if (current != dir) {
                // For path a/b/c.txt below currentDir, with current taken as c.txt, the prefix
                // a/b/ splits into a, b and an empty piece that is skipped. Directory a is
                // expanded first, so b is then found among its newly inserted children. The path
                // prefix check keeps same-named directories elsewhere from matching.
                for (rel in dir.substring(0, dir.length - current.length).split("/")) {
                    if (rel.isEmpty()) continue
                    for (i in list.indices) {
                        if (list[i].name == rel && path.startsWith(list[i].path) && list[i].type == 0) {
                            expandItem(i)
                            break
                        }
                    }
                }
            }
            for (i in list.indices) {
                if (list[i].path == path) {
                    break
                }
            }
        }
    }

    /**
     * 创建新文件夹
     */
    fun createDir(path: String, position: Int, item: TreeListItem) {
        val dir1 = File(path)
        // An existing path is left as it is.
        if (!dir1.exists()) {
            dir1.mkdirs()
        }else{
            dir1.isDirectory
        }
        val dir = File(path)
        val treeitem = TreeListItem().apply {
            name = dir.name
            type = 0
            this.path = path
            level = if (item.type == 0) item.level + 1 else item.level
        }
        // A closed parent directory is expanded, which lists the new entry from disk; otherwise
        // the whole tree is reloaded from currentDir.
        if(item.type == 0) {
            if (!item.isOpen) {
                expandItem(position)
                return
            }
        }
        loadDir(currentDir)
    }

    fun createFile(path: String, position: Int, item: TreeListItem){
        val file = File(path)
        if(!file.exists()) {
            file.createNewFile()
        }
        val item1 = TreeListItem().apply {
            name = file.name
            this.path = path
            level = if (item.type == 0) item.level + 1 else item.level
            type = 1
        }
        if(item.type == 0) {
            if (!item.isOpen) {
                expandItem(position)
                return
            }
        }
        loadDir(currentDir)
        // Unlike createDir, this reopens the directories leading to the new file after the reload.
        expandPathTo(path)
    }

    /** Run when the dialog showing the list closes: drops the click callback it holds. */
    fun destroy() {
        clickListener = null
    }
}

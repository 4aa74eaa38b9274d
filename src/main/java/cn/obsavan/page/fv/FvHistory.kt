/*
 * Loads browsing history from the database into a list, inserts a header row before each new day,
 * and opens a link or an action menu when a row is tapped. `search` does the loading. It clears
 * the list and then refills it on a worker thread while holding `lock`. `lastDay`, `timeItemSize`
 * and `today` together decide where the date headers go. A long press passes the chosen row and
 * its database record to `HistoryItemMenu`, which can delete records and then call `search` again.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.utils.时间戳到文本
import cn.nr19.u.view.list.f.FListAdapter
import cn.nr19.u.view.list.f.FListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseViewHolder
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvHistory(context: Context) : FListView(context, null) {
    /**
     * Only the write half of the lock is used, so two `search` runs never clear and refill the
     * list at the same time.
     */
    val lock: ReentrantReadWriteLock.WriteLock = ReentrantReadWriteLock().writeLock()
    /**
     * Counts the header rows added during the current `search` run. It is reset to 0 at the start
     * of each run.
     */
    var timeItemSize = 0
    /**
     * Holds today's date as "MM月dd日" text, worked out once in `init`. Records with this text get
     * no header row.
     */
    @JvmField
    val today: String

    /**
     * Holds the date text of the last header inserted in the current run. Records are read newest
     * first, so it changes only when the day changes.
     */
    @JvmField
    var lastDay = ""

    /**
     * Holds the trimmed key of the latest `search` call. An empty key means no filter.
     */
    var searchKey: String = ""

    /**
     * Called after a normal row has opened its link, and not after a tap on a header row.
     */
    var onOpenPageListener: (() -> Unit)? = null

    init {
        // Sets up two row layouts: one for history entries and one for date headers (`styleType`
        // 1).
        initAdapter(
            HistoryAdapter(
                list,
                intArrayOf(R.layout.fv_userdata_item, R.layout.fv_userdata_item_time)
            )
        )
        // 无记录时显示的空视图
        nAdapter?.let { adapter ->
            val s = App.getString2(R.string.没有记录)
            val view = View.inflate(context, R.layout.f_err_img, null)
            val textView = view.findViewById<TextView>(R.id.text)
            val imageView = view.findViewById<ImageView>(R.id.img)
            textView.visibility = View.VISIBLE
            textView.text = s
            imageView.setImageResource(R.mipmap.lishi)
            adapter.D(view)
        }
        nAdapter!!.o(this@FvHistory)
        // A header row has no URL, so tapping it does nothing.
        nAdapter!!.setOnItemClickListener { _, _, position ->
            val item = list[position]
            if (item.styleType == 1) return@setOnItemClickListener
            UrlRouter.openLink(item.url, "", false, false, false, false, 0)
            onOpenPageListener?.invoke()
        }
        // Returns false, leaving the press unconsumed, for header rows and for rows whose record
        // is no longer in the database.
        nAdapter!!.setOnItemLongClickListener { _, view, position ->
            val item = list[position]
            if (item.styleType == 1) return@setOnItemLongClickListener false
            val ql = LitePal.find(HistorySql::class.java, item.id)
                ?: return@setOnItemLongClickListener false
            val lv = EdListView(context)
            // `HistoryItemMenu` finds the chosen action by comparing its label with these same
            // strings, so any label change must be made in both places.
            lv.setList(
                listOf(
                    App.getString2(R.string.后台打开),
                    "新标签打开",
                    App.getString2(R.string.分享),
                    App.getString2(R.string.添加书签),
                    App.getString2(R.string.添加到主页),
                    App.getString2(R.string.复制链接),
                    App.getString2(R.string.删除),
                    App.getString2(R.string.删除所有),
                    "范围删除"
                )
            )
            // The record loaded above goes along with the row, so "删除" can delete it without
            // loading it again.
            App.withActivity(HistoryItemMenu(lv, this@FvHistory, view, item, position, ql))
            true
        }
        val time = System.currentTimeMillis()
        // Assigned at the end of `init`, before any `search` call can compare record dates against
        // it.
        today = 时间戳到文本(time, "MM月dd日")
    }

    /**
     * Does nothing for a null key. Any other key is trimmed first, so "  abc " searches for "abc".
     */
    fun search(key: String?) {
        if (key == null) return
        val k = key.trim()
        searchKey = k
        App.runOnNormalThread {
            try {
                lock.lock()
                // Clearing and resetting the header state must happen before the load, or headers
                // from the previous run would suppress new ones.
                clear()
                timeItemSize = 0
                lastDay = ""
                // Loads only the five columns the rows need, newest first, with a cap of 500
                // records. Header rows come on top of that cap.
                val ql = LitePal.select("id", "url", "type", "time", "name")
                    .order("time desc")
                    .limit(500)

                if (k.isNotEmpty()) {
                    // For the key "abc" the pattern is "%abc%", which matches it anywhere in the
                    // name or the URL. The key is bound as a parameter rather than joined into the
                    // SQL.
                    val s = "%$k%"
                    ql.where("name like ? or url like ?", s, s)
                }
                for (bookmark in ql.find(HistorySql::class.java)) {
                    val bod = FListItem(bookmark.name)
                    bod.msg = bookmark.url
                    bod.id = bookmark.id
                    bod.url = bookmark.url
                    bod.t2 = bookmark.type
                    bod.styleType = STYLE_NORMAL
                    // Type values 9, 8, 5 and 15 each get their own icon. Every other type gets
                    // the browser icon.
                    bod.imgId = when (bod.t2) {
                        9 -> R.mipmap.yueduqi
                        8 -> R.mipmap.shiping
                        5 -> R.mipmap.qm
                        15 -> R.mipmap.wenjianjia
                        else -> R.mipmap.browser
                    }
                    // 按日期插入分组标题，今天的记录不加标题
                    val _t = 时间戳到文本(bookmark.time, "MM月dd日")
                    // Suppose the records fall on today, today, day A, day A, day B. Headers go in
                    // front of the first day A record and the first day B record only. Today's
                    // records never update `lastDay`.
                    if (!_t.equals(lastDay) && !_t.equals(today)) {
                        lastDay = _t
                        val item = FListItem()
                        item.styleType = 1
                        item.name = _t
                        timeItemSize++
                        dataList.add(item)
                    }
                    // A 60-character name becomes its first 50 characters followed by "...", so 53
                    // characters in all.
                    if (bod.name.length > 50) {
                        bod.name = bod.name.substring(0, 50) + "..."
                    }
                    dataList.add(bod)
                }
                // Refreshes once, after every row has been added, rather than once per row.
                refreshList()
            } finally {
                lock.unlock()
            }
        }
    }

    companion object {
        /**
         * Marks an entry row. A header row uses 1.
         */
        private const val STYLE_NORMAL = 0
    }

    inner class HistoryAdapter(list: ArrayList<FListItem>, ids: IntArray) :
        FListAdapter(list, ids) {
        /**
         * Binds the row as the base adapter does, then hides the checkbox if the layout has one.
         */
        public override fun p(holder: BaseViewHolder?, item: FListItem?) {
            super.p(holder, item)
            // 隐藏复选框
            val eq = holder!!.getView<View>(R.id.check) ?: return
            eq.visibility = View.GONE
        }
    }
}

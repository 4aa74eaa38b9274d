/*
 * Shows input suggestions under a search box. With an empty keyword it fills a tag list with
 * recent search records and a clear-records tag. Otherwise it queries browsing history, visible
 * bookmarks and search records through LitePal into a list, and optional online tips fetched on a
 * secondary thread are put in front later. setKeyword is the entry point, and lastKeyword, which
 * the background callback shares, decides whether a result is still current. Clicks on either list
 * go to onItemClickListener, and a long-pressed tag deletes its search record and rebuilds the
 * tags.
 */
package cn.obsavan.theme.def.so1

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import app.list.DataItem

import app.settings.AppSettings
import app.settings.SetupPrefs

import java.util.Objects

import org.litepal.LitePal

/**
 * 搜索输入提示
 * 关键词为空时以标签显示最近的搜索记录，否则列出匹配的历史、书签与搜索记录
 */
class FpSoADataTipsView(context: Context, attrs: AttributeSet?) : NestedScrollView(context,attrs) {
    private var lastKeyword = ""
    /**
     * Inflating must happen before the two findViewById fields below, which is why rootView is
     * declared first; Kotlin runs property initializers and init blocks in declaration order.
     */
    private val rootView : View = View.inflate(context,R.layout.def_so_a_input_tips,this)

    val tagListView : TagListView = findViewById(R.id.listTag)
    val listView : ListView = findViewById(R.id.listView)

    init {
        tagListView.initStyle(R.layout.mfp_item_search_history_tag)

        listView.bindList(R.layout.o_itt)
        listView.setBackgroundColor(App.getColor(R.color.back))
    }
    /**
     * Each assignment wraps the callback again for both lists; listView only receives it if its
     * adapter already exists, because nAdapter is read with a safe call.
     */
    var onItemClickListener: ((DataItem, Int) -> Unit)? = null
    set(value) {
        field = value
        tagListView.setOnItemClickListener(TagItemClickListener(value)::onItemClick)
        listView.nAdapter?.setOnItemClickListener(AdapterItemClickListener(value))
    }

    init{
        // A new TagItemLongClickListener is created for each long press and holds this view so it
        // can rebuild the tags.
        tagListView.setOnItemLongClickListener { v, p, item -> TagItemLongClickListener(this).onItemLongClick(v, p, item) }
    }

    /**
     * Records a searched keyword in the search history (not in no-record mode); a keyword already
     * recorded only gets a new time.
     */
    fun addKeyWordsData(keyword: String) {
        if (AppSettings.noRecordMode) return
        // Matches the exact keyword, so searching "abc" twice updates one row's time instead of
        // adding a second row; if several rows share a value, only the first one found is touched.
        val sql = LitePal.where("value=?", keyword).findFirst(SearchHistorySql::class.java)
        if (sql != null) {
            sql.time = System.currentTimeMillis()
            sql.save()
        } else {
            SearchHistorySql().apply { value = keyword; time = System.currentTimeMillis() }.save()
        }
    }

    fun setKeyword(keyword:String) {
        tagListView.clear()
        tagListView.hideNullView = true
        if(keyword == "") {
            val list = ArrayList<DataItem>()
            // Takes the 16 newest records, and inserting each at index 0 reverses them, so the
            // newest ends up last. The record id goes into type so a long press can delete that
            // record.
            val spl = LitePal.order("time desc").limit(16).find(SearchHistorySql::class.java)
            spl.forEach {
                val d = DataItem()
                d.type = it.id
                d.setName(it.value)
                list.add(0,d)
            }
            // The clear tag is added only when at least one record exists, and it goes in front of
            // every record.
            if(list.size >= 1) {
                // 清理记录项，类型为 -1
                val d = DataItem()
                d.putValue("imgId",R.mipmap.qingli)
                d.setName(App.getString2(R.string.清理记录))
                d.putValue("nameColor", App.getColor(R.color.delete))
                d.putValue("imgColor", App.getColor(R.color.delete))
                d.type = -1
                list.add(0,d)
            }
            tagListView.addTags(list)
            // Resetting lastKeyword to empty lets the next non-empty keyword pass the repeat check
            // below even if it equals the previous one.
            lastKeyword = keyword
            return
        }
        // A repeated non-empty keyword keeps the current list and skips every query.
        if(lastKeyword == keyword) return
        val list = ArrayList<DataItem>()
        if(AppSettings.openSearchTips) {
            // Online tips are fetched only for keywords of 1 to 9 characters, so a 10-character
            // keyword gets database matches only.
            if (keyword.length in 1..9) {
                App.runOnSecondaryThread {
                    val tips = SearchTips()
                    val ls = tips.get(keyword)
                    val tipItems = ArrayList<DataItem>()
                    ls.forEach {
                        val item = DataItem()
                        item.setName(it)
                        item.putValue("datatype", 16)
                        item.putValue("imgId",R.mipmap.sousuo)
                        tipItems.add(item)
                    }
                    App.withActivity {
                        // lastKeyword is updated only at the end of setKeyword, so tips that
                        // arrive after the keyword has changed are dropped. Accepted tips are put
                        // in front of the same list the database results went into, and the whole
                        // list is set again.
                        if (lastKeyword == keyword) {
                            list.addAll(0, tipItems)
                            listView.set(list)
                        }
                    }
                }
            }
        }
        if(SetupPrefs.getSetupBoolean("search2History",true)) {
            // Substring match on name or URL, capped at 10 rows; the keyword is bound as a
            // parameter, but any % or _ it contains still acts as a LIKE wildcard.
            val hisdata = LitePal.where(
                "name like ? or url like ? ",
                "%${keyword}%",
                "%${keyword}%"
            ).limit(10).find(HistorySql::class.java)
            hisdata.forEach {
                val d = DataItem()
                d.type = it.id
                d.setName(it.name)
                d.putValue("url", it.url)
                // datatype marks the source of each item: 4 for history here, 3 for bookmarks, and
                // 16 for search records and tips.
                d.putValue("datatype", 4)
                d.putValue(
                    "imgId", when (it.type) {
                        5 -> R.mipmap.qm
                        8 -> R.mipmap.shiping
                        9 -> R.mipmap.yueduqi
                        15 -> R.mipmap.wenjianjia
                        else -> R.mipmap.browser
                    }
                )
                list.add(d)
            }
        }
        val nodata = AppSettings.gestureSearchSwitch
        if(SetupPrefs.getSetupBoolean("searchBookmarkRecord",true)) {
            val dx = "name like ? or url like ? "
            // A NULL hidden value counts as 0, so only bookmarks with a non-zero hidden value are
            // left out.
            val where = if(dx.isBlank()) "ifnull(hidden,0)=0" else "($dx) and ifnull(hidden,0)=0"
            val b = LitePal.where(where, "%$keyword%", "%$keyword%")
                .limit(10).find(Bookmark::class.java)
            b.forEach {
                val d = DataItem()
                d.type = it.id.toInt()
                d.setName(it.name)
                d.putValue("url", it.url)
                d.putValue("datatype", 3)
                d.putValue(
                    "imgId", when (it.type) {
                        5 -> R.mipmap.qm
                        8 -> R.mipmap.shiping
                        9 -> R.mipmap.yueduqi
                        15 -> R.mipmap.wenjianjia
                        else -> R.mipmap.browser
                    }
                )
                list.add(d)
            }
        }
        LitePal.where("value like ?","%$keyword%").limit(10).find(SearchHistorySql::class.java).forEach {
            // requireNonNull throws NullPointerException if a stored record's value is null, which
            // ends the refresh before the list is set.
            val d = DataItem(it.id, Objects.requireNonNull(it.value))
            d.putValue("datatype",16)
            d.putValue("imgId",R.mipmap.sousuo)
            list.add(d)
        }
        // The list is ordered history, then bookmarks, then search records, with each source
        // capped at 10; tips are put in front later.
        App.withActivity { listView.set(list) }
        lastKeyword = keyword
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}

/**
 * 列表项点击，转交给 onItemClickListener
 */
private class AdapterItemClickListener(

    /**
     * 用户点击列表内项目时的回调监听器
     */
    val onItemClickListener: ((DataItem, Int) -> Unit)?

) : OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The adapter's data must hold DataItem objects, or this cast throws ClassCastException.
        val item = adapter.data[position] as DataItem
        onItemClickListener?.invoke(item, position)
    }
}

/**
 * 标签点击，转交给 onItemClickListener
 */
private class TagItemClickListener(val onItemClickListener: ((DataItem, Int) -> Unit)?) {
    fun onItemClick(view: View, position: Int, item: DataItem) {
        onItemClickListener?.invoke(item,position)
    }
}

/**
 * 长按标签删除对应的搜索记录并刷新
 */
private class TagItemLongClickListener(private val tipsView: FpSoADataTipsView) {
    fun onItemLongClick(view: View, position: Int, item: DataItem): Boolean {
        // type carries the SearchHistorySql id set when the tags were built; after the delete,
        // setKeyword("") reloads the tags from the database.
        LitePal.delete(SearchHistorySql::class.java, item.type.toLong())
        tipsView.setKeyword("")
        return true
    }
}

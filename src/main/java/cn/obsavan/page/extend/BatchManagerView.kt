/*
 * Batch-manages installed extensions: it loads them from the KuoZhanSql table into a grid list,
 * lets the user tick items, and deletes the ticked ones from both the database and the list. Each
 * tick change and each delete calls th.start, and the "选择" count label is recomputed only in the
 * countdown's finish callback. While the search field is shown, that count comes from the filtered
 * list; otherwise it comes from the full list. loadParams can preselect every extension of a given
 * group, and moveSelectedToTop then reorders the list so ticked items come first, always closing
 * search before it does so.
 */
package cn.obsavan.page.extend

import functions.BiFunction
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import cn.obsavan.page.local.LocalVueFrame
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.mk.MkKeyListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.toIntValue
import app.files.CommonUtils
import org.litepal.LitePal
import app.action2.UrlRouter
import app.settings.AppSettings

class BatchManagerView constructor(
    context: Context,
) : LocalVueFrame(context, null) {
    val btnBak: View
    val btnDel: View
    val btnShare: View
    val listView: ListView

    val ttSel: TextView

    var btnSearch: View
    var tdSearch: TextView
    var btnSearchClose: View
    /**
     * Count of ticked items from the last countdown finish. It is reset to zero and rebuilt on
     * every finish, so it can lag behind a tick until the next finish runs.
     */
    var selSize = 0

    val th = Countdown(object : Countdown.TickListener {
        override fun count(num: Int) {}
        @SuppressLint("SetTextI18n")
        override fun finish() {
            // While the search field is visible, the count covers only the filtered items, so
            // ticked items hidden by the filter are not counted.
            val list = if (tdSearch.visibility == View.VISIBLE) {
                listView.searchTmpList!!
            } else {
                listView.list
            }
            selSize = 0
            list.forEach { item ->
                if (item.isSelected) selSize++
            }
            App.runOnUi {
                ttSel.text = "选择: $selSize"
            }
        }
    })

    init {
        inflate(context, R.layout.fv_extend_batchmanager, this)
        listView = findViewById(R.id.listView)
        btnBak = findViewById(R.id.btnBak)
        btnDel = findViewById(R.id.btnDelete)
        btnShare = findViewById(R.id.btnShare)

        ttSel = findViewById(R.id.ttSel)

        btnSearch = findViewById(R.id.btnSearch)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)

        listView.setupGrid(R.layout.fv_extend_batchmanger_item)
        // The tag column shows the extension's sign, or "默认" when the sign is null or empty; msg
        // holds the HTML built in loadItems and is rendered in compact mode.
        listView.nAdapter?.onBindView = { view, item ->
            view.findViewById<TextView>(R.id.tvTag).text = if (item.t == null || item.t == "") "默认" else  item.t
            view.findViewById<TextView>(R.id.ntMsg).text = HtmlCompat.fromHtml(item.msg,HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
        // Marks the item at this position in the full list and triggers the recount through th;
        // the label is not updated directly here.
        listView.nAdapter?.onCheckedChange = BiFunction { checked, position ->
            val item = listView.list[position]
            item.isSelected = checked

            th.start(1, 5)
        }


        btnBak.setOnClickListener {
            App.withActivity { onBackPressedDispatcher.onBackPressed() }
        }

        // 打包分享: share or save the selected extensions as one package
        btnShare.setOnClickListener(ListItemListener(this, 0))

        /** deletes marked item(s) 刪除已標記項目 **/
        btnDel.setOnClickListener {
            // Snapshot of the ticked items, taken before the dialog opens, so the delete acts on
            // the selection at click time; nothing happens when no item is ticked.
            val selList = selList
            if (selList.isEmpty()) {
                return@setOnClickListener
            }
            DiaUtils.showConfirmDialog("确定删除所选扩展吗？") {
                // Only choice 0 of the confirm dialog deletes; any other answer leaves the
                // database and the list untouched.
                if (it != 0) return@showConfirmDialog
                selList.forEach { item ->
                    LitePal.delete(KuoZhanSql::class.java, item.id.toLong())
                }
                // Rows are first deleted by id from the database; the same item objects are then
                // removed from the in-memory list, which is refreshed and recounted.
                listView.list.removeAll(selList)
                listView.re()
                th.start(1, 5)
            }
        }

        /** switch to top of list to show marked items(s) 切換到列表頂顯示已標記項目 **/
        ttSel.setOnClickListener {
            moveSelectedToTop()
        }

        /** activate searching 啟用搜索**/
        btnSearch.setOnClickListener {
            setSearchMode(true)
        }

        /** search keyboard 搜索鍵盤**/
        tdSearch.setOnKeyListener(MkKeyListener(this, 3))
        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every text change re-filters the list with the current text.
                listView.filter(s.toString())
            }
        })

        btnSearchClose.setOnClickListener {
            setSearchMode(false)
        }
    }

    /**
     * Expects a non-null params list. Only the first "group" entry is used, and without one
     * nothing happens, not even loading items.
     */
    override fun loadParams(list: ArrayList<OItem>?) {
        var group: String? = null
        for (item in list!!) {
            if (item.a == "group") {
                group = item.v
                break
            }
        }
        if (group == null) return

        // The group value is converted with toIntValue, and items are loaded first so the group's
        // rows can be matched to list entries.
        val groupId = toIntValue(group)

        // initially load item list if not loaded yet
        if (listView.list.size == 0) loadItems()

        // A non-positive group id only ensures loading. For a positive id, every KuoZhanSql row
        // with that groupId ticks the list item with the same id; rows without a matching item are
        // ignored, and existing ticks stay set.
        if (groupId > 0) {
            LitePal.where("groupId=${groupId}").find(KuoZhanSql::class.java).forEach { sql ->
                listView.list.find { it.id == sql.id.toInt() }?.isSelected = true
            }
            listView.re()

            th.start(1, 5)

            // The ticked items are then moved to the top and the list scrolls to them.
            moveSelectedToTop()
        }
    }

    /**
     * Appends one ListItem per row without clearing, so callers load only when the list is empty.
     * Rows come in ascending azTime order, type 100 is excluded, and a null hidden counts as 0, so
     * only rows with hidden equal to 0 appear.
     */
    override fun loadItems() {
        val list = LitePal.order("azTime asc").where("(type != ?) and ifnull(hidden,0)=0", "100").find(KuoZhanSql::class.java)

        list.forEach { sql ->
            val item = ListItem().apply {
                this.id = sql.id.toInt()
                this.img = sql.img
                this.name = sql.name
                this.t = sql.sign
                this.t2 = sql.type
                this.t3 = sql.enable

                // msg is a colored HTML label chosen by type: 1 tool (which also sets button), 2
                // theme, 4 plugin, 5 search engine, and any other type the "no entry set" text.
                this.msg = when (sql.type) {
                    1 -> {
                        this.button = "aa"

                        "<font color='#2196F3'>" + App.getString2(R.string.工具) + "</font>"
                    }
                    2 -> {
                        var tx = "<font color='#159859'>" + App.getString2(R.string.主题) + "</font>"
                        // A theme gets the extra "current theme" tag when AppSettings.theme equals
                        // this item's id.
                        if(AppSettings.theme == this.id) {
                            tx += "  <font color='#EDA200'>" + App.getString2(R.string.当前主题) + "</font>"
                        }
                        tx
                    }
                    4 -> {
                        var txt = "<font color='#B46EAC'>"+ App.getString2(R.string.插件) +"</font>"
                        // A disabled plugin gets the "not enabled" text appended.
                        if (!sql.enable                    )  txt += " " + App.getString2(R.string.未启用)
                        txt
                    }
                    5 -> {
                        var nmsg = App.getString2(R.string.搜索引擎)
                        // A search engine whose sign equals either fixed value is tagged as the
                        // system default.
                        if (sql.sign == "93b8c5ebdce8cd94fc47f2b9b84c5620"|| sql.sign == "93b8c5ebce8cd94fc47f2b9b84c5620") {
                            nmsg += "  <font color='#EDA200'>系统默认</font>"
                        }
                        nmsg
                    }
                    else -> "<font color='#F78282'>" + App.getString2(R.string.未设定扩展入口) + "</font>"
                }
            }

            listView.addItem(item)
        }

        // One refresh after all rows are added.
        listView.re()
    }

    override fun ensureItemsLoaded() {
        if (listView.list.size == 0) loadItems()
    }

    /**
     * Computed on each access from the full list, regardless of any search filter.
     */
    val selList: List<ListItem>
        get() {
            return listView.list.filter { item -> item.isSelected }
        }

    /**
     * Entering clears the query and swaps the search button for the field and the close button.
     * Leaving hides them and calls filter(null), so the full list is shown again.
     */
    fun setSearchMode(enabled: Boolean) {
        if (enabled) {
            tdSearch.text = ""
            btnSearch.visibility = GONE
            btnSearchClose.visibility = VISIBLE
            tdSearch.visibility = VISIBLE
            CommonUtils.toggleKeyboard(tdSearch, false)
        } else {
            btnSearch.visibility = VISIBLE
            btnSearchClose.visibility = GONE
            tdSearch.visibility = GONE
            CommonUtils.toggleKeyboard(tdSearch, true)
            listView.filter(null)
        }
    }

    /**
     * Stable partition: ticked items keep their relative order at the top, and the rest keep
     * theirs below. For [A, b, C, d] with A and C ticked: A goes to index 0, b is appended, C is
     * inserted at index 1 and d is appended, giving [A, C, b, d].
     */
    fun moveSelectedToTop() {
        // Search is closed first so the reorder and the scroll apply to the full, unfiltered list.
        setSearchMode(false)

        val newList = mutableListOf<ListItem>()
        var selIdx = 0
        listView.list.forEach { item ->
            if (item.isSelected) {
                newList.add(selIdx, item)
                selIdx += 1
            } else {
                newList.add(item)
            }
        }

        // The list is refilled in place rather than replaced, so the ListView keeps the same list
        // object.
        listView.list.clear()
        listView.list.addAll(newList)

        listView.re()
        listView.scrollToItem(0)
    }
}

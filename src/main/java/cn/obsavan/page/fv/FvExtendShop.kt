/*
 * Builds a dialog page for browsing extension subscription feeds and for checking installed
 * extensions for updates. The left tab list holds a fixed update-check entry at index 0, then one
 * entry per stored subscription ordered by position, then a final add entry. Clicking a tab swaps
 * the right frame between checkUpView and the refresh layout that wraps dataList. selectItem
 * records curSel, highlights the tab and requests that tab's URL, and ParserResultListener fills
 * dataList from the response. Reordering and deleting tabs rewrite every tab's position through
 * savePositions, so the next loadItems restores the same order.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.extend.HeadDialogView
import android.content.ContentValues
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.listview.ListRow
import app.files.UrlUtils
import com.blankj.utilcode.util.ThreadUtils
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal

class FvExtendShop(context: Context) : HeadDialogView(context, null) {

    /**
     * Compares each installed extension's stored version with the version published at its upUrl
     * and lists those with a newer one. One coroutine runs per extension, and a counter guarded by
     * synchronized on this view drives the progress text.
     */
    class CheckUpView(context: Context?, attr: AttributeSet?) : LinearLayout(context, attr) {

        /**
         * Blocks a second startCheck while one is running; updateProgress clears it once the count
         * reaches the total.
         */
        var checking: Boolean = false
        lateinit var titleText: TextView
        lateinit var listView: cn.obsavan.toolutils.listview.ListView
        /**
         * Built in init, before listView exists; the outer apply block later hands it to the list
         * adapter.
         */
        lateinit var emptyView: View

        init {
            setEmptyView()
        }

        private fun setEmptyView() {
            val emptyView = View.inflate(context, R.layout.f_err_img, null)
            val textView = emptyView.findViewById<TextView>(R.id.text)
            val img = emptyView.findViewById<ImageView>(R.id.img)

            textView.visibility = View.VISIBLE
            textView.text = "未检测"
            img.setImageResource(R.mipmap.kuozhan)

            this.emptyView = emptyView
        }

        /**
         * Installs from the row's url; when the callback gets a non-null result, the row is
         * removed so the list keeps only extensions still awaiting an update. Exceptions thrown
         * synchronously by installByUrl are shown as a toast.
         */
        fun onItemButtonClick(view: View, position: Int) {
            if (view.id == R.id.button) {
                val bean = listView.getItem(position) ?: return
                val url = bean.getString("url")!!.trim()
                try {
                    ExtendUtils.installByUrl(url) {
                        if (it != null) {
                            // 完成动作
                            listView.list.remove(bean)
                            listView.re()
                            App.toast("更新扩展" + it.name + "成功")
                        }
                    }
                } catch (e: Exception) {
                    DiaUtils.showToast(App.getString(R.string.安装失败) + " " + e)
                }
            }
        }

        fun startCheck() {
            if (checking) {
                App.toast("正在检测中")
                return
            }

            checking = true

            listView.list.clear()
            listView.re()

            // Reads only the columns that buildRow and the version comparison need.
            val dos = LitePal.select("id", "img", "name", "version", "sign", "upUrl", "type")
                .find(KuoZhanSql::class.java)
            val total = dos.size

            var initCount = 0
            // Reports 0/total at once; with no installed extensions total is 0, so this call alone
            // finishes the check and clears checking.
            updateProgress(initCount, total)

            for (mk in dos) {
                GlobalScope.launch {
                    // A blank upUrl counts as checked without a request, so the counter can still
                    // reach total.
                    if (mk.upUrl.trim().isEmpty()) {
                        // The increment is synchronized so concurrent coroutines each get a
                        // distinct count; with 3 extensions the completions report 1, 2 and 3 in
                        // some order, and only the one reporting 3 finishes the check.
                        updateProgress(synchronized(this@CheckUpView) { ++initCount }, total)
                        return@launch
                    }
                    // A fetch or parse failure, such as a missing or non-integer version, skips
                    // the row but still falls through to the counter update below.
                    try {
                        val html = NetUtils.fetchPageSimple(mk.upUrl)
                        if (html != null) {
                            val json = JSONObject(html)
                            val version = json.getInt("version")
                            // Only a strictly newer remote version produces a row; an equal
                            // version is skipped.
                            if (mk.version < version)
                                synchronized(this@CheckUpView) { this@CheckUpView.listView.addItem(buildRow(json, mk)) }
                        }
                    } catch (e: java.lang.Exception) {
                        e.toString()
                    }

                    updateProgress(synchronized(this@CheckUpView) { ++initCount }, total)
                }
            }
        }

        // Shows the check progress; when every extension has been checked the check is finished
        private fun updateProgress(count: Int, total: Int) {
            if (count == total) {
                checking = false
            }
            // Runs on coroutine threads, so the list refresh is posted to the UI thread.
            if (count == total) {
                showState(false, "检测完毕 (刚刚)")
                ThreadUtils.runOnUiThread {
                    listView.re()
                }
            } else {
                showState(true, "加载中 $count/$total")
            }
        }

        /**
         * The loading flag is not used; only the text is posted to titleText on the UI thread.
         */
        fun showState(loading: Boolean, text: String) {
            ThreadUtils.runOnUiThread {
                titleText.text = text
            }
        }

    }

    /**
     * Address of the built-in sample subscription; loadItems seeds it, and edit and delete refuse
     * the tab whose name is 示例 and whose url equals this.
     */
    val defaultUrl = "https://shop.example/api/qm/lizi/data.json"

    private val loadProgress: ProgressBar = findViewById(R.id.loadProgress)
    val leftList: ListView = findViewById(R.id.listLeft)
    val frame: FrameLayout = findViewById(R.id.frame)
    val refreshLayout: MySwipeRefreshLayout = findViewById(R.id.listDataRefresh)
    val dataList: cn.obsavan.toolutils.listview.ListView = findViewById(R.id.listData)

    /**
     * The layout is inflated into the view before its lateinit fields are assigned, and they must
     * be set before bindList and showState use them.
     */
    val checkUpView: CheckUpView = CheckUpView(context, null).apply {
        View.inflate(context, R.layout.fv_extend_shop_checkupdata, this)
        titleText = findViewById(R.id.ttCheckName)
        listView = findViewById(R.id.listView)

        // buttons click
        findViewById<View>(R.id.btnReload).setOnClickListener {
            startCheck()
        }

        listView.bindList(R.layout.fv_extend_shop_appitem)
        listView.nAdapter?.apply {
            onItemChildClick = { _, view, position -> onItemButtonClick(view, position) }
            childClickIds = intArrayOf(R.id.button)
        }
        listView.nAdapter?.D(emptyView)

        showState(false, "未开始检测")
    }

    /**
     * Index of the selected left tab, passed to selectItem by loadItems; it starts on the first
     * subscription, and setParams moves it to the check tab.
     */
    var curSel = 1

    val lock: ReentrantReadWriteLock.ReadLock = ReentrantReadWriteLock().readLock()

    override val layout: Int
        get() = R.layout.fv_extend_shop

    /**
     * Throws when list is null; a single item whose v is "updata" opens on the update-check tab.
     */
    override fun setParams(list: ArrayList<OItem>?) {
        if (list!!.size == 1 && list[0].v == "updata") {
            curSel = 0
        }
    }

    /**
     * Builds the tabs in order: check entry, subscriptions sorted by position, add entry. Onclick
     * handlers rely on this layout, with index 0 as the check tab and the last index as the add
     * entry.
     */
    override fun loadItems() {
        // 检测更新
        leftList.addItem(ListItem("检测更新"))

        // 默认
        if (LitePal.where("name=? and url=?", "示例", defaultUrl)
                .count(ExtendRss::class.java) == 0) {
            val rss = ExtendRss("示例", defaultUrl)
            rss.save()
        }

        // 获取数据库订阅列表
        val rssLst = LitePal.order("position asc").find(ExtendRss::class.java)
        for (rss in rssLst) {
            val item = ListItem()
            // The database id is kept on the tab so long-click edits and savePositions can find
            // the row.
            item.id = rss.id.toInt()
            item.name = rss.name
            item.url = rss.url
            leftList.addItem(item)
        }

        leftList.addItem(ListItem("添加订阅"))
        selectItem(curSel)
    }

    /**
     * Loads the tabs only while the list is empty, so showing the page again does not duplicate
     * them.
     */
    override fun onShow() {
        if (leftList.list.size == 0) {
            loadItems()
        }
    }

    init {
        setName(App.getString(R.string.扩展订阅器))
        loadProgress.visibility = View.GONE

        leftList.apply {
            initAdapter(R.layout.item_layout_screen_tab)
            nAdapter?.textColor = App.getColor(R.color.text)
            nAdapter?.selectMode = true
            nAdapter?.selectedColor = App.getColor(R.color.select)
        }

        dataList.apply {
            initAdapter(R.layout.fv_extend_shop_appitem)
            nAdapter?.apply {
                onItemChildClick = { _, view, position ->
                    onDataItemClick(view, position)
                }
                childClickIds = intArrayOf(R.id.button)
            }

        }

        // Pull-to-refresh is off; selectItem drives the spinner itself, and a refresh reloads the
        // current tab.
        refreshLayout.isEnabled = false
        refreshLayout.setOnRefreshListener {
            selectItem(curSel)
        }

        leftList.nAdapter?.setOnItemLongClickListener { _, view, position -> onLeftItemLongClick(view, position) }

        leftList.nAdapter?.setOnItemClickListener { _, _, position -> onLeftTabClick(position) }

        val btnMore = findViewById<View>(R.id.btnMore)
        btnMore.setOnClickListener {
            DiaUtils.showRadioStringDialog(it.x, it.y, ShopHelpAction,
                "扩展管理如何如何批量分享？",
                "如果我想自己做一个列表用于扩展更新可以么？",
                "取消"
            )
        }
    }

    /**
     * The check tab is matched first, then the last index as the add entry; every other index is a
     * subscription shown in the refresh layout.
     */
    private fun onLeftTabClick(index: Int) {
        when (index) {
            0 -> {
                frame.removeAllViews()
                frame.addView(checkUpView)
                selectItem(index)
            }
            leftList.list.size - 1 -> {
                DiaUtils.showInputDialogWithButtons(
                    App.getString(R.string.添加订阅),
                    App.getString(R.string.名称), App.getString(R.string.地址),
                    "", ""
                ) { p1: String, p2: String ->
                    if (p1.isEmpty() || p2.isEmpty()) {
                        App.toastRes(R.string.值不可为空)
                    } else {
                        val rss = ExtendRss(p1, p2)
                        rss.save()
                        // Inserts just before the add entry; with tabs [check, 示例, add], size 3
                        // gives index 2 and pushes the add entry to 3.
                        val insertIndex = if (leftList.list.size > 1) { leftList.list.size - 1 } else 0

                        val item = ListItem(p1, "", p2)
                        item.id = rss.id.toInt()
                        leftList.list.add(insertIndex, item)
                        leftList.re()
                        selectItem(insertIndex)
                    }
                }
            }
            else -> {

                frame.removeAllViews()
                frame.addView(refreshLayout)
                selectItem(index)
            }
        }
    }

    /**
     * Menu indices 0 to 3 follow the order of the labels passed at the end: edit, move up, move
     * down, delete. Returns false, with no menu, when no stored subscription has the tab's id.
     */
    private fun onLeftItemLongClick(view: View, position: Int): Boolean {
        val item = leftList.getItem(position) ?: return false
        val rss = LitePal.find(ExtendRss::class.java, item.id.toLong()) ?: return false
        DiaUtils.showRadioStringDialog(leftList.downX, view.y, { p1: Int ->
           when (p1) {
                0 -> {
                    DiaUtils.showInputDialogWithButtons(
                        App.getString(R.string.编辑),
                        App.getString(R.string.名称), App.getString(R.string.地址),
                        item.name, item.url
                    ) { name, url ->
                        if (name.isEmpty() || url.isEmpty()) {
                            App.toastRes(R.string.值不可为空)
                        } else {
                            // The built-in sample is recognised by its current name and url
                            // together.
                            if (item.url == defaultUrl && item.name == "示例") {
                                DiaUtils.showToast("修改失败：内置的示例数据不可更改")
                                return@showInputDialogWithButtons
                            }
                            rss.name = name
                            rss.url = url
                            rss.uptime = System.currentTimeMillis()
                            rss.save()
                            item.name = name
                            item.url = url
                            leftList.re(position)
                            selectItem(position)
                        }
                    }
                }
                1 -> {
                    // Index 1 cannot move above the check tab, and the add entry cannot move; in
                    // [check, a, b, add], b at 2 swaps to 1.
                    if (position <= 1 || position == leftList.list.size - 1) {
                        App.toast("~~")
                        return@showRadioStringDialog
                    }

                    leftList.list.removeAt(position)
                    leftList.list.add(position - 1, item)
                    leftList.re()
                    selectItem(position - 1)
                    // save index
                    savePositions()
                }
                2 -> {
                    // the last subscription can not move below the "添加订阅" entry
                    if (position >= leftList.list.size - 2) {
                        App.toast("~~")
                        return@showRadioStringDialog
                    }

                    leftList.list.removeAt(position)
                    leftList.list.add(position + 1, item)
                    leftList.re()
                    selectItem(position + 1)
                    // save index
                    savePositions()
                }
                3 -> {
                    if (item.url == defaultUrl && item.name == "示例") {
                        DiaUtils.showToast("内置的示例数据不可删除")
                        return@showRadioStringDialog
                    }
                    DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) { p ->
                        if (p == 0) {
                            // When the shown tab is deleted, the check view is shown and selected
                            // first so curSel does not point at the removed index.
                            if (curSel == position) {
                                frame.removeAllViews()
                                frame.addView(checkUpView)
                                curSel = 0
                                leftList.setSelected(0)
                            }
                            // Removes the tab, then the row, then renumbers the remaining tabs.
                            leftList.removeItem(position)
                            LitePal.delete(ExtendRss::class.java, item.id.toLong())

                            // save position
                            savePositions()
                        }
                    }
                }
            }
        },
            App.getString(R.string.编辑),
            App.getString(R.string.上移),
            App.getString(R.string.下移),
            App.getString(R.string.删除),
        )
        return true
    }

    /**
     * Acts on the row's button label: open loads "qm:" plus the local id, edit loads "qr:" plus
     * the id, and install or update downloads the row's url.
     */
    private fun onDataItemClick(view: View, position: Int) {
        if (view.id == R.id.button) {
            val bean = dataList.getItem(position) ?: return
            val b = bean.getString("button")!!
            if (b == App.getString(R.string.打开)) {
                val id = bean.getInt("id")
                if (id != null) {
                    loadUrl("qm:${id.toInt()}")
                }
            } else if (b == App.getString(R.string.编辑)) {
                val id = bean.getInt("id")
                if (id != null) {
                    loadUrl("qr:${id.toInt()}")
                }
            } else if (b == App.getString(R.string.更新) || b == App.getString(R.string.安装)) {
                // Returns when curSel no longer points at a tab.
                leftList.getItem(curSel) ?: return
                val url = bean.getString("url")!!
                try {
                    ExtendUtils.installByUrl(url) {
                        if (it != null) {
                            // After a successful install the row switches to the open label and
                            // takes the new local id, so the next click opens it.
                            bean.putValue("button", "打开")
                            bean.putValue("id", it.id.toInt())
                            dataList.re(position)
                        }
                    }
                } catch (e: Exception) {
                    DiaUtils.showToast(App.getString(R.string.安装失败) + " " + e)
                }
            }
        }
    }

    /**
     * Clears the rows and shows the spinner before the request; ParserResultListener fills the
     * rows and complete hides the spinner.
     */
    private fun selectItem(index: Int) {
        curSel = index
        val item = leftList.getItem(index) ?: return

        leftList.setSelected(index)
        dataList.clearItems()
        refreshLayout.isRefreshing = true
        NetUtils.requestUrl(item.url, ParserResultListener(this, item))
    }

    /**
     * Turns a subscription response, a JSON array of extension entries, into dataList rows.
     */
    class ParserResultListener(
        private val shop: FvExtendShop,
        private val item: ListItem
    ) : NetUtils.OnRequestListener {
        override fun success(html: String) {
            // A response that is not a JSON array throws here, before any row is added.
            val arr = JSONArray(html)
            for (i in 0 until arr.length()) {
                val row = ListRow()
                val json = arr.getJSONObject(i)
                row.put("version", shop.getJsonString(json, "version"))
                row.put("name", shop.getJsonString(json, "name"))
                row.put("msg", shop.getJsonString(json, "info"))
                val url = shop.getJsonString(json, "url")
                // A download url is resolved against the subscription's own url.
                row.put("url", UrlUtils.resolveUrl(url, item.url))
                // Rows default to no local id and the install label until a local match is found
                // below.
                row.put("id", -1)
                row.put("button", App.getString(R.string.安装))
                row.put("img", shop.getJsonString(json, "icon"))

                // 是否存在本地
                val sign = shop.getJsonString(json, "sign")
                val type = shop.getJsonString(json, "type")

                // An entry matches an installed extension by its sign and type together; the first
                // match supplies the id and version.
                val count = LitePal.where("sign = ? and type = ?", sign, type)
                    .count(KuoZhanSql::class.java)
                if (count > 0) {
                    val first =
                        LitePal.where("sign = ? and type = ?", sign, type).findFirst(KuoZhanSql::class.java)
                    row.put("id", first!!.id.toInt())
                    // Unlike the string reads above, getInt throws when the remote version is
                    // missing or not an integer; a higher remote version gives the update label,
                    // otherwise open.
                    if (first.version < json.getInt("version")) {
                        row.put("button", App.getString(R.string.更新))
                    } else {
                        row.put("button", "打开")
                    }
                }

                shop.dataList.addItem(row)
            }
        }

        override fun failure(e: String?) {
            shop.dataList.clearItems()
        }

        override fun complete() {
            // The spinner is cleared on the UI thread whatever the outcome.
            ThreadUtils.runOnUiThread {
                shop.refreshLayout.isRefreshing = false
            }
        }

    }

    /**
     * Writes each tab's list index to the position column of the row with that tab's id; after
     * moving b up in [check, a, b, add], b gets 1 and a gets 2.
     */
    fun savePositions() {
        val iterator = leftList.list.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val item = iterator.next()
            val rss = ContentValues()
            rss.put("position", index)
            LitePal.update(ExtendRss::class.java, rss, item.id.toLong())
            index ++
        }
    }
}

/**
 * Returns a string value as is, any other value through toString, so 3 becomes "3", and an absent
 * key gives an empty string.
 */
fun FvExtendShop.getJsonString(json: JSONObject, key: String): String {
    return if (json.has(key)) {
        val k = json.get(key)
        if (k is String) k
        else k.toString()
    } else ""
}

/**
 * Same conversion in CheckUpView scope, so buildRow can call it.
 */
fun FvExtendShop.CheckUpView.getJsonString(json: JSONObject, key: String): String {
    return if (json.has(key)) {
        val k = json.get(key)
        if (k is String) k
        else k.toString()
    } else ""
}

/**
 * @return [ListRow]
 */
fun FvExtendShop.CheckUpView.buildRow(o: JSONObject, mk: KuoZhanSql): ListRow {
    // Local id, name, type and sign come from the installed record; version, info, url and icon
    // come from the remote JSON, with the update label fixed.
    val row = ListRow()
    row.put("id", mk.id.toInt())
    row.put("name", mk.name)
    row.put("version", getJsonString(o, "version"))
    row.put("msg", getJsonString(o, "info"))

    val url = getJsonString(o, "url")
    row.put("url", UrlUtils.resolveUrl(url, mk.upUrl))
    row.put("type", mk.type)
    row.put("sign", mk.sign)
    row.put("button", "更新")

    val imgUrl = getJsonString(o, "icon")
    // An empty remote icon falls back to the locally stored image.
    val img = if (imgUrl.isEmpty()) { mk.img } else { imgUrl }
    row.put("img", img)
    return row
}

/*
 * Builds an extension-market dialog: a left tab list drives a frame that shows either an
 * update-check panel (tab 0) or a feed's item list (every other tab). loadItems fills the tabs in
 * a fixed order: the check entry, the official market built from the remoteBase setting, saved
 * ExtendRss subscriptions sorted by position, then a trailing 添加订阅 entry. After filling the tabs,
 * it selects curSel. selectItem swaps the frame content and requests the tab's url through
 * NetRequestUtils with a RemoteExtensionCallback. applyInstallState labels each feed row's button
 * by comparing the row with local KuoZhanSql records, and CheckUpdateView holds the update-check
 * list and reports scan progress.
 */
package cn.obsavan.page.extend

import android.content.ContentValues
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.toIntValue
import com.blankj.utilcode.util.ThreadUtils
import app.list.DataItem
import org.json.JSONObject
import org.litepal.LitePal
import app.settings.SetupPrefs
import app.files.UrlUtils
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * The properties below call findViewById while the object is being constructed, so the view
 * hierarchy must already contain these ids at that point.
 */
class ExtendShopView(context: Context) :
    HeadDialogView(context, null) {

    val leftList: ListView = findViewById(R.id.listLeft)
    val frame: FrameLayout = findViewById(R.id.frame)
    @JvmField
    val refreshLayout: MySwipeRefreshLayout = findViewById(R.id.listDataRefresh)
    @JvmField
    val dataList: cn.obsavan.toolutils.listview.ListView = findViewById(R.id.listData)
    /**
     * Its children are inflated in init, and nameView, listView and emptyView are lateinit and
     * only assigned there, so reading them earlier would throw.
     */
    val checkView: CheckUpdateView = CheckUpdateView(context, null)

    val moreButton: View = findViewById(R.id.btnMore)

    /**
     * Only the read half of a new ReentrantReadWriteLock is kept; applyInstallState holds it
     * around the database lookup for non-browser rows.
     */
    val lock: ReentrantReadWriteLock.ReadLock = ReentrantReadWriteLock().readLock()

    override fun getLayout(): Int {
        return R.layout.fv_extend_shop
    }

    init {
        val loadProgress = findViewById<ContentLoadingProgressBar>(R.id.loadProgress)

        // The check layout is inflated into checkView itself, which must happen before the
        // findViewById calls that follow can find anything.
        View.inflate(context, R.layout.fv_extend_shop_checkupdata, checkView)

        checkView.nameView = checkView.findViewById(R.id.ttCheckName)
        checkView.listView = checkView.findViewById(R.id.listView)

        val emptyView = View.inflate(context, R.layout.f_err_img, null)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.text)
        val emptyImageView = emptyView.findViewById<ImageView>(R.id.img)
        emptyTextView.isVisible = true
        emptyTextView.text = "未检测"
        emptyImageView.setImageResource(R.mipmap.kuozhan)

        checkView.emptyView = emptyView
        checkView.findViewById<View>(R.id.btnReload).setOnClickListener(ExtendClickListener(checkView, 0))

        checkView.listView.bindList(R.layout.fv_extend_shop_appitem)
        checkView.listView.nAdapter?.let {
            it.setOnItemChildClickListener(app.text.CallbackDispatcher(checkView, 18))
            it.childClickIds = intArrayOf(R.id.button)
        }
        checkView.listView.nAdapter?.setEmptyView(emptyView)

        // Sets the panel's initial status text with the progress flag off.
        ThreadUtils.runOnUiThread(StatusUpdateRunnable(false, checkView, "未开始检测"))

        setName(App.getString2(R.string.扩展市场))
        loadProgress.visibility = View.GONE

        leftList.setupGrid(R.layout.item_layout_screen_tab)
        leftList.nAdapter?.textColor = App.instance.getColor(R.color.text)
        leftList.nAdapter?.showSelectBg = true
        leftList.nAdapter?.selectedColor = App.instance.getColor(R.color.select)

        dataList.bindList(R.layout.fv_extend_shop_appitem)
        dataList.nAdapter?.let {
            it.setOnItemChildClickListener(BookmarkAdapterListener(this, 3))
            it.childClickIds = intArrayOf(R.id.button)
        }

        // Pull gestures are disabled, so the spinner only appears when selectItem sets
        // isRefreshing programmatically.
        refreshLayout.isEnabled = false

        // Reloads the current tab only while that index still exists in the tab list.
        refreshLayout.setOnRefreshListener {
            val selItem = leftList.getItem(curSel)
            if(selItem != null) {
                selectItem(curSel)
            }
        }

        leftList.nAdapter?.setOnItemClickListener { _, _, position ->
            selectItem(position)
        }

        leftList.nAdapter?.setOnItemLongClickListener(app.text.CallbackDispatcher(this, 17))

        moreButton.setOnClickListener {
            // Adds a subscription the way the older shop page (FvExtendShop) does: name and address, saved as
            // ExtendRss and listed just before "添加订阅".
            DiaUtils.showInputDialogWithButtons(
                App.getString(R.string.添加订阅), App.getString(R.string.名称), App.getString(R.string.地址), "", ""
            ) { p1: String, p2: String ->
                if (p1.isEmpty() || p2.isEmpty()) {
                    App.toastRes(R.string.值不可为空)
                } else {
                    // save() runs first so that rss.id is assigned; that id becomes the tab id,
                    // which saveOrder later uses to write the position.
                    val rss = ExtendRss(p1, p2).apply { save() }
                    // Example: with tabs [检测更新, 官方市场, A, 添加订阅] the size is 4, so the new feed goes
                    // in at index 3 and pushes 添加订阅 to 4; with one tab or none it goes in at 0.
                    val insertIndex = if (leftList.list.size > 1) leftList.list.size - 1 else 0
                    leftList.list.add(insertIndex, ListItem(p1, "", p2).apply { id = rss.id.toInt() })
                    leftList.re()
                    selectItem(insertIndex)
                }
            }
        }
    }

    /**
     * Defaults to 1, the official market tab; loadParams can set it to 0 before loadItems selects
     * it.
     */
    var curSel = 1

    /**
     * Writes positions 0, 1, 2… in display order, but only to tabs with a positive id. Example:
     * [check, official(-19), A(5), B(8), add] gives A position 0 and B position 1, which matches
     * the "position asc" order that loadItems reads back.
     */
    fun saveOrder(){
        var pos = 0
        for(item in leftList.list){
            if(item.id > 0) {
                val updatedRss = ContentValues()
                updatedRss.put("position", pos++)
                LitePal.update(ExtendRss::class.java, updatedRss, item.id.toLong())
            }
        }
    }

    override fun loadParams(list: ArrayList<OItem>?) {
        // A null list throws here. Only a single item whose v is "updata" switches the start tab
        // to the update check.
        if(list!!.size == 1 && list[0].v == "updata"){
            curSel = 0
        }
    }

    fun selectItem(index: Int){
        curSel = index
        // An index outside the list returns here, but curSel has already taken the new value.
        val item = leftList.getItem(index)?:return
        leftList.setSelected(index)
        // The frame beside the tabs shows the update check for tab 0, a feed's list otherwise.
        val shown = if (index == 0) checkView else refreshLayout
        // The frame is only rebuilt when the wanted view isn't already its child, so reselecting
        // the same kind of tab leaves the frame untouched.
        if (shown.parent != frame) { frame.removeAllViews(); frame.addView(shown) }
        if(index == 0){
            return
        }

        // Old rows are cleared and the spinner is shown before the request; the callback receives
        // both this view and the tab item.
        dataList.clearItems()
        refreshLayout.isRefreshing = true

        NetRequestUtils.loadUrl(item.url, RemoteExtensionCallback(this, item))

    }

    /**
     * Tabs are only built once; a non-empty list means loadItems has already run.
     */
    override fun ensureItemsLoaded() {
        if (leftList.list.size == 0) {
            loadItems()
        }
    }

    override fun loadItems() {
        // The tab order matters: index 0 is the check panel and index 1 is the official market,
        // which are the two values curSel starts from.
        leftList.addItem(ListItem("检测更新"))
        // Trailing slashes are trimmed so that appending "/v1/store/feed" leaves exactly one
        // slash.
        val remoteBase = SetupPrefs.getSetupString("remoteBase", "http://store.example")
        leftList.addItem(
            ListItem(
                App.getString2(R.string.官方市场),
                "",
                "${remoteBase.trimEnd('/')}/v1/store/feed"
            ).apply { this.id = -19 }
        )
        LitePal.order("position asc").find(ExtendRss::class.java).forEach {
            // Subscriptions pointing at the store, or containing the listed legacy path, are
            // skipped.
            if (ExtendInstaller.isStoreUrl(it.url) || it.url.contains("legacy.example/api/qm/lizi")) {
                return@forEach
            }
            val newItem = ListItem()
            newItem.id = it.id.toInt()
            newItem.name = it.name
            newItem.url = it.url
            leftList.addItem(newItem)
        }
        leftList.addItem(ListItem("添加订阅"))
        selectItem(curSel)
    }

    companion object {

        @JvmStatic
        fun applyInstallState(view: ExtendShopView, d: DataItem, installed: Set<String>) {
            val lock = view.lock
            val rawType = d.getString("type") ?: ""
            val sign = d.getString("sign") ?: ""
            val version = toIntValue(d.getString("version"))
            val type = rawType.trim()

            // Counts as a browser extension when the trimmed type is "100", "火狐扩展", "firefox" in
            // any case, or the localized 火狐扩展 string.
            val isBrowserExt = type.isNotEmpty() && (
                type == "100" ||
                type == "火狐扩展" ||
                type.equals("firefox", ignoreCase = true) ||
                type == App.getString2(R.string.火狐扩展))

            if (!isBrowserExt) {
                // 安装 remains the label when the sign is blank or no local record matches it.
                d["button"] = App.getString2(R.string.安装)

                lock.withLock {
                    if (sign.isBlank()) {
                        // Returning inside withLock still releases the lock, since withLock
                        // unlocks in a finally block.
                        return
                    }

                    val localExt = LitePal.where("sign=?", sign).findFirst(KuoZhanSql::class.java)
                        ?: return
                    d["id"] = localExt.id.toInt()

                    // Example: local version 3 with feed version 5 gives 更新; with equal versions,
                    // an untrimmed type of 轻站 or 工具 gives 打开, and anything else gives 编辑.
                    if (localExt.version < version) {
                        d["button"] = App.getString2(R.string.更新)
                    } else if (rawType == "轻站" || rawType == "工具") {
                        d["button"] = App.getString2(R.string.打开)
                    } else {
                        d["button"] = App.getString2(R.string.编辑)
                    }
                }
                return
            }

            val localExt = if (sign.isBlank()) {
                null
            } else {
                LitePal.where("sign=?", sign).findFirst(KuoZhanSql::class.java)
            }

            // Browser extensions also count as installed when their sign is in the installed set
            val signInstalledOnDevice = !sign.isBlank() && installed.contains(sign)

            // A newer feed version wins over every other state, even if the sign is in the
            // installed set.
            if (localExt != null && localExt.version < version) {
                d["button"] = App.getString2(R.string.更新)
                return
            }

            // Example: a blank sign and no local record gives 安装; a sign found only in installed
            // gives 已装.
            if (!signInstalledOnDevice && localExt == null) {
                d["button"] = App.getString2(R.string.安装)
                return
            }

            d["button"] = App.getString2(R.string.已装)
        }

        @JvmStatic
        fun readJsonString(obj: JSONObject, key: String): String {
            return if (obj.has(key)) {
                val v = obj[key]
                if (v is String) v else v.toString()
            } else ""
        }

    }

    class CheckUpdateView(context: Context, attrs: AttributeSet?) :
        LinearLayout(context, attrs) {

        lateinit var nameView: TextView
        lateinit var listView: cn.obsavan.toolutils.listview.ListView
        lateinit var emptyView: View

        companion object {

            const val DEFAULT_STATE = 0

            @JvmStatic
            fun buildItemData(obj: JSONObject, data: KuoZhanSql): DataItem {
                val d = DataItem()
                d["id"] = data.id.toInt()
                d["name"] = data.name
                d["version"] = optString(obj, "version")
                d["msg"] = optString(obj, "info")
                d["url"] = UrlUtils.resolveUrl(optString(obj, "url"), data.upUrl)
                // Type code 100 becomes "火狐扩展", which applyInstallState recognizes as a browser
                // extension; type 3 and unknown codes map to 未知.
                val type: String = when {
                    data.type == 100 -> {
                        "火狐扩展"
                    }
                    else -> when (data.type) {
                        0 -> App.getString2(R.string.未知)
                        1 -> App.getString2(R.string.工具)
                        2 -> App.getString2(R.string.主题)
                        4 -> App.getString2(R.string.插件)
                        5 -> App.getString2(R.string.搜索引擎)
                        100 -> App.getString2(R.string.火狐扩展)
                        else -> App.getString2(R.string.未知)
                    }
                }
                d["type"] = type
                d["sign"] = data.sign
                // The row is preset to 更新 because it represents an available update.
                d["button"] = "更新"
                d["checkBase"] = data.upUrl
                val icon = optString(obj, "icon")
                d["img"] = if (icon.isEmpty()) data.img else icon
                return d
            }

            @JvmStatic
            fun optString(obj: JSONObject, key: String): String {
                return if (obj.has(key)) {
                    val v = obj[key]
                    if (v is String) v else v.toString()
                } else ""
            }

        }

        /**
         * Cleared when a scan reaches its maximum.
         */
        var checking = false

        /**
         * Example: (2, 5) shows "加载中 2/5", while (5, 5) shows the finished status and reattaches
         * the empty view. A call of (0, 0) also counts as finished.
         */
        fun onProgress(progress: Int, max: Int) {
            if (progress == max) checking = false
            if (progress == max) {
                ThreadUtils.runOnUiThread(
                    StatusUpdateRunnable(false, this, "检测完毕 (刚刚)")
                )
                ThreadUtils.runOnUiThread {
                    listView.nAdapter?.setEmptyView(emptyView)
                    // The empty view says no update is left (shown when the check found none, or once 更新 removed the last row).
                    app.dispatch.DispatchRunnable2(this, 9).run()
                }
            } else {
                ThreadUtils.runOnUiThread(
                    StatusUpdateRunnable(true, this, "加载中 $progress/$max")
                )
            }
        }

    }

}

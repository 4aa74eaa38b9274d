/*
 * Builds the extension manager screen: a tabbed pager whose first tab is a category list and whose
 * other tabs are pull-to-refresh grids. Each grid is filtered by an extension type and filled from
 * KuoZhanSql rows through LitePal, 20 rows per page. Switching to an empty tab starts a load.
 * Changing the sort or the private-space count clears every grid and reloads the current one. The
 * type-100 tab is filled by reflective calls on the 火狐扩展管理 singleton instead of the table. Each
 * row passes through bindSqlToItem, and clicks branch on the row's t2 type into options pages, URL
 * loads or popup menus, while one write lock guards the list edits made by loading, refreshing and
 * group rebuilding.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.火狐类注入器
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.StringUtils
import app.action.ActionInvoker
import app.browser.ActionClickListener
import app.files.CommonUtils
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.task.ActionTask
import app.text.CallbackDispatcher
import app.ui.TaggedCallbackAdapter
import edlist.EdListUtils
import listview.CheckableItem
import cn.obsavan.page.extend.PageItem
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Extends ManagePageView, which supplies the pager adapter, tab layout, current index and add
 * button used throughout.
 */
class FvExtend(context: Context) : ManagePageView(context) {

    companion object{
        /**
         * Shared reset value for sortMode and defaultPage; as a defaultPage it means no tab is
         * preselected, since initCategories skips selection when it is 0.
         */
        @JvmField
        val DEFAULT_INDEX = 0

        /**
         * Returns an HTML font-tagged label, with the 未启用 string appended after a space when
         * installed is false.
         */
        @JvmStatic
        fun buildFirefoxLabel(installed: Boolean): String {
            val base = "<font color='#E66000'>${App.getString(R.string.火狐扩展)}</font>"
            return if (installed) base else "$base ${App.getString(R.string.未启用)}"
        }

        /**
         * Goes through the sortMode setter, so it also saves the mode, relabels the sort button
         * and reloads every page.
         */
        @JvmStatic
        fun applySortMode(extend: FvExtend, mode: Int) {
            extend.sortMode = mode
        }

        /**
         * Tab order is fixed here: the category list is tab 0, then the grids for types 10, 100,
         * 2, 5 and 0, so tab indexes differ from page types. sortMode is assigned only after all
         * grids exist because its setter calls refreshPages, which walks the pages. A nonzero
         * defaultPage is applied last and is treated as a page type, not an index.
         */
        @JvmStatic
        fun initCategories(extend: FvExtend, activity: AppCompatActivity) {
            val touch = TouchRecyclerView(extend.context)
            extend.categoryView = touch
            touch.bindAdapter(ExtendGroupAdapter(ExtendHolder(extend), touch.list))
            // Long presses on a category go to ExtendLongClickListener with code 1; the search
            // grid uses code 0.
            extend.categoryView?.listAdapter?.setOnItemLongClickListener(ExtendLongClickListener(extend, 1))
            val all = App.getString(R.string.全部)
            extend.addPage(extend.categoryView!!, 0, all)
            extend.addPageList(10, App.getString(R.string.工具))
            extend.addPageList(100, App.getString(R.string.火狐扩展))
            extend.addPageList(2, App.getString(R.string.主题))
            extend.addPageList(5, App.getString(R.string.搜索引擎))
            extend.addPageList(0, App.getString(R.string.开发中))
            // Restores the saved mode, defaulting to 1, which getSortStr turns into "azTime desc".
            extend.sortMode = SetupPrefs.getSetupInt(1, "extend-sort-mode")
            val defDisplayPage = extend.defaultPage
            if (defDisplayPage != 0) {
                extend.selectPageByType(defDisplayPage)
            }
        }

        /**
         * Exposes the private getSortStr, used by the text-watcher search.
         */
        @JvmStatic
        fun sortOrderOf(extend: FvExtend): String {
            return extend.getSortStr()
        }

        /**
         * Puts a grid into its empty, finished state: rows cleared, load-more disabled and ended,
         * the list redrawn with re(), and the spinner stopped when the page view is a
         * SwipeRefreshLayout. Every failure path of the type-100 load ends here.
         */
        @JvmStatic
        fun resetPageView(listView: ListView, pageItem: PageItem) {
            listView.list.clear()
            listView.nAdapter?.loadMoreModule?.isEnableLoadMore = false
            listView.nAdapter?.loadMoreModule?.loadMoreEnd(false)
            listView.re()
            (pageItem.view as? SwipeRefreshLayout)?.run { isRefreshing = false }
        }

        /**
         * Calls the manager's 打开选项页 method by reflection with the url and a one-argument function;
         * only String results reach callback. runCatching swallows any lookup or invoke failure,
         * and callback is then never called.
         */
        @JvmStatic
        fun openOptionsPage(url: String, callback: (String) -> Unit) {
            runCatching {
                val (managerClass, managerInstance) = loadExtensionManager()
                val m = managerClass.getMethod(
                    "打开选项页",
                    String::class.java,
                    Function1::class.java
                )
                m.invoke(managerInstance, url, { value: Any? ->
                    if (value is String) {
                        callback(value)
                    }
                })
            }
        }

        /**
         * Reads the static INSTANCE field that a Kotlin object exposes and pairs it with its class
         * for reflective calls; the !! throws if the field is null, which the runCatching callers
         * absorb.
         */
        @JvmStatic
        fun loadExtensionManager(): Pair<Class<火狐扩展管理>, Any> {
            val objInstance = 火狐扩展管理::class.java.getField("INSTANCE").get(null)!!
            return Pair(火狐扩展管理::class.java, objInstance)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fv_extend_manage
    }

    /**
     * Grid filled by the tdSearch text watcher; it is visible only in search mode.
     */
    @JvmField
    var listSearch: ListView = findViewById(R.id.listSearch)
    var btnSearch = findViewById<View>(R.id.btnSearch)
    var tdSearch = findViewById<TextView>(R.id.tdSearch)
    var btnSearchClose = findViewById<View>(R.id.btnSearchClose)
    var btnMore = findViewById<View>(R.id.btnMore)
    private val ttSort: TextView = findViewById(R.id.ttSort)
    /**
     * Sort button labels indexed by sortMode, in the same order as the clauses in getSortStr.
     */
    private val 排序艾特急 = listOf(
        App.getString(R.string.时间升序),
        App.getString(R.string.时间倒序),
        App.getString(R.string.名称升序),
        App.getString(R.string.名称倒序)
    )

    /**
     * Only the write half of the lock is used, so it acts as a reentrant mutex over the list edits
     * in loadPageContent, refreshPages and loadGroups.
     */
    private val writeLock = ReentrantReadWriteLock().writeLock()

    /**
     * Last PrivateSpace.unlockCount seen by ensureItemsLoaded; -1 forces a refresh on the first
     * check unless the count itself is -1.
     */
    private var lastVersion = -1

    @JvmField
    var categoryView:TouchRecyclerView? = null
    @JvmField
    var searchResultList:ListView? = null

    /**
     * Page type to preselect; set by setDefDisplayPage and consumed once by selectPageByType.
     */
    var defaultPage: Int = DEFAULT_INDEX

    /**
     * The setter persists the value, relabels ttSort and reloads all pages. The value must be 0 to
     * 3, since it indexes the four labels.
     */
    private var sortMode:Int = DEFAULT_INDEX
        set(value) {
            field = value
            SetupPrefs.putSetupInt(value,"extend-sort-mode")
            ttSort.text = 排序艾特急[value]
            refreshPages()
        }

    init {
        val searchView = findViewById<FvChildPageSearch>(R.id.searchView)

        // The search view's result grid is built lazily on the first query, with two columns and
        // clicks and long clicks wired back to this page.
        searchView.listener = object : FvChildPageSearch.SearchListener{
            override fun onQueryChanged(query: String) {
                if(searchResultList == null){
                    searchResultList = ListView(context, null).apply {
                        setupGrid(R.layout.fv_extend_manger_item, 2)
                        nAdapter?.setOnItemClickListener(FvItemChildListener(this@FvExtend))
                        nAdapter?.setOnItemLongClickListener(TaggedCallbackAdapter(this@FvExtend,12))
                    }
                }
                searchResultList?.run {
                    clearList()
                    // hidden entries never show up in the results
                    val condition = "name like ? and type != ?"
                    // Matches names containing the query anywhere and skips type 100 rows, whose
                    // tab is filled from the extension manager instead of the table. There is no
                    // order clause here, unlike the text-watcher search.
                    for (s in LitePal.where(
                        if (condition.isBlank()) "ifnull(hidden,0)=0" else "($condition) and ifnull(hidden,0)=0",
                        "%${query}%","100").find(KuoZhanSql::class.java)) {
                        addItem(ListItem().apply { this@FvExtend.bindSqlToItem(this, s) })
                    }
                }
                searchResultList?.visibility = View.VISIBLE
            }

            // Hides and empties the results but keeps the view for the next query.
            override fun close() {
                searchResultList?.visibility = View.GONE
                searchResultList?.clearList()
            }

        }

        setName(App.getString(R.string.扩展管理))

        btnMore.setOnClickListener {
            showCategoryMenu(it.x,it.y + it.measuredHeight ,0)
        }
        getAddButton().setOnClickListener(cn.obsavan.extend.ClickAction(context, this, 3))
        btnSearch.setOnClickListener {
            setSearchMode(true)
        }

        // On Enter, strips newlines from the field and consumes the key; rewriting the text fires
        // afterTextChanged, so the search runs again.
        tdSearch.setOnKeyListener { v, keyCode, event ->
            if(keyCode != KeyEvent.KEYCODE_ENTER)
                return@setOnKeyListener false
            tdSearch.text = tdSearch.text.replace("\n".toRegex(),"")
            return@setOnKeyListener true
        }

        tdSearch.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Reruns the search on every edit. For example, typing "ab" queries name like '%ab%'
            // in the current sort order with hidden rows excluded. An empty field gives '%%',
            // which matches every non-null name.
            override fun afterTextChanged(s: Editable?) {
                listSearch.clearList()
                val condition = "name like ? and type != ?"
                val b = LitePal.where(
                        if (condition.isBlank()) "ifnull(hidden,0)=0" else "($condition) and ifnull(hidden,0)=0",
                        "%${s.toString()}%","100")
                        .order(sortOrderOf(this@FvExtend))
                        .find(KuoZhanSql::class.java)

                for (sql in b){
                    listSearch.addItem(
                            ListItem().apply {
                                bindSqlToItem(this, sql)
                            }
                    )
                }
            }

        })

        btnSearchClose.setOnClickListener {
            setSearchMode(false)
        }

        findViewById<View>(R.id.btnSort).setOnClickListener(ActionClickListener(this, 5))

        App.withActivity(FvActionCallback(this, 0))

        // The column count is statusBarHeight divided by 139 dp in pixels, floored at 1. For
        // example, 300 px over 417 px gives 0, so one column is used.
        val zeroBased = (AppData.statusBarHeight / CommonUtils.dpToPx(139)).let { if (it < 1) 1 else it }
        listSearch.setupGrid(R.layout.fv_extend_manger_item,zeroBased)
        listSearch.nAdapter?.touchEnabled = true
        listSearch.nAdapter?.setOnItemClickListener(CallbackDispatcher(this, 15))
        listSearch.nAdapter?.setOnItemLongClickListener(ExtendLongClickListener(this, 0))
        listSearch.nAdapter?.setOnItemChildClickListener(FvItemChildListener(this))
        listSearch.nAdapter?.buttonIds = intArrayOf(R.id.button)
    }

    /**
     * Maps sortMode to a LitePal order clause; any other value yields an empty clause.
     */
    private fun getSortStr(): String {
        return when (sortMode) {
            0 -> "azTime asc"
            1 -> "azTime desc"
            2 -> "name asc"
            3 -> "name desc"
            else -> ""
        }
    }

    override fun reload() {
        refreshPages()
    }

    /**
     * Refreshes only after categories exist, and only when the private-space unlock count has
     * changed, so repeated calls in between do nothing.
     */
    override fun ensureItemsLoaded() {
        if(categoryView != null) {
            if (lastVersion != PrivateSpace.unlockCount) {
                lastVersion = PrivateSpace.unlockCount
                refreshPages()
            }
        }
    }

    /**
     * Loads a tab only when its grid is empty, so revisiting a filled tab keeps its rows. The load
     * restarts at page 1 with the spinner showing. Type 100 loads straight away on the calling
     * thread; every other type is handed to ActionInvoker on a secondary thread.
     */
    override fun onCurPageChanged(index: Int) {
        curPageIndex = index
        val pageItem = nPageAdapter.getPage(index) ?: return
        val pageView = pageItem.view
        if (pageView is SwipeRefreshLayout) {
            val listView = pageView.findViewById<View>(R.id.listView)
            if (listView != null && listView is ListView && listView.list.size == 0) {
                pageItem.page = 1
                pageView.isRefreshing = true
                if (pageItem.type == 100) {
                    loadPageContent(pageItem)
                } else {
                    App.runOnSecondaryThread(ActionInvoker(this, 2, pageItem, pageView))
                }
            }
        }
    }

    /**
     * Creates one pull-to-refresh tab holding a grid for the given page type. The grid gets the id
     * listView, which onCurPageChanged, loadPageContent and refreshPages look up to find it inside
     * the SwipeRefreshLayout. Load-more starts disabled, and both the load-more and refresh
     * listeners are given this pageItem.
     */
    fun addPageList(type:Int, title:String){
        val view = SwipeRefreshLayout(context)
        val listView = ListView(context, null).apply {
            setupGrid(R.layout.fv_extend_manger_item, (AppData.statusBarHeight / CommonUtils.dpToPx(139)).let { if (it < 1) 1 else it })
            nAdapter?.touchEnabled = true
            nAdapter?.setOnItemClickListener(androidx.camera.core.z(this@FvExtend,this@apply, 4))
            nAdapter?.setOnItemLongClickListener(androidx.camera.camera2.adapter.e(this@FvExtend,this@apply,2))
            nAdapter?.setOnItemChildClickListener(ExtendItemListener(this@FvExtend,this@apply))
            nAdapter?.buttonIds = intArrayOf(R.id.button)
            // Shown in place of the rows while the grid is empty.
            nAdapter?.setEmptyView(
                    View.inflate(context,R.layout.f_err_img,null).apply {
                        findViewById<TextView>(R.id.text).apply {
                            visibility = View.VISIBLE
                            text = "没有扩展O"
                        }
                        findViewById<ImageView>(R.id.img).apply {
                            setImageResource(R.mipmap.qm)
                        }
                    })
        }
        listView.id = R.id.listView
        view.addView(listView)
        val pageItem = PageItem(view, title).apply {
            this.type = type
            page = 1
        }
        nPageAdapter.addPage(pageItem)
        mTabLayout.addTab(title)
        listView.nAdapter?.loadMoreModule?.isEnableLoadMore = false
        listView.nAdapter?.loadMoreModule?.setOnLoadMoreListener(ExtendRefreshListener(view, pageItem, this@FvExtend))
        // Change animations are switched on only when the animator is a SimpleItemAnimator, the
        // type that has that flag.
        if(listView.itemAnimator is SimpleItemAnimator){
            (listView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = true
        }
        view.setOnRefreshListener(FvRefreshListener(pageItem, this, listView, view))
    }

    /**
     * Fills one grid with the next slice of rows for its pageItem. pageItem.view may be the
     * SwipeRefreshLayout or the ListView itself; anything else is ignored. Types other than 100
     * are read from the table under writeLock. Type 100 is listed by the extension manager when
     * the engine is installed, and every failure there ends in resetPageView.
     */
    fun loadPageContent(pageItem: PageItem){
        var pageView = pageItem.view
        if (pageView is SwipeRefreshLayout) {
            val loadedView = pageView.findViewById<View?>(R.id.listView)
            if (loadedView is ListView) {
                pageView = loadedView
            }
        }
        if (pageView !is ListView) {
            return
        }

        val listView = pageView

        if (pageItem.type != 100) {
            try {
                writeLock.lock()
                // Page 1 means a fresh load, so leftover rows are dropped; later pages append.
                if (pageItem.page == 1 && listView.list.size > 0) {
                    listView.clearList()
                }
                // The theme tab always starts with a built-in fallback theme with id -1, flagged
                // as current when AppSettings.theme is -1. Its negative id sends it to the
                // theme-only menu in onItemLongClick.
                if (listView.list.size == 0 && pageItem.type == 2) {
                    listView.addItem(
                        ListItem().apply {
                            name = "单栏(内置备用)"
                            img = "img:zhuti"
                            id = -1
                            t2 = 2
                            msg = "<font color='#159859'>主题</font>"
                            if (AppSettings.theme == id) {
                                msg = msg + "  <font color='#EDA200'>" + App.getString(R.string.当前主题) + "</font>"
                            }
                        }
                    )
                }

                // Twenty rows per page: page 1 or lower reads from offset 0, and page 3 reads from
                // offset 40, giving rows 41 to 60.
                val offset = if (pageItem.page > 1) (pageItem.page - 1) * 20 else 0
                val list: List<KuoZhanSql>
                // Tab type 10 lists both type 1 and type 4 rows; other tabs match their own type.
                // Hidden rows are always excluded.
                if (pageItem.type == 10) {
                    val condition = "type=? or type=?"
                    list =
                        LitePal.order(getSortStr()).where(
                            if (condition.isBlank()) "ifnull(hidden,0)=0" else "($condition) and ifnull(hidden,0)=0",
                            "1",
                            "4"
                        ).limit(20).offset(offset).find(
                            KuoZhanSql::class.java
                        )
                } else {
                    val condition = "type=" + pageItem.type
                    list =
                        LitePal.order(getSortStr()).where(
                            if (condition.isBlank()) "ifnull(hidden,0)=0" else "($condition) and ifnull(hidden,0)=0"
                        ).limit(20).offset(offset).find(
                            KuoZhanSql::class.java
                        )
                }
                // Rows go straight into the backing list while the lock is held; the fetched rows
                // are then posted to the UI thread in an ActionTask.
                for (sql in list) {
                    listView.list.add(ListItem().apply { bindSqlToItem(this, sql) })
                }
                App.runOnUi(ActionTask(listView, list, 19))
            } finally {
                writeLock.unlock()
            }
            return
        }

        // Without the engine, the tab is shown as empty and ended.
        if (!内核配置.火狐已安装) {
            resetPageView(listView, pageItem)
            return
        }

        // App.getContext is wrapped in case it throws. A null context, a false or throwing 确保可用,
        // or a failed reflective call all fall through to resetPageView.
        val ctx = runCatching { App.getContext() }.getOrNull()
        if (ctx != null) {
            val ok = runCatching { 火狐类注入器.确保可用(ctx) }.getOrDefault(false)
            if (ok) {
                // Results come back through the callback built here, wrapped in CallbackInvoker
                // and passed to the manager's 列出 method.
                val callback = androidx.lifecycle.i_2(listView, 6, pageItem, this)
                runCatching {
                    val (managerClass, managerInstance) = loadExtensionManager()
                    val m = managerClass.getMethod(
                        "列出", Function1::class.java
                    )
                    m.invoke(managerInstance, CallbackInvoker(callback, 0))
                }.onFailure {
                    resetPageView(listView, pageItem)
                }
                return
            }
        }
        resetPageView(listView, pageItem)
    }

    /**
     * Dispatches on the row's t2. Type 100 opens the options page using t as the url and passes
     * the String result to FvExtendInstallAction. Type 1 notifies onOpenPageListener and then
     * loads the "qm:" url for the row id. Any other type opens the same menu as a long press.
     */
    fun onItemClick(x: Float, y: Float, listView: ListView, index: Int) {
        val item = listView.getItem(index) ?: return
        if (item.t2 == 100) {
            openOptionsPage(item.t) { FvExtendInstallAction(this, 0).invoke(it) }
        } else if (item.t2 == 1) {
            onOpenPageListener?.invoke()
            loadUrl("qm:" + item.id)
        } else {
            onItemLongClick(x, y, listView, index)
        }
    }

    /**
     * Builds an EdListView popup for the row at v and shows it at x, y through the activity. Type
     * 100 rows and the two built-in signs get short fixed menus whose type-17 entry carries the
     * current enabled state as its value. Saved rows with an id of 0 or more get the full menu
     * with type-specific entries. Negative ids get a menu only when the row is a theme; otherwise
     * nothing is shown.
     */
    fun onItemLongClick(x:Float,y:Float,lv: ListView, v:Int){
        val item = lv.getItem(v) ?: return
        if (item.t2 == 100) {
            val menu = EdListView(context)
            menu.setBackgroundResource(R.drawable.bg_r6)
            menu.add(EdListItem().apply { img = "img:shezhi";name = App.getString(R.string.设置页);type = 16 })
            menu.add(EdListItem().apply { img = "";name = App.getString(R.string.启用);type = 17;value = item.t3.toString() })
            menu.add(EdListItem(15, ""))
            menu.add(EdListItem().apply { img = "";name = App.getString(R.string.卸载);type = 16 })
            App.withActivity(ExtendListLambda(x, y, v, item, this, lv, menu))
            return
        }
        val menu = EdListView(context)
        menu.setBackgroundResource(R.drawable.bg_r6)
        // For these two built-in rows the enabled state comes from live settings, not from the
        // row's t3.
        if (item.t2 == 4 && item.t == "ADBLOCKZZIIOOADBLOCK") {
            menu.add(EdListItem().apply { img = "img:shezhi";name = App.getString(R.string.设置);type = 16 })
            menu.add(EdListItem(15, ""))
            menu.add(EdListItem().apply { img = "";name = App.getString(R.string.启用);type = 17;value = AppSettings.adBlockEnabled.toString() })
            menu.add(EdListItem(15, ""))
            menu.add(EdListItem().apply { img = "";name = App.getString(R.string.删除);type = 16 })
        } else if (item.t2 == 4 && item.t == "WEBJAVASCRIPTSCRIPT") {
            menu.add(EdListItem().apply { img = "img:shezhi";name = App.getString(R.string.管理);type = 16 })
            menu.add(EdListItem(15, ""))
            menu.add(EdListItem().apply { img = "";name = App.getString(R.string.启用);type = 17;value = WebScriptCache.loaded.toString() })
            menu.add(EdListItem(15, ""))
            menu.add(EdListItem().apply { img = "";name = App.getString(R.string.删除);type = 16 })
        } else if (item.id >= 0) {
            menu.add(EdListUtils.createItem(16, "img:bianji", App.getString(R.string.编辑)))
            menu.add(EdListUtils.createItem(16, "img:shuqian", App.getString(R.string.分组)))
            menu.add(EdListUtils.createItem(16, "", App.getString(R.string.克隆)))
            menu.add(EdListItem(15, ""))
            when (item.t2) {
                1 -> {
                    menu.add(EdListUtils.createItem(16, "img:play", App.getString(R.string.运行)))
                }
                2 -> {
                    menu.add(EdListUtils.createItem(16, "img:zhuti", App.getString(R.string.设为默认主题)))
                }
                4 -> {
                    menu.add(EdListUtils.createItem(17, "", App.getString(R.string.启用)).apply { value = item.t3.toString() })
                }
            }
            menu.add(EdListItem(15, ""))
            menu.add(EdListUtils.createItem(16, "img:fenxiang", App.getString(R.string.分享)))
            menu.add(EdListUtils.createItem(16, "img:zhuye", StringUtils.getString(R.string.添加到主页)))
            // The private-space entry needs the stored row, read by id, and appears only while
            // that row is not hidden.
            if (item.t2 == 1 && item.id >= 0) {
                val sql = LitePal.find(KuoZhanSql::class.java, item.id.toLong())
                if (sql != null && !sql.hidden) {
                    menu.add(EdListItem(15, ""))
                    menu.add(EdListUtils.createItem(16, "", App.getString(R.string.移入私密空间)))
                }
            }
            menu.add(EdListItem(15, ""))
            menu.add(EdListUtils.createItem(16, "img:yuanma", App.getString(R.string.生成口令)))
            menu.add(EdListUtils.createItem(16, "", App.getString(R.string.生成EON)))
            menu.add(EdListUtils.createItem(16, "img:wenjian", App.getString(R.string.导出文件)))
            menu.add(EdListItem(15, ""))
            menu.add(EdListUtils.createItem(16, "", App.getString(R.string.删除)))
        } else {
            if (item.t2 != 2) {
                return
            }
            menu.add(EdListUtils.createItem(16, "img:bianji", App.getString(R.string.编辑)))
            menu.add(EdListUtils.createItem(16, "", App.getString(R.string.克隆)))
            menu.add(EdListUtils.createItem(16, "img:zhuti", App.getString(R.string.设为默认主题)))
            menu.add(EdListUtils.createItem(16, "", "主题说明"))
            menu.add(EdListUtils.createItem(16, "", App.getString(R.string.删除)))
        }
        App.withActivity { DialogShowCallback(x, y, v, item, this@FvExtend, lv, menu).invoke(this) }
    }

    /**
     * Clearing tdSearch first fires the text watcher, so listSearch is refilled through the '%%'
     * match before it is shown or hidden. Showing swaps the more and search buttons for the close
     * button, field and result grid; hiding reverses that. The boolean passed to toggleKeyboard is
     * the negation of show.
     */
    fun setSearchMode(show: Boolean) {
        tdSearch.text = ""
        if (show) {
            btnMore.visibility = View.GONE
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            listSearch.visibility = View.VISIBLE
            CommonUtils.toggleKeyboard(tdSearch, false)
            return
        }
        btnMore.visibility = View.VISIBLE
        btnSearch.visibility = View.VISIBLE
        btnSearchClose.visibility = View.GONE
        tdSearch.visibility = View.GONE
        listSearch.visibility = View.GONE
        CommonUtils.toggleKeyboard(tdSearch, true)
    }

    /**
     * Copies a KuoZhanSql row into a ListItem and returns the same item. For the two built-in
     * signs, sql.enable is first overwritten in memory from live settings, so t3 and the label
     * follow those settings. msg is an HTML label chosen by type: 1 gets the 工具 label and also
     * sets button, 2 gets the theme label with a current marker when the id matches
     * AppSettings.theme, 4 gets the plugin label with a not-enabled suffix, 5 gets the search
     * engine label, and anything else gets the unset-entry label.
     */
    fun bindSqlToItem(item: ListItem, sql:KuoZhanSql):ListItem{
        if(sql.sign == "WEBJAVASCRIPTSCRIPT"){
            sql.enable = WebScriptCache.loaded
        } else if(sql.sign == "ADBLOCKZZIIOOADBLOCK"){
            sql.enable = AppSettings.adBlockEnabled
        }

        item.id = sql.id.toInt()
        item.img = sql.img
        item.name = sql.name
        item.t = sql.sign
        item.t2 = sql.type
        item.t3 = sql.enable
        item.msg = when(sql.type){
            1->{
                item.button = "aa"
                "<font color='#2196F3'>"+App.getString(R.string.工具)+"</font>"
            }
            2->{
                "<font color='#159859'>"+App.getString(R.string.主题)+"</font>"+
                        if(AppSettings.theme == item.id) "  <font color='#EDA200'>"+App.getString(R.string.当前主题)+"</font>" else ""
            }
            4->{
                "<font color='#B46EAC'>"+App.getString(R.string.插件)+"</font>"+
                        if(!sql.enable) " "+App.getString(R.string.未启用) else ""
            }
            5->{
                var m = App.getString(R.string.搜索引擎)
                val sign = sql.sign// 当前是否为默认搜索引擎
                if(sign != null && sign.isNotBlank()){
                    // Marks the engine as system default when its sign equals either of two fixed
                    // values; a null or blank sign never gets the marker.
                    if(sign == "93b8c5ebdce8cd94fc47f2b9b84c5620" || sign == "93b8c5ebce8cd94fc47f2b9b84c5620"){
                        m += "  <font color='#EDA200'>系统默认</font>"
                    }
                }
                m
            }
            else->{
                "<font color='#F78282'>"+App.getString(R.string.未设定扩展入口)+"</font>"
            }
        }
        return item
    }

    /**
     * Empties every tab's grid under the lock, then releases it before reloading. onCurPageChanged
     * then finds the current grid empty and reloads it, while the other tabs reload when next
     * selected because they are empty too. loadGroups then rebuilds the category list.
     */
    fun refreshPages() {
        try {
            writeLock.lock()
            for (pageItem in nPageAdapter.pages) {
                val pageView = pageItem.view
                if (pageView is SwipeRefreshLayout) {
                    val listView = pageView.findViewById<View>(R.id.listView)
                    if (listView is ListView) {
                        listView.clearList()
                    }
                }
            }
        } finally {
            writeLock.unlock()
        }
        onCurPageChanged(curPageIndex)
        loadGroups()
    }

    /**
     * Switches to the first tab whose type matches. On a match, defaultPage is reset so the
     * preselection happens once; with no match it is kept.
     */
    fun selectPageByType(type: Int) {
        val idx = nPageAdapter.pages.indexOfFirst { it.type == type }
        if (idx >= 0) {
            setCurPage(idx)
            defaultPage = DEFAULT_INDEX
        }
    }

    /**
     * Shows a four-entry card at x, y, and the choice goes to CreateTitleAction together with
     * groupId; btnMore passes groupId 0.
     */
    fun showCategoryMenu(x:Float,y:Float,groupId:Long) {
        val lmLister = CreateTitleAction(this,groupId)
        val titles = arrayOf(
            App.getString(R.string.主题),
            App.getString(R.string.搜索),
            App.getString(R.string.工具),
            App.getString(R.string.插件)
        )
        val list = ArrayList<String>()
        for (title in titles) {
            list.add(title)
        }
        App.withActivity { ListCardBuilder(ArrayList(list.map { ListItem(it) }), 0, x, y, lmLister).invoke(this) }
    }

    /**
     * Rebuilds the category list under the lock: the optional synthetic groups with ids -1 and -2
     * come first, then saved groups by position. A preference stored with a non-boolean type makes
     * getBoolean throw ClassCastException; the key is then removed and the default true is used.
     * After the groups are added, a UI task is posted with the tool-count flag. Any other
     * exception ends the method silently, and the lock is always released.
     */
    fun loadGroups() {
        if(categoryView == null)
            return
        try {
            writeLock.lock()
            categoryView!!.list.clear()
            val setupInt = AppData.webViewCoreUa
            var showRecent: Boolean
            try {
                showRecent = App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE)
                    .getBoolean("展示最近使用", true)
            } catch (e: Exception) {
                App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit()
                    .remove("展示最近使用").apply()
                showRecent = true
            }
            if (showRecent) {
                categoryView!!.list.add(ExtendGroup(0).apply { groupId = -1L;name = "最近使用" })
            }
            var showInstalled: Boolean
            try {
                showInstalled = App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE)
                    .getBoolean("展示最近安装", true)
            } catch (e: Exception) {
                App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit()
                    .remove("展示最近安装").apply()
                showInstalled = true
            }
            if (showInstalled) {
                categoryView!!.list.add(ExtendGroup(0).apply { groupId = -2L;name = "最近安装" })
            }
            val groups = LitePal.order("position asc").find(ExtendGroupSql::class.java)
            for (g in groups) {
                categoryView!!.list.add(ExtendGroup().apply { expanded = false;name = g.name;groupId = g.id })
            }
            // 1 when no tool extension is installed yet
            val state = Ref.IntRef()
            if (LitePal.where("type=1").count(KuoZhanSql::class.java) == 0) {
                state.element = 1
            }
            App.runOnUi(androidx.camera.camera2.config.b_2(this, state, 22))
        } catch (e: Exception) {
            return
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Maps a requested type to the tab that shows it: 1 and 4 both live on the type 10 tab, so
     * setDefDisplayPage(4) selects that tab, while other values pass through. If no tab has that
     * type yet, defaultPage stays set for initCategories to apply.
     */
    fun setDefDisplayPage(v:Int){
        defaultPage = when(v){
            1,4 -> {
                10
            }
            else -> v
        }
        selectPageByType(defaultPage)
    }

    /**
     * Row adapter that adds delete-button binding on top of CheckableItem's own binding.
     */
    class ExtendItemAdapter(layoutId: Int, list: List<ListItem>) : CheckableItem(layoutId, list) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(holder, item)
            if (holder != null && item != null) {
                // btnDel2 shows on the row marked for deleting (t3). Both delete buttons report
                // clicks.
                holder.setGone(R.id.btnDel2, !item.t3)
                holder.addOnClickListener(R.id.btnDel1, R.id.btnDel2)
            }
        }
    }
}

/*
 * Turns internal addresses into page views. createPage calls stripPrefix to reduce the address to
 * a key, matches that key against localized resource strings and fixed aliases, and builds and
 * wires the matching LocalVueFrame. It returns null for an unknown key. Parameters come from
 * parseParams on the full, unstripped address, and are passed to pages through loadParams or used
 * while the page is built. openDialog handles the addresses that show a popup instead of a page,
 * and openPage picks the first fragment from the configured home URL. Several pages hand their
 * list-filling work to App.globalScope after wiring their listeners.
 */
package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.ui.MultiLambda
import app.ui.DispatchListener
import app.ui.TaggedCallbackAdapter
import app.ui.SwitchCallback
import app.ui.SwitchCallable
import cn.obsavan.page.extend.ActionClickListener
import app.browser.PairClickListener
import app.browser.DispatchClickListener
import clicks.SimpleClickListener
import cn.obsavan.page.extend.SwitchToggleListener
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.net.NetCallbackAdapter
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MkClickListener
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickHandler
import cn.obsavan.mbrowser.R
import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.page.HomePage
import cn.obsavan.page.extend.CustomTextView
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.AdFilterView
import cn.obsavan.page.extend.AutoJumpCheckListener
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.page.extend.BatchManagerView
import cn.obsavan.page.extend.ComposeLambdas
import cn.obsavan.page.extend.BookmarkAdapterListener
import cn.obsavan.page.extend.DownloadPage
import cn.obsavan.page.extend.DownloadSettingView
import cn.obsavan.page.extend.NetRuleView
import cn.obsavan.page.extend.DebugCodePage
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.ExtendSettingsFiller
import cn.obsavan.page.extend.ExtendSettingsView
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.FvClickHandler
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.ImageManageView
import cn.obsavan.page.extend.WebResListView
import cn.obsavan.page.extend.OfflinePage
import cn.obsavan.page.extend.CodeFormatView
import cn.obsavan.page.extend.PageInfoView
import cn.obsavan.page.extend.PageLayoutListener
import cn.obsavan.page.extend.ReaderSettingsView
import cn.obsavan.page.extend.SettingsItemChangeListener
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.extend.ScriptEditPage
import cn.obsavan.page.extend.ComposeDialogHost
import cn.obsavan.page.extend.SearchSettingsPage
import cn.obsavan.page.extend.SearchTextWatcher
import cn.obsavan.page.extend.SimplePageView
import cn.obsavan.page.extend.UaSettingsPage
import cn.obsavan.page.extend.BackgroundAction
import cn.obsavan.page.extend.FvSettingsView
import cn.obsavan.page.extend.FavoritePage
import cn.obsavan.page.extend.SiteSettingsPage
import cn.obsavan.page.extend.WebCoreSettingPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.nv.UserAgentPage
import cn.obsavan.page.nv.PrivacyPage
import cn.obsavan.page.nv.SettingsPage
import cn.obsavan.page.nv.UiSetupPage
import cn.obsavan.page.web.WebUtils
import cn.wellalix.page.web.WebPage
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.AppUtils
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import app.text.CallbackDispatcher
import app.dispatch.Dispatcher
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import app.list.DataItem
import app.task.TaskLambda
import cn.obsavan.page.local.LocalVueFrame
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock

object PageFactory {

    /**
     * Inflates with a null parent, so the view has no layout params until a caller adds it. The
     * cast assumes the root of f_error is a TextView and throws ClassCastException if it is not.
     */
    @JvmStatic
    fun createErrorView(context: Context, msg: String?): TextView =
        (View.inflate(context, R.layout.f_error, null) as TextView).apply { text = msg }

    @SuppressLint("NewApi")
    @JvmStatic
    fun createPage(context: Context, url: String): LocalVueFrame? {
        // Trace: "dia:m:history?x=1" drops "dia:", then drops "m:", then cuts at '?', which gives
        // "history".
        val key = stripPrefix(url)
        // Branches are tested top to bottom with equals, and the first match wins. Resource
        // strings are read on every call, so the localized aliases follow the current app
        // language, and the literal aliases still match in any language.
        return when (key) {
            App.getString2(R.string.设置), "setup", "设置" -> {
                // Only a package name containing "mbrowser" gets SettingsPage. Any other package
                // gets a generic editable list that TaskLambda (kind 25) fills after the page has been
                // returned.
                if (AppUtils.getAppPackageName().contains("mbrowser")) {
                    SettingsPage(context)
                } else {
                    val page = SimplePageView(context, null)
                    val view = EdListView(context)
                    // The click handler is attached while the list is still empty. The items are
                    // added later by the task given to App.globalScope below.
                    view.nAdapter?.setOnItemClickListener(MenuClickHandler(view, page, 6))
                    page.setName(App.getString2(R.string.设置))
                    page.setView(view)
                    App.globalScope(TaskLambda(view, 25))
                    page
                }
            }
            App.getString2(R.string.显示与偏好), "显示与偏好" -> UiSetupPage(context)
            App.getString2(R.string.通用设置), "通用设置" -> UserAgentPage(context)
            App.getString2(R.string.安全与隐私), "安全与隐私" -> PrivacyPage(context)
            App.getString2(R.string.搜索设置), "set-search", "搜索设置",
            App.getString2(R.string.搜索偏好设置), "搜索偏好设置" -> SearchSettingsPage(context)
            App.getString2(R.string.扩展程序), "扩展程序" -> FvExtend(context)
            // Builds the same FvExtend page as the extension entry, but opens it on a different
            // default display page.
            App.getString2(R.string.搜索引擎), "搜索引擎" -> FvExtend(context).apply { setDefDisplayPage(5) }
            App.getString2(R.string.广告过滤), "广告过滤", "set-ad", "拦截设置" -> AdFilterView(context)
            "images", App.getString2(R.string.页面图片), "页面图片管理" -> {
                val list = parseParams(url)
                val page = ImageManageView(context)
                // Only one parameter loads the images. With zero parameters, or with two or more,
                // the page is returned empty.
                if (list.size == 1) {
                    // Reading the value outside the lambda means the lambda captures only the
                    // string and not the whole list.
                    val v = list[0].v
                    App.withWebPage { SwitchCallback(v, page, 9).invoke(this) }
                }
                page
            }
            App.getString2(R.string.源码), "code", "源码" -> {
                val list = parseParams(url)
                val page = CodeFormatView(context)
                // Chooses the case. If the first parameter has a non-empty key other than "lp",
                // only "tmp" does anything: "code?tmp=abc" calls setTmp("abc"), and any other key
                // is ignored. An empty key, which is what the path form "code/..." produces, or
                // the key "lp" sends the whole list to MultiLambda.
                if (list.isEmpty()) {
                    // With no parameters the page is left as it is.
                } else if (list[0].a != "" && list[0].a != "lp") {
                    if (list[0].a == "tmp") {
                        page.setTmp(list[0].v)
                    }
                } else {
                    App.withWebPage { MultiLambda(list, page, 8).invoke(this) }
                }
                page
            }
            App.getString2(R.string.加载日记), "logcat", "加载日记" -> {
                val page = WebResListView(context, null)
                // Inflates into the page itself, so the layout is attached as its child. The
                // findViewById lookups below depend on this having run first.
                View.inflate(context, R.layout.fv_jiazairizi, page)
                page.findViewById<TextView>(R.id.editRetrieval)
                    .addTextChangedListener(SearchTextWatcher(page, 1))
                page.tagListView = page.findViewById(R.id.tagListView)
                page.tagListView.initStyle(R.layout.o_tag_bold)
                page.tagListView.bk_dw_selected_resId = R.drawable.bg_tag_select
                page.tagListView.bk_dw_selected_resId = R.drawable.bg_tag
                page.tagListView.nColorNotSelected = App.getColor(R.color.name)
                page.tagListView.nColorSelected = App.getColor(R.color.select)
                // The order of this array sets the tag indices, so index 0 is the first tag.
                // NetCallbackAdapter works on those indices when a tag is clicked.
                val tags = arrayOf(
                    App.getString2(R.string.所有), App.getString2(R.string.媒体),
                    App.getString2(R.string.图片), App.getString2(R.string.脚本),
                    App.getString2(R.string.其它), App.getString2(R.string.被过滤)
                )
                for (tag in tags) {
                    page.tagListView.addTag(DataItem(tag))
                }
                // Adapts the three-argument tag click to a NetCallbackAdapter invoke on every
                // click.
                page.tagListView.setOnItemClickListener { v, i, d -> NetCallbackAdapter(page, 2).invoke(v, i, d) }
                page.listView = page.findViewById(R.id.listView)
                page.listView.bindList(R.layout.o_it_mini)
                // The !! here and on the next lines throws NullPointerException if bindList left
                // the list without an adapter.
                page.listView.nAdapter!!.setOnItemClickListener(app.ui.ListActionHandler(page, context, 3))
                page.listView.nAdapter!!.useHtml = true
                page.listView.overScrollMode = View.OVER_SCROLL_NEVER
                // Clears tempUrl before loadParams reads the parameters of this address.
                page.tempUrl = ""
                page.loadParams(parseParams(url))
                page
            }
            "local-page", "离线页面", "离线网页" -> OfflinePage(context)
            "about", App.getString2(R.string.关于软件), "关于软件" -> {
                val page = CustomTextView(context, null)
                View.inflate(context, R.layout.fv_about, page)
                // Clicks on ttBeian are routed to ActionClickListener with the page as its target.
                page.findViewById<View>(R.id.ttBeian).setOnClickListener(ActionClickListener(page, 8))
                val listView = page.findViewById<ListView>(R.id.list)
                listView.setupGrid(R.layout.o_t)
                listView.nAdapter?.setOnItemClickListener(app.callback.ListActionHandler(listView, 3, context, page))
                // The list position of each entry follows this order. The group entry may be
                // inserted at index 4, which shifts the three entries after it down by one.
                val items = arrayListOf(
                    App.getString2(R.string.检测新版),
                    App.getString2(R.string.反馈问题),
                    App.getString2(R.string.分享软件),
                    App.getString2(R.string.联系方式)
                )
                // toLanguageTags() returns an empty string when no per-app locale is set. The
                // blank check then falls back to the system default locale.
                var lang = AppCompatDelegate.getApplicationLocales().toLanguageTags()
                if (lang.isBlank()) {
                    lang = Locale.getDefault().toLanguageTag()
                }
                // The group entry is only offered for non-English locales
                if (!lang.startsWith("en", true)) {
                    items.add(App.getString2(R.string.加入QQ群组))
                }
                items.addAll(
                    listOf(
                        App.getString2(R.string.隐私政策),
                        App.getString2(R.string.服务协议),
                        App.getString2(R.string.开源软件说明)
                    )
                )
                for (item in items) {
                    listView.addItem(ListItem(item))
                }
                listView.addItem(ListItem())
                page.findViewById<TextView>(R.id.ttVersion).text = AppUtils.getAppVersionName()
                val ttAbout = page.findViewById<TextView>(R.id.ttAbout)
                val info = StringUtils.getString(R.string.app_about_info)
                // Only the exact lowercase "<br>" is turned into a newline, because the TextView
                // shows the text as plain text and not as HTML.
                ttAbout.text = info.replace("<br>", "\n", false)
                page
            }
            App.getString2(R.string.书签), "bookmark", "书签",
            App.getString2(R.string.书签历史), "userdata" -> FavoritePage(context).apply { loadParams(parseParams(url)) }
            App.getString2(R.string.历史), "history", "历史" -> {
                val page = FavoritePage(context)
                page.loadParams(parseParams(url))
                // If the pager already holds both pages, the second page (index 1) is selected at
                // once. Otherwise, selecting it waits for layout.
                if (page.mViewPager.childCount == 2) {
                    page.setCurPage(1)
                } else {
                    // Switch to the history tab once the pager has laid out its pages
                    page.mViewPager.viewTreeObserver.addOnGlobalLayoutListener(PageLayoutListener(page))
                }
                page
            }
            App.getString2(R.string.个性化设置), "set-ui", "个性化" -> ReaderSettingsView(context)
            App.getString2(R.string.网页设置), "set-web", "网页设置" -> WebCoreSettingPage(context)
            App.getString2(R.string.数据备份), "set-backups", "数据备份" -> BackupPage(context)
            // Built like the generic settings list: an empty grid with its click handler attached,
            // then BackgroundAction is handed to App.globalScope to work on the view.
            App.getString2(R.string.网站设置管理), "set-website-all" -> {
                val page = FvSettingsView(context, null)
                val view = ListView(context, null)
                view.setupGrid(R.layout.o_tt_auto_card)
                view.nAdapter?.setOnItemClickListener(androidx.camera.camera2.adapter.e(page, view, 3))
                page.setName(App.getString2(R.string.设置))
                page.setView(view)
                App.globalScope(BackgroundAction(view, 7))
                page
            }
            "脚本", "script", "webscript", "网页脚本",
            App.getString2(R.string.网页脚本), App.getString2(R.string.脚本) -> ComposeDialogHost(context)
            "webscript-create", "脚本编辑", "webscript-edit" -> ScriptEditPage(context)
            App.getString2(R.string.编辑规则文件), "set-ad-file" -> AdFilterPage(context).apply { loadParams(parseParams(url)) }
            "警示白名单" -> {
                val page = SimplePageView(context, null)
                val view = ListView(context, null)
                view.setupGrid(R.layout.fv_set_ad_file_item)
                view.nAdapter?.setOnItemClickListener(Dispatcher(view, 13))
                page.setName("警示白名单")
                page.setView(view)
                App.globalScope(SwitchCallable(view, 21))
                page
            }
            App.getString2(R.string.隐私设置), "set-privacy", "隐私设置" -> {
                val page = UaSettingsPage(context, null)
                val view = EdListView(page.context)
                // The checked callback and the click handler are attached before any items are
                // added, so every item added below goes through them.
                view.nAdapter?.checkedCallback = { b, i -> SettingsItemChangeListener(view, 0).invoke(b, i) }
                view.nAdapter?.setOnItemClickListener(MenuClickHandler(view, page, 4))
                // Switch values are stored as Boolean.toString(), which gives "true" or "false".
                // The item order here fixes the positions the adapter reports.
                view.add(EdListItem(14, App.getString2(R.string.无痕模式), AppSettings.noRecordMode.toString()))
                view.add(EdListItem(14, App.getString2(R.string.启用) + "JavaScript", AppSettings.javascriptEnabled.toString()))
                view.add(EdListItem(14, App.getString2(R.string.支持第三方Cookie), AppSettings.thirdPartyCookieEnabled.toString()))
                view.add(EdListItem(14, App.getString2(R.string.强制SSL安全检测), AppSettings.sslSafeCheck.toString()))
                view.add(EdListItem(14, App.getString2(R.string.崩溃自动上报), AppSettings.crashAutoReport.toString()))
                view.add(EdListItem(8, App.getString2(R.string.手机信息伪装)))
                var packageName = SetupPrefs.getSetupString("伪装包名", "")
                // Below Android Q (API 29), the real package name is always shown, whatever is
                // stored. From Q on, an empty preference shows the "random" label, "default" shows
                // the app_name string, and any other value is shown as stored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    packageName = App.getContext().packageName
                } else if (packageName == "") {
                    packageName = App.getString2(R.string.随机)
                } else if (packageName == "default") {
                    packageName = App.getString2(org.litepal.R.string.app_name)
                }
                view.add(EdListItem(6, App.getString2(R.string.包名), packageName))
                view.add(EdListItem(5, App.getString2(R.string.浏览器标识)))
                page.setView(view)
                page.setName(App.getString2(R.string.隐私设置))
                page
            }
            App.getString2(R.string.私密空间), "private-space", "私密空间" -> PrivateSpacePage(context)
            App.getString2(R.string.扩展设置), "set-extend", "扩展设置" -> {
                val page = ExtendSettingsView(context, null)
                val view = EdListView(context)
                // Each toggle is forwarded to SwitchToggleListener with the list and the page,
                // together with the adapter's two callback arguments.
                view.nAdapter?.checkedCallback = { b, i -> SwitchToggleListener(view, page).invoke(b, i) }
                page.setName(App.getString2(R.string.扩展设置))
                page.setView(view)
                // Creates the filler and invokes it inside the scoped task, not during page
                // construction.
                App.globalScope { ExtendSettingsFiller(view, page)() }
                page
            }
            App.getString2(R.string.批量操作), "set-extend-batch", "批量操作" -> BatchManagerView(context)
            App.getString2(R.string.下载设置), "set-download", "下载设置" -> DownloadSettingView(context)
            App.getString2(R.string.扩展), "extend-list" -> FvExtend(context)
            App.getString2(R.string.简调试), "e3debug", "e3" -> DebugCodePage(context)
            App.getString2(R.string.E3函数大全), "e3help" -> HelpPanel(context)
            "test" -> {
                SimplePageView(context, null).apply {
                    setName("test")
                    val data = ArrayList<DownloadInfo>()
                    for (i in 0 until 23) {
                        DownloadInfo().let {
                            it.fileName = CommonUtils.randomColor()
                            it.status = CommonUtils.randomInt(-2, 4)
                            CommonUtils.randomColor()
                            data.add(it)
                        }
                    }
                    setView(ComposeView(context).apply {
                        setContent(ComposeLambdas.lazyListLambda as @Composable () -> Unit)
                    })
                }
            }
            App.getString2(R.string.扩展市场), "extend-shop", "扩展市场" -> ExtendShopView(context)
            // The fields below are looked up only after fv_e2debug has been inflated into this
            // view. radioE2 starts selected.
            App.getString2(R.string.E2调试), "e2" -> NetRuleView(context, null).apply {
                nStr = ""
                netItem = NetItem()
                View.inflate(context, R.layout.fv_e2debug, this)
                ttText = findViewById(R.id.ttText)
                radioE2 = findViewById(R.id.radioE2)
                radioRegex = findViewById(R.id.radioRegex)
                btnNet = findViewById(R.id.btnNet)
                btnStart = findViewById(R.id.btnStart)
                btnText = findViewById(R.id.btnText)
                listResults = findViewById(R.id.listResults)
                ttRule = findViewById(R.id.ttRule)
                radioE2.isSelected = true
                btnNet.setOnClickListener(ActionClickListener(this, 2))
                btnStart.setOnClickListener(DispatchClickListener(this, 9))
                btnText.setOnClickListener(PairClickListener(context, this, 4))
                findViewById<View>(R.id.btnRule).setOnClickListener(SimpleClickListener(this, 3))
                listResults.setupGrid(R.layout.o_tt_auto_card)
                listResults.nAdapter?.autoHeight = false
                listResults.nAdapter?.setOnItemClickListener(MenuClickHandler(this, context, 1))
                // Only the first parameter's value is used. It is resolved through
                // UrlRouter.resolveTempText and then passed to setCode.
                parseParams(url).let {
                    if (it.size > 0) {
                        setCode(UrlRouter.resolveTempText(it[0].v))
                    }
                }
            }
            "下载管理", "download", App.getString2(R.string.下载管理), "下载" -> DownloadPage(context, null).apply {
                // The lock is the read side of a lock created here, so this page is its only
                // holder.
                lock = ReentrantReadWriteLock().readLock()
                mRoot = View.inflate(context, R.layout.fv_download, null)
                divThird = mRoot.findViewById(R.id.thirdDiv)
                // Downloader type 0 hides the third-party panel. Type 1 names IDM and type 2 names
                // ADM. Any other value shows the panel with an empty name.
                if (AppSettings.downloaderType == 0) {
                    divThird.visibility = View.GONE
                } else {
                    divThird.visibility = View.VISIBLE
                    val name = when (AppSettings.downloaderType) {
                        1 -> {
                            // When the auto-jump preference is on, which is its default, opening
                            // this page launches the external downloader every time the page is
                            // built.
                            if (SetupPrefs.getSetupBoolean("为第三方下载器时自动跳转", true)) {
                                WebUtils.openIDMDonloader()
                            }
                            "IDM"
                        }
                        2 -> {
                            if (SetupPrefs.getSetupBoolean("为第三方下载器时自动跳转", true)) {
                                WebUtils.openADMDonloader()
                            }
                            "ADM"
                        }
                        else -> ""
                    }
                    divThird.findViewById<TextView>(R.id.thirdpartyName).text = "你已设定 $name 为默认下载器"
                    val checkBox = divThird.findViewById<CompoundButton>(R.id.thirdCheckbox)
                    // Uses the same key and default as the checks above, so the checkbox shows the
                    // setting that decided the jump.
                    checkBox.isChecked = SetupPrefs.getSetupBoolean("为第三方下载器时自动跳转", true)
                    checkBox.setOnCheckedChangeListener(AutoJumpCheckListener())
                    divThird.findViewById<TextView>(R.id.thirdBtnToApp).apply {
                        text = "打开应用"
                        setOnClickListener(FvClickHandler(0))
                    }
                    divThird.findViewById<View>(R.id.thirdBtnSetup).setOnClickListener(DispatchClickListener(this, 8))
                }
                showBtnFrame()
                (btn1 as ImageView).apply {
                    setImageResource(R.mipmap.jia)
                    visibility = View.VISIBLE
                    setOnClickListener(MkClickListener(1))
                }
                ttComplete = mRoot.findViewById(R.id.ttDownloadComplete)
                listDownloadIng = mRoot.findViewById(R.id.listDownloading)
                listDownloadComplete = mRoot.findViewById(R.id.listDownloadComplete)
                // The downloading list gets a DownloadItemAdapter built over the list's own
                // backing list. The !! on that list throws if it is null.
                listDownloadIng.bindAdapter(
                    DownloadPage.DownloadItemAdapter(R.layout.fv_download_item, listDownloadIng.list!!)
                )
                listDownloadComplete.setupGrid(R.layout.fv_download_item)
                listDownloadComplete.nAdapter?.selectMode = true
                // The empty view is inflated against the list to get layout params, but it is not
                // attached, because the adapter places it.
                listDownloadIng.nAdapter?.setEmptyView(
                    LayoutInflater.from(listDownloadIng.context)
                        .inflate(R.layout.recycler_notask, listDownloadIng, false)
                )
                listDownloadIng.nAdapter?.setOnItemClickListener(CallbackDispatcher(this, 13))
                listDownloadIng.nAdapter?.setOnItemChildClickListener(BookmarkAdapterListener(this, 1))
                listDownloadComplete.nAdapter?.setOnItemClickListener(DispatchListener(this, 12))
                listDownloadComplete.nAdapter?.setOnItemLongClickListener(TaggedCallbackAdapter(this, 11))
                // mRoot was inflated with a null parent, so it is attached to the page only here,
                // after all its children are wired.
                setView(mRoot)
                setName(App.getString2(R.string.下载管理))
            }
            App.getString2(R.string.网站设置), "网站选项", "website" -> SiteSettingsPage(context).apply { loadParams(parseParams(url)) }
            App.getString2(R.string.页面信息), "页面信息", "pageinfo" -> PageInfoView(context).apply { loadParams(parseParams(url)) }
            else -> null
        }
    }

    /**
     * Internal addresses that show a popup of their own rather than a page: "dia:ua" (menu 44) is
     * the UA list, whose choice goes to the shown web page. False for any other address.
     */
    @JvmStatic
    fun openDialog(url: String): Boolean = when (stripPrefix(url)) {
        "ua" -> {
            // The safe cast skips the UA change when the current page is not a WebPage.
            Widget.showUaDialog(0f, 0f) { ua -> App.withWebPage { (currentPage as? WebPage)?.setUa(ua as String) } }
            true
        }
        else -> false
    }

    @JvmStatic
    fun openPage(callback: (Fragment) -> Unit) {
        val targetUrl = AppSettings.homeUrl
        if (targetUrl.startsWith("m:home")) {
            val localPage: Fragment = HomePage()
            // The arguments are set before requireArguments, so that call cannot throw here.
            // HomePage always receives an empty url argument.
            localPage.arguments = Bundle()
            localPage.requireArguments().putString("url", "")
            callback(localPage)
        } else if (targetUrl.startsWith("m:video"))
            UrlRouter.openUrl(targetUrl, "", false) { callback(it as Fragment) }
        else if (targetUrl.startsWith("m:")) {
            // Any other "m:" address, such as "m:history", opens LocalPage with the full address
            // as its url argument, prefix included.
            val localPage: Fragment = LocalPage()
            localPage.arguments = Bundle().apply { putString("url", targetUrl) }
            callback(localPage)
        } else {
            // A home URL without the "m:" prefix goes through the router, and ActionCallback
            // passes the result on to the caller.
            UrlRouter.dispatchUrl(targetUrl, "", false, false, ActionCallback({ callback(it as Fragment) }, targetUrl, 0))
        }
    }

    /** Reads the query parameters after '?', or else the single value after '/'. */
    @JvmStatic
    fun parseParams(url: String): ArrayList<OItem> {
        val params = ArrayList<OItem>()
        // This runs on the full address. If substringAfter yields null, the path form in the run
        // block is used instead. Trace: "code?tmp=a%20b" gives one item with key "tmp" and value
        // "a b".
        StringUtils.substringAfter(url, "?")?.split("&")?.forEach {
            // When substringBefore or substringAfter yields null, the key becomes "" and the value
            // is the whole pair. This is how a pair without a value can still be kept.
            val key = StringUtils.substringBefore(it, "=") ?: ""
            var value = StringUtils.substringAfter(it, "=") ?: it
            if (!StringUtils.isEmpty(value)) {
                try {
                    // A malformed percent sequence throws IllegalArgumentException. The stack
                    // trace is printed and the raw value is kept, so parsing goes on to the next
                    // pair.
                    value = URLDecoder.decode(value, "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            params.add(OItem(key, value))
        } ?: run {
            // The path form gives at most one item, always with an empty key. An address with
            // neither '?' nor '/' gives an empty list.
            if (url.contains("/")) {
                var value = StringUtils.substringAfter(url, "/") ?: ""
                if (!StringUtils.isEmpty(value)) {
                    try {
                        value = URLDecoder.decode(value, "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }

                // The empty key is what makes the source-code branch hand this value to
                // MultiLambda.
                params.add(OItem("", value))
            }
        }
        return params
    }

    /** Strips the "dia:", ":" and "m:" prefixes and any query or path to get the page key. */
    @JvmStatic
    fun stripPrefix(url: String): String = when {
        url.startsWith("dia:") -> stripPrefix(url.substring(4))
        url.startsWith(":") -> stripPrefix(url.substring(1))
        url.startsWith("m:") -> stripPrefix(url.substring(2))
        // '?' is tested before '/', so "code?u=a/b" becomes "code", not "code?u=a". When
        // substringBefore yields null, the address is kept unchanged.
        url.contains("?") -> StringUtils.substringBefore(url, "?") ?: url
        url.contains("/") -> StringUtils.substringBefore(url, "/") ?: url
        else -> url
    }
}

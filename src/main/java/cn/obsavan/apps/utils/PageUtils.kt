/*
 * Maps internal page addresses to the views that show them, and picks the home page type from the
 * configured home url. createFrame reduces an address to a bare page name with stripPrefix,
 * chooses a page class by that name, and passes the address's query or path part, split by
 * parseParams, to pages that take arguments. Several pages are wired up inside createFrame itself:
 * layouts inflated, views looked up, listeners attached. Some pages ask the current web page for
 * content, and that content arrives later through a callback, after the frame has been returned.
 * loadHomePage hands its result to a callback, which may run later when UrlRouter builds the page.
 */
package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.apps.item.OItem
import app.action2.UrlRouter
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MkClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.mtools.net.download.DownloadTask
import cn.obsavan.page.HomePage
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.fv.AdRuleFileSetPage
import cn.obsavan.page.extend.DownloadSettingView
import cn.obsavan.page.fv.E2DebugPage
import cn.obsavan.page.fv.E3DebugPage
import cn.obsavan.page.fv.ExtendSettingsPage
import cn.obsavan.page.fv.FvAbout
import cn.obsavan.page.extend.BackupPage
import cn.obsavan.page.extend.FavoritePage
import cn.obsavan.page.extend.DownloadPage
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.BatchManagerView
import cn.obsavan.page.extend.ExtendShopView
import cn.obsavan.page.extend.ImageManageView
import cn.obsavan.page.extend.OfflinePage
import cn.obsavan.page.extend.WebResListView
import cn.obsavan.page.extend.ScriptEditPage
import cn.obsavan.page.fv.FvSetupHost
import cn.obsavan.page.extend.ComposeLambdas
import cn.obsavan.page.extend.SimplePageView
import cn.obsavan.page.fv.FvWebCode
import cn.obsavan.page.extend.PageInfoView
import cn.obsavan.page.fv.PrivacySetPage
import cn.obsavan.page.fv.ScriptListPage
import cn.obsavan.page.extend.SearchSettingsPage
import cn.obsavan.page.fv.UiSetPage
import cn.obsavan.page.extend.WebCoreSettingPage
import cn.obsavan.page.fv.WebsiteSettingsPage
import cn.obsavan.page.extend.SiteSettingsPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.page.nv.UiSetupPage
import cn.obsavan.page.nv.GeneralSetPage
import cn.obsavan.page.nv.SettingsPage
import cn.obsavan.page.nv.PrivacyPage
import cn.obsavan.page.web.WebUtils
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.StringUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import app.files.CommonUtils
import com.blankj.utilcode.util.Utils

/**
 * Holds no state of its own; every member is a function, and each call reads the app config or the
 * current web page at the moment it runs.
 */
object PageUtils {
    /**
     * The layout's root view is cast to TextView, so f_error must have a TextView as its root. A
     * null text leaves whatever text the layout already sets.
     */
    fun createErrorView(context: Context, text: String?): TextView {
        val view = View.inflate(context, R.layout.f_error, null) as TextView
        text?.let { view.text = it }
        return view
    }

    /**
     * Returns null only when the name matches no branch below. Names are compared exactly against
     * a resource string and a set of literal aliases, so changing a resource string does not break
     * the literal aliases. Branches are tested in order and the first match wins.
     */
    @SuppressLint("NewApi")
    fun createFrame(context: Context, url: String): LocalVueFrame? {
        // For example, "dia:m:images?lp=1" becomes "images", while the whole url is still passed
        // to parseParams where a page needs arguments.
        val name = stripPrefix(url)
        var frame: LocalVueFrame? = null
        if (name == App.getString(R.string.设置) || name == "setup" || name == "设置") {
            com.blankj.utilcode.util.AppUtils.getAppPackageName()
            // Both hosts answer the same settings names, and the app's own package name decides
            // which one is built.
            frame =
                if (com.blankj.utilcode.util.AppUtils.getAppPackageName().contains("mbrowser")) SettingsPage(context) else FvSetupHost(
                    context
                )
        } else if (name == "显示与偏好") {
            frame = UiSetupPage(context)
        } else if (name == "通用设置") {
            frame = GeneralSetPage(context)
        } else if (name == "安全与隐私") {
            frame = PrivacyPage(context)
        } else if (name == App.getString(R.string.搜索设置) || name == "set-search" || name == "搜索设置" || name == "搜索偏好设置") {
            frame = SearchSettingsPage(context)
        }else if (name == "扩展程序") {
            frame = FvExtend(context)
        } else if (name == "搜索引擎") {
            frame = FvExtend(context)
            // Same page as the extension branch above, except that defaultPage is set to 5 on the
            // new FvExtend before it is returned.
            frame.defaultPage = 5
        } else if (name == "广告过滤" || "set-ad" == name || "拦截设置" == name) {
            frame = AdFilterPage(context)
        } else if ("images" == name || App.getString(R.string.页面图片) == name || "页面图片管理" == name) {
            // A content request is made only when exactly one parameter was parsed; with zero or
            // several parameters the image view is returned without a request.
            val list = parseParams(url)
            val o = ImageManageView(context)
            frame = o
            if (list.size == 1) {
                val value = list[0].v
                // The callback runs when the current fragment delivers the content, possibly after
                // the frame is shown. If there is no current fragment, nothing is requested.
                App.withWebPage {
                    this.currentFragment?.requestPageContent(value, "images") { value ->
                        o.setTmpSign(value)
                    }
                }
            }
        } else if (App.getString(R.string.源码) == name || "code" == name || "源码" == name) {
            val list = parseParams(url)
            val o = FvWebCode(context)
            frame = o
            // The first parsed entry decides the source: an empty or "lp" key field asks the
            // current page for its content, "tmp" hands the entry's value to setTmp directly, and
            // any other key, or no entries at all, leaves the view empty.
            if (list.isNotEmpty() && (list[0].a == "" || list[0].a == "lp")) {
                App.withWebPage {
                    this.currentFragment?.requestPageContent(
                        list[0].v, "code"
                    ) { value ->
                        o.setTmp(value)
                    }
                }
            } else if (list.isNotEmpty() && list[0].a == "tmp") {
                o.setTmp(list[0].v)
            }
        } else if (App.getString(R.string.加载日记) == name || "logcat" == name || "加载日记" == name) {
            val o = WebResListView(context, null)
            frame = o
            // All parsed parameters are handed over unchanged, so the view interprets them itself.
            o.loadParams(parseParams(url))
        } else if ("local-page" == name || "离线页面" == name || "离线网页" == name) {
            frame = OfflinePage(context)
        } else if ("about" == name || App.getString(R.string.关于软件) == name || "关于软件" == name) {
            val fvAbout = FvAbout(context)
            frame = fvAbout
            // The layout is inflated into fvAbout itself, so every findViewById below searches
            // that inflated tree and must come after this line.
            View.inflate(context, R.layout.fv_about, fvAbout)
            fvAbout.findViewById<View>(R.id.ttBeian).setOnClickListener {
                fvAbout.onBeianClick()
            }
            val listView = fvAbout.findViewById<ListView>(R.id.list)
            listView.setupGrid(R.layout.o_t)
            // onItemClick receives the row position, so the order of the labels below decides
            // which entry each position refers to.
            listView.nAdapter?.setOnItemClickListener { _, _, position ->
                fvAbout.onItemClick(listView, context, position)
            }
            val items = arrayOf(
                App.getString(R.string.功能简介),
                App.getString(R.string.检测新版),
                App.getString(R.string.反馈问题),
                "联系方式",
                "加入QQ群组",
                "隐私政策",
                "服务协议"
            )
            for (item in items) {
                listView.addItem(ListItem(item))
            }
            // A blank item is appended after the labelled rows.
            listView.addItem(ListItem())
            // verName stays "" when the package name is blank or the package lookup throws
            // NameNotFoundException.
            var verName: String? = ""
            val packageName = Utils.getApp().packageName
            if (!com.blankj.utilcode.util.StringUtils.isSpace(packageName)) {
                try {
                    val packageInfo = Utils.getApp()
                        .packageManager
                        .getPackageInfo(packageName, 0)
                    verName = if (packageInfo == null) "" else packageInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            fvAbout.findViewById<TextView>(R.id.ttVersion).text = verName

            // The about text is shown as plain text, so "<br>" markers are turned into newlines.
            fvAbout.findViewById<TextView>(R.id.ttAbout).text =
                com.blankj.utilcode.util.StringUtils.getString(R.string.app_about_info).replace("<br>", "\n")
        } else if (App.getString(R.string.书签) == name || "bookmark" == name || "书签" == name || App.getString(R.string.书签历史) == name || "userdata" == name) {
            val o = FavoritePage(context)
            frame = o
            o.loadParams(parseParams(url))
        } else if (App.getString(R.string.历史) == name || "history" == name || "历史" == name) {
            // Bookmarks and history share FavoritePage; history is the same page switched to its
            // second tab (index 1).
            val o = FavoritePage(context)
            frame = o
            o.loadParams(parseParams(url))
            // Two children mean the tabs already exist and the switch can happen now. Otherwise it
            // waits for the next layout pass.
            if (o.mViewPager.childCount == 2) {
                o.setCurPage(1)
            } else {
                // pages are not laid out yet, switch to the history page once they are
                o.mViewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself before switching, so it fires only once and
                        // later layout passes don't force the tab back to history.
                        o.mViewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        o.setCurPage(1)
                    }
                })
            }
        } else if (App.getString(R.string.个性化设置) == name || "set-ui" == name || "个性化" == name) {
            frame = UiSetPage(context)
        } else if (App.getString(R.string.网页设置) == name || "set-web" == name || "网页设置" == name) {
            frame = WebCoreSettingPage(context)
        } else if (App.getString(R.string.数据备份) == name || "set-backups" == name || "数据备份" == name) {
            frame = BackupPage(context)
        } else if (App.getString(R.string.网站设置管理) == name || "set-website-all" == name) {
            frame = WebsiteSettingsPage(context)
        } else if ("script" == name || "webscript" == name || "脚本" == name || "网页脚本" == name) {
            frame = ScriptListPage(context)
        } else if ("webscript-create" == name || "脚本编辑" == name || "webscript-edit" == name) {
            frame = ScriptEditPage(context)
        } else if (App.getString(R.string.编辑规则文件) == name || "set-ad-file" == name) {
            val o = AdRuleFileSetPage(context)
            frame = o
            o.initParams(parseParams(url))
        } else if (App.getString(R.string.隐私设置) == name || "set-privacy" == name || "隐私设置" == name) {
            frame = PrivacySetPage(context)
        } else if (App.getString(R.string.扩展设置) == name || "set-extend" == name || "扩展设置" == name) {
            frame = ExtendSettingsPage(context)
        } else if (App.getString(R.string.批量操作) == name || "set-extend-batch" == name || "批量操作" == name) {
            frame = BatchManagerView(context)
        } else if (App.getString(R.string.下载设置) == name || "set-download" == name || "下载设置" == name) {
            frame = DownloadSettingView(context)
        } else if (App.getString(R.string.扩展) == name || "extend-list" == name) {
            frame = FvExtend(context)
        } else if (App.getString(R.string.简调试) == name || "e3debug" == name || "e3" == name) {
            frame = E3DebugPage(context)
        } else if (App.getString(R.string.E3函数大全) == name || "e3help" == name) {
            frame = HelpPanel(context)
        } else if ("test" == name) {
            val o = SimplePageView(context, null)
            frame = o
            o.setName("test")
            val list: MutableList<DownloadTask> = ArrayList()
            for (i in 0..22) {
                val bean = DownloadTask()
                bean.url = CommonUtils.randomColor()
                bean.state = CommonUtils.randomInt(-2, 4)
                bean.name = CommonUtils.randomColor()
                list.add(bean)
            }
            val view = ComposeView(context)
            // The shared lambda is cast to a composable function type so that
            // ComposeView.setContent accepts it.
            view.setContent(ComposeLambdas.lazyListLambda as @Composable () -> Unit)
            o.setView(view)
        } else if (App.getString(R.string.扩展市场) == name || "extend-shop" == name || "扩展市场" == name) {
            frame = ExtendShopView(context)
        } else if (App.getString(R.string.E2调试) == name || "e2" == name) {
            // The debug page gets its views assigned one by one after inflating fv_e2debug into
            // itself. Each field must be set before the listeners below use it.
            val o = E2DebugPage(context, null)
            frame = o
            o.selfOpProgram = ""
            o.netItem = NetItem()
            View.inflate(context, R.layout.fv_e2debug, frame)
            o.ttText = frame.findViewById(R.id.ttText)
            o.radioE2 = frame.findViewById(R.id.radioE2)
            o.radioRegex = frame.findViewById(R.id.radioRegex)
            o.btnNet = frame.findViewById(R.id.btnNet)
            o.btnStart = frame.findViewById(R.id.btnStart)
            o.btnText = frame.findViewById(R.id.btnText)
            o.listResults = frame.findViewById(R.id.listResults)
            o.ttRule = frame.findViewById(R.id.ttRule)
            // The E2 radio starts selected, so a fresh debug page begins in that mode.
            o.radioE2.isSelected = true
            o.btnNet.setOnClickListener { o.onNetClick() }
            o.btnStart.setOnClickListener { o.start() }
            o.btnText.setOnClickListener { o.onTextClick(context) }
            frame.findViewById<View>(R.id.btnRule).setOnClickListener { o.onRuleClick() }
            o.listResults.initItemLayout(R.layout.o_tt_auto_card)
            // Result rows are not selectable, but a click still goes to onResultClick with the row
            // position.
            o.listResults.nAdapter?.selectable = false
            o.listResults.nAdapter?.setOnItemClickListener { _, _, position ->
                o.onResultClick(context, position)
            }
            val list = parseParams(url)
            // When a parameter is present, it is treated as the program to debug and is resolved
            // through UrlRouter.resolveTempText.
            if (list.size > 0) {
                // Only the first parameter is used as the program text, and only after
                // UrlRouter.resolveTempText processes it. Any further parameters are ignored.
                o.code = UrlRouter.resolveTempText(list[0].v)
            }
        } else if ("下载管理" == name || "download" == name || App.getString(R.string.下载管理) == name || "下载" == name) {
            val o = DownloadPage(context, null)
            frame = o
            o.lock = ReentrantReadWriteLock().readLock()
            o.mRoot = View.inflate(context, R.layout.fv_download, null)
            o.divThird = o.mRoot.findViewById(R.id.thirdDiv)
            // A type of 0 hides the third-party panel. A type of 1 or 2 picks a downloader; any
            // other nonzero type still shows the panel, with an empty manager name.
            if (AppConfigUtils.thirdDownloaderType == 0) {
                o.divThird.visibility = View.GONE
            } else {
                o.divThird.visibility = View.VISIBLE
                val type = AppConfigUtils.thirdDownloaderType
                var manager = ""
                if (type == 1) {
                    // When the auto-jump preference is on (it defaults to true), simply opening
                    // this page launches the chosen downloader.
                    if (ConfStore.getBoolean("为第三方下载器时自动跳转", true)) { WebUtils.openIDMDonloader() }
                    manager = "IDM"
                } else if (type == 2) {
                    if (ConfStore.getBoolean("为第三方下载器时自动跳转", true)) { WebUtils.openADMDonloader() }
                    manager = "ADM"
                }
                o.divThird.findViewById<TextView>(R.id.thirdpartyName).text ="你已设定 $manager 为默认下载器"

                val checkBox = o.divThird.findViewById<CheckBox>(R.id.thirdCheckbox)
                checkBox.isChecked = ConfStore.getBoolean("为第三方下载器时自动跳转", true)
                // The checkbox writes the same key that is read above, so unchecking it stops the
                // automatic launch the next time the page is built.
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    ConfStore.putBoolean("为第三方下载器时自动跳转", isChecked)
                }
                val btnToApp = o.divThird.findViewById<TextView>(R.id.thirdBtnToApp)
                btnToApp.text = "打开应用"
                btnToApp.setOnClickListener {
                    // The type is read again at click time. A type of 2 opens one downloader, and
                    // every other value opens the other.
                    if (AppConfigUtils.thirdDownloaderType == 2) WebUtils.openADMDonloader() else WebUtils.openIDMDonloader()
                }
                o.divThird.findViewById<TextView>(R.id.thirdBtnSetup).setOnClickListener {
                    o.openThirdSetup()
                }
            }
            // btn1 is read right after initViews, so that call has to happen before the button
            // setup below.
            o.initViews()
            val img = o.btn1 as ImageView
            img.setImageResource(R.mipmap.jia)
            img.visibility = View.VISIBLE
            img.setOnClickListener(MkClickListener(1))

            o.ttComplete = o.mRoot.findViewById(R.id.ttDownloadComplete)
            o.listDownloadIng = o.mRoot.findViewById(R.id.listDownloading)
            o.listDownloadComplete = o.mRoot.findViewById(R.id.listDownloadComplete)
            // The downloading list uses the page's own adapter class, built over the list's own
            // backing data. The completed list uses a plain layout adapter instead.
            o.listDownloadIng.setupGrid(
                DownloadPage.DownloadItemAdapter(R.layout.fv_download_item, o.listDownloadIng.list)
            )
            o.listDownloadComplete.setupGrid(R.layout.fv_download_item)
            // Completed downloads are shown in reverse order.
            o.listDownloadComplete.nAdapter?.reverseOrder = true

            // The empty view is inflated against the list without attaching it, so it takes the
            // list's layout parameters without being added twice.
            o.listDownloadIng.nAdapter?.setEmptyView(LayoutInflater.from(o.listDownloadIng.context).inflate(R.layout.recycler_notask, o.listDownloadIng, false))
            o.listDownloadIng.nAdapter?.setOnItemClickListener { _, _, position ->
                o.onDownloadingItemClick(position)
            }
            o.listDownloadIng.nAdapter?.setOnItemChildClickListener { _, view, position ->
                o.onDownloadingItemChildClick(view, position)
            }
            o.listDownloadComplete.nAdapter?.setOnItemClickListener { _, _, position ->
                o.onCompleteItemClick(position)
            }
            o.listDownloadComplete.nAdapter?.setOnItemLongClickListener { _, _, position ->
                o.onCompleteItemLongClick(position)
            }
            // The page shows mRoot, the inflated fv_download tree, rather than a layout inflated
            // into the page itself.
            o.view = o.mRoot
            o.name = App.getString(R.string.下载管理)
        } else if (App.getString(R.string.网站设置) == name || "网站选项" == name || "website" == name) {
            val o = SiteSettingsPage(context)
            frame = o
            o.loadParams(parseParams(url))
        } else if (App.getString(R.string.页面信息) != name && "页面信息" != name && "pageinfo" != name) {
            return null
        } else {
            val o = PageInfoView(context)
            frame = o
            o.loadParams(parseParams(url))
        }
        return frame
    }

    /**
     * The page is delivered through the callback, not returned. The three "m:" branches call it
     * right away; the others call it whenever UrlRouter.dispatchUrl delivers its result.
     */
    fun loadHomePage(callback: (Page) -> Unit) {
        val url = AppConfigUtils.homeUrl
        // "m:home" and "m:video" must be tested before the general "m:" prefix, or they would be
        // opened as a LocalPage.
        if (url.startsWith("m:home")) {
            val frag = HomePage()
            frag.arguments = Bundle()
            // The home page always gets an empty "url" argument, whatever follows "m:home".
            frag.requireArguments().putString("url", "")
            callback.invoke(frag)
        } else if (url.startsWith("m:video")) {
            // The dispatched result is cast to Page without a null check, unlike the general web
            // branch below.
            UrlRouter.dispatchUrl(url, "", false, false) { callback(it as Page) }
        } else if (url.startsWith("m:")) {
            val frag = LocalPage()
            val bundle = Bundle()
            bundle.putString("url", url)
            frag.arguments = bundle
            callback.invoke(frag)
        } else {
            // If UrlRouter.dispatchUrl gives no page, the url falls back to a plain web page.
            UrlRouter.dispatchUrl(url, "", false, false) { frag ->
                (frag as Page?)?.let {
                    callback.invoke(it)
                } ?: callback.invoke(
                    WebPage.create(
                        url,
                        "",
                        0,
                        ""
                    )
                )
            }
        }
    }

    /**
     * Works in two modes. Text after a "?" is split on "&" into key/value items. Without a "?" but
     * with a "/", the text after the slash becomes one item with an empty key. A url with neither
     * gives an empty list. For example, "code?lp=a%20b&x=1" gives ("lp","a b") and ("x","1").
     */
    fun parseParams(url: String): ArrayList<OItem> {
        val list = ArrayList<OItem>()
        val str = StringUtils.substringAfter(url, "?")
        if (str != null) {
            // An empty query, as in "images?", still yields one piece, so the list gets one item
            // rather than none.
            val strlist = str.split("&")
            for (s in strlist) {
                var key = StringUtils.substringBefore(s, "=")
                // A missing key falls back to the empty string, which is what the code branch in
                // createFrame treats like "lp".
                if (key == null) key = ""
                var value = StringUtils.substringAfter(s, "=")
                // When no value is found after "=", the whole piece is kept as the value.
                if (value == null) value = s
                if (!StringUtils.isEmpty(value)) {
                    value = try {
                        // URLDecoder also turns "+" into a space. An exception other than
                        // UnsupportedEncodingException, such as the IllegalArgumentException
                        // thrown for a malformed "%" escape, is not caught here and reaches the
                        // caller.
                        URLDecoder.decode(value, "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        value
                    }
                }
                list.add(OItem(key, value))
            }
        } else if (url.contains("/")) {
            // For example, "images/abc%2Fd" gives the single item ("", "abc/d"); decoding happens
            // after the split, so escaped slashes survive as part of the value.
            var value = StringUtils.substringAfter(url, "/")
            if (value == null) value = ""
            if (!StringUtils.isEmpty(value)) {
                value = try {
                    URLDecoder.decode(value, "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    value
                }
            }
            // The path form always adds exactly one item, even when nothing follows the slash.
            list.add(OItem("", value))
        }
        return list
    }

    // drops the "dia:", ":" and "m:" prefixes and everything from the first "?" or "/"
    fun stripPrefix(url: String): String {
        // Prefixes are stripped again and again, so "dia::m:code?lp=1" becomes "code". The "?"
        // test comes before the "/" test, so "a/b?c" gives "a/b", not "a".
        var uri = url
        if (uri.startsWith("dia:")) {
            uri = stripPrefix(uri.substring(4))
        } else if (uri.startsWith(":")) {
            uri = stripPrefix(uri.substring(1))
        } else if (uri.startsWith("m:")) {
            uri = stripPrefix(uri.substring(2))
        } else if (uri.contains("?")) {
            return StringUtils.substringBefore(uri, "?") ?: uri
        } else if (uri.contains("/")) {
            val str = StringUtils.substringBefore(uri, "/")
            // If the split finds nothing, the url is returned unchanged.
            if (str != null) return str
        }
        return uri
    }
}

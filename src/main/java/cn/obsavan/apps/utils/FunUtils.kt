/*
 * Builds the browser's menu entries and runs the action for a chosen entry id. menuItems is filled
 * once, in a fixed order, and pairs numeric ids with labels and icons. getImgId looks up an icon
 * by that id, and open takes the same id and acts on the current page and its host through
 * App.withWebPage. The actions open a path through UrlRouter.openLink, flip a setting in
 * AppConfigUtils, or call into the current page or tab manager. findBookmark queries stored
 * bookmarks for a web page.
 */
package cn.obsavan.apps.utils

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.a_2
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import app.action2.UrlRouter
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.mbrowser.R
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.web.WebUtils
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.StringUtils
import org.litepal.LitePal
import app.files.CommonUtils

object FunUtils {

    /**
     * The value is built when the object is first used. Entries keep the order in which they are
     * added here. The first number passed to ListItem.create and createWithName is the id that
     * getImgId compares and that open switches on; for example, 2 here matches branch 2 in open.
     */
    val menuItems: ArrayList<ListItem> = run {
        val m = ArrayList<ListItem>()
        m.add(ListItem.create(1, R.string.窗口管理, R.mipmap.chuangkou))
        m.add(ListItem.create(2, R.string.后退, R.mipmap.houtui))
        m.add(ListItem.create(10, R.string.前进, R.mipmap.qianjin))
        m.add(ListItem.create(3, R.string.首页, R.mipmap.zhuye))
        m.add(ListItem.create(4, R.string.菜单, R.mipmap.caidan))
        m.add(ListItem.create(7, R.string.刷新, R.mipmap.shuaxin))
        m.add(ListItem.create(8, R.string.关闭, R.mipmap.x))

        m.add(ListItem.create(17, R.string.退出, R.mipmap.tuichu))
        m.add(ListItem.create(16, R.string.分享, R.mipmap.fenxiang))

        m.add(ListItem.create(11, R.string.书签, R.mipmap.shuqian))
        m.add(ListItem.create(47, R.string.书签历史, R.mipmap.shuqian))
        m.add(ListItem.create(12, R.string.历史, R.mipmap.lishi))
        m.add(ListItem.createWithName(50, R.mipmap.jiaoben, "网页脚本"))

        a_2.g(App.Companion, R.string.悬浮视频, 34, R.mipmap.xuanfushiping, m)
        a_2.g(App.Companion, R.string.过滤广告, 35, R.mipmap.lanjieguanggao, m)
        a_2.g(App.Companion, R.string.无痕, 36, R.mipmap.yinsimoshi, m)
        a_2.g(App.Companion, R.string.电脑版, 37, R.mipmap.diannaomoshi, m)
        a_2.g(App.Companion, R.string.添加书签, 23, R.mipmap.tianjiashuqian, m)
        a_2.g(App.Companion, R.string.下载, 14, R.mipmap.xiazai, m)
        a_2.g(App.Companion, R.string.审查元素, 38, R.mipmap.shenchayuanshu, m)
        a_2.g(App.Companion, R.string.扩展, 39, R.mipmap.qm, m)
        a_2.g(App.Companion, R.string.设置, 18, R.mipmap.shezhi, m)
        a_2.g(App.Companion, R.string.网站设置, 24, R.mipmap.wangzhanshezhi, m)

        a_2.g(App.Companion, R.string.无图模式, 40, R.mipmap.wutumoshi, m)
        a_2.g(App.Companion, R.string.夜间, 41, R.mipmap.yejianmoshi, m)
        a_2.g(App.Companion, R.string.阅读, 27, R.mipmap.yuedumoshi, m)
        a_2.g(App.Companion, R.string.全屏, 42, R.mipmap.quanping, m)

        a_2.g(App.Companion, R.string.加载日记, 25, R.mipmap.jiazairiji, m)
        a_2.g(App.Companion, R.string.页内查找, 28, R.mipmap.yeneichazhao, m)
        a_2.g(App.Companion, R.string.E2调试, 43, R.mipmap.e2, m)
        a_2.g(App.Companion, R.string.切换UA, 44, R.mipmap.uashezhi, m)

        m.add(ListItem.create(21, R.string.查看源码, R.mipmap.yuanma))
        m.add(ListItem.create(19, R.string.翻译, R.mipmap.fanyi))

        m.add(ListItem.create(45, R.string.投屏, R.mipmap.touping))

        a_2.g(App.Companion, R.string.简手册, 48, R.mipmap.e3help, m)
        a_2.g(App.Companion, R.string.简调试, 49, R.mipmap.e3debug, m)
        m
    }

    /**
     * Scans menuItems in order and returns the imgId of the first item whose id matches, so a
     * duplicated id resolves to the earliest entry. An unknown id returns 0 rather than throwing.
     * The return inside forEach leaves getImgId itself, because forEach is inline.
     */
    fun getImgId(id: Int): Int {
        menuItems.forEach {
            if (it.id == id)
                return it.imgId
        }
        return 0
    }

    /**
     * The receiver of App.withWebPage is bound to fp. page is read once up front, so later
     * branches act on the page that was current when open was called. An id with no branch falls
     * through the when and does nothing.
     */
    fun open(fnType: Int) = App.withWebPage{ val fp = this
        val page = fp.currentPage
        when (fnType) {
            1 -> fp.onHide()
            2 -> fp.onBack()
            3 -> fp.refreshIfChanged()
            4 -> fp.onScroll(0f, 0f)
            7 -> fp.tabManager?.onReload()
            8 -> fp.tabManager?.removeFragment(-1)
            10 -> fp.currentFragment?.goForward()
            // Every openLink call in this method passes the same empty string, four false flags
            // and 0; only the path string differs.
            11 -> UrlRouter.openLink(":bookmark", "", false, false, false, false, 0)
            12 -> UrlRouter.openLink(":history", "", false, false, false, false, 0)
            14 -> {
                // 0 opens the built-in download page, while 1 and 2 launch an external manager by
                // explicit package and class name. Any other value takes no action.
                val h = AppConfigUtils.getDownloaderType()
                if (h == 0){
                    UrlRouter.openLink(":download", "", false, false, false, false, 0)
                }else if (h == 1){
                    // startActivity throws when the named activity cannot be resolved. The catch
                    // then shows a toast with the NAME placeholder replaced by the manager's label
                    // and opens the download dialog route instead.
                    try {
                        val intent = Intent()
                        intent.setClassName("idm.internet.download.manager.plus", "idm.internet.download.manager.MainActivity")
                        fp.startActivity(intent)
                    }catch (e:Exception){
                        DiaUtils.showToast(App.getString(R.string.openDownloadManagerError).replace("NAME", "IDM"))
                        UrlRouter.openLink("dia:download", "", false, false, false, false, 0)
                    }
                }else if (h == 2){
                    try {
                        val intent = Intent()
                        intent.setClassName("com.dv.adm", "com.dv.get.Main")
                        fp.startActivity(intent)
                    }catch (e:Exception){
                        DiaUtils.showToast(App.getString(R.string.openDownloadManagerError).replace("NAME", "ADM"))
                        UrlRouter.openLink("dia:download", "", false, false, false, false, 0)
                    }
                }

            }
            16 -> {
                // A WebPage shares its own PAGE_URL; any other page shares a fixed promotional
                // text.
                if (page is WebPage)
                    CommonUtils.shareText(fp.ctx, page.PAGE_URL)
                else CommonUtils.shareText(fp.ctx, "呐，安利给你一款很好用的APP：M浏览器 http://www.app.example")
            }

            17 -> fp.close()
            18 -> UrlRouter.openLink(":setup", "", false, false, false, false, 0)
            19 -> {
                // Translation depends on the page type. A WebPage calls WebUtils.fanyi only when
                // mWeb is non-null, a ReaderPage calls its own fanyi, and any other page gets a
                // FanyiDialog shown with the tag fanyi.
                if (page is WebPage) {
                    page.mWeb?.run { WebUtils.fanyi(this) }
                } else if (page is ReaderPage) page.fanyi()
                else{
                    FanyiDialog().show(fp.ctx.supportFragmentManager, "fanyi")
                }
            }
            // Enters App.withWebPage again and reads currentPage afresh instead of using page. The
            // target page is identified by its PAGE_SIGN in the lp query parameter.
            21 -> App.withWebPage {
                if (this.currentPage is WebPage) {
                    UrlRouter.openLink("m:code?lp=" + this.currentPage?.PAGE_SIGN, "", false, false, false, false, 0)
                } else {
                    App.toast(App.getString(R.string.该页面不支持))
                }
            }

            23 -> fp.currentPage?.addBookmark()
            24 -> {
                if (page is WebPage) {
                    val isUrl = page
                    val url =  isUrl.PAGE_URL
                    // The URL is encoded with Uri.encode so that its own ? and & characters cannot
                    // split the outer query. PAGE_SIGN is appended without encoding.
                    UrlRouter.openLink("m:website?url=${android.net.Uri.encode(url)}&lp=${isUrl.PAGE_SIGN}", "", false, false, false, false, 0)
                }else App.toast(App.getString(R.string.该页面不支持))

            }
            25 -> App.withWebPage {
                UrlRouter.openLink("m:logcat?lp=" + this.currentPage?.PAGE_SIGN, "", false, false, false, false, 0)
            }
            27 -> {
                if (page is WebPage) {
                    // getHtml delivers the source through a callback, so the ReaderPage is built
                    // inside App.runOnUi. The source is stored with UrlRouter.cacheText, and only
                    // the value returned from that call travels in the arguments.
                    page.mWeb?.getHtml { code ->
                        App.runOnUi {
                            // 以阅读模式打开当前网页源码
                            val sign = page.PAGE_SIGN
                            val url = page.url
                            val readerCode = UrlRouter.cacheText(code)
                            val readerPage = ReaderPage()
                            // A new Bundle is assigned first so that the requireArguments calls
                            // below have arguments to return.
                            readerPage.arguments = Bundle()
                            readerPage.requireArguments().putString("page", sign)
                            readerPage.requireArguments().putString("url", url)
                            readerPage.requireArguments().putString("code", readerCode)
                            fp.openPage(readerPage, false, false)
                        }
                    }
                } else App.toast(App.getString(R.string.该页面不支持))
            }
            28 -> if (page is WebPage) WebUtils.showTextSeraech(page.ctx, page)
            32 -> {
                // loadHomePage hands back the page through a callback, which opens it. The toast
                // line below does not wait for that callback.
                PageUtils.loadHomePage {
                    fp.openPage(it, true, false)
                }
                App.toast(App.getString(R.string.新窗口))
            }
            33 -> fp.onQuickAction()
            34 -> {
                // 悬浮视频开关
                AppConfigUtils.setFloatVideoEnabled(!AppConfigUtils.getFloatVideoEnabled())
                // The setting is read back after the toggle, so the toast reports the new state.
                val status = if (AppConfigUtils.getFloatVideoEnabled()) App.getString(R.string.开启) else App.getString(R.string.关闭)
                App.toast("$status ${App.getString(R.string.悬浮视频)}")
            }
            35 -> {
                // 广告过滤开关
                val callback: (Boolean) -> Unit = { }
                
                // Disabling needs no check. Enabling depends on the plugin: if it is not
                // installed, an install prompt is shown through App.withActivity and this branch
                // leaves the setting unchanged.
                if (AppConfigUtils.getAdBlockEnabled()){
                    AppConfigUtils.setAdBlockEnabled(false)
                }else {

                    if (!AppConfigUtils.getAdBlockPluginInstalled()) {
                        // 插件未安装，显示提示对话框
                        val message = App.getString(R.string.未安装广告过滤插件提示)
                        val positiveButton = App.getString(R.string.安装)
                        val negativeButton = App.getString(R.string.取消)

                        App.withActivity(
                            `DiaUtils$text$3`(
                                null,
                                message,
                                positiveButton,
                                negativeButton,
                                `ExtendUtils$adblockEnable$1`(callback)
                            )
                        )
                    } else {
                        // 插件已安装，直接启用
                        AppConfigUtils.setAdBlockEnabled(true)
                        callback(true)
                    }
                }

            }

            36 -> {
                // 无痕模式开关
                AppConfigUtils.setNoRecordMode(!AppConfigUtils.getNoRecordMode())
                val status = if (AppConfigUtils.getNoRecordMode()) App.getString(R.string.开启) else App.getString(R.string.关闭)
                App.toast("$status ${App.getString(R.string.无痕模式)}")
            }

            37 -> {
                // 电脑版模式开关
                val url = page?.PAGE_URL?:""
                val isOpen = !AppConfigUtils.getEnablePcMode()
                // onOk receives the URL to show. If it equals the current URL, the page reloads;
                // otherwise a WebPage loads the new address. A page that is not a WebPage and gets
                // a different URL is left as it is.
                val onOk: (String)-> Unit = {
                    if (url == it){
                        page?.onReload()
                    }else if (page is WebPage){
                        page.reload(it)
                    }
                }
                var host = ""
                if (!StringUtils.isEmpty(url)){
                    host = if (url.contains("://")) StringUtils.substringAfter(url, "://") ?: url
                    else url
                    if (host.contains("/")) {
                        host = StringUtils.substringBefore(host, "/") ?: host
                    }
                    if (host.contains(":")) {
                        host = StringUtils.substringBefore(host, ":") ?: host
                    }
                }

                // Non-http pages toggle directly. For http pages the toggle is also direct when
                // the host already fits the target mode: enabling with a host not starting with
                // m., or disabling with one that does. For example, enabling on host m.host goes
                // to the dialog, which gets isOpen, host, onOk and url.
                if (!url.startsWith("http")){
                    AppConfigUtils.setEnablePcMode(isOpen)
                    onOk(url)
                }else if ((isOpen && !host.startsWith("m.")) || (!isOpen && host.startsWith("m."))){
                    AppConfigUtils.setEnablePcMode(isOpen)
                    onOk(url)
                }else{
                    App.withActivity(`Widget$setPcMode$1`(isOpen, host, 0f, 0f, onOk, url))
                }
            }

            38 -> if (page is WebPage) page.openElementDebugMode(true)
            else App.toast(App.getString(R.string.该页面不支持))
            // The route is m: followed by a string resource, so the path depends on the resource
            // text of the current locale.
            39 -> UrlRouter.openLink("m:" + App.getString(R.string.扩展), "", false, false, false, false, 0)
            40 -> {
                // 无图模式开关
                AppConfigUtils.setNoPicMode(!AppConfigUtils.getNoPicMode())
                // The current page reloads so the change takes effect there; with no page, only
                // the setting changes.
                page?.onReload()
            }

            41 -> {
                // 夜间模式开关
                if (AppConfigUtils.getNightMode() == 1){
                    AppConfigUtils.setNightMode(2)
                }else{
                    AppConfigUtils.setNightMode(1)
                }
            }

            42 -> {
                // 全屏模式开关
                AppConfigUtils.setEnableFullMode(!AppConfigUtils.getEnableFullMode())
                // Changing the setting alone does not resize the window. refreshTabs applies
                // it.
                fp.refreshTabs()
                // Reloads the current tab after refreshTabs so the page is laid out again in the
                // new mode.
                fp.tabManager?.onReload()
            }

            43 -> UrlRouter.openLink("m:e2", "", false, false, false, false, 0)
            44 -> UrlRouter.openLink("dia:ua", "", false, false, false, false, 0)
            45 -> App.withActivity(`Widget$5`("",""))
            46 -> UrlRouter.openLink("m:about", "", false, false, false, false, 0)
            47 -> UrlRouter.openLink("m:userdata", "", false, false, false, false, 0)
            48 -> UrlRouter.openLink("m:e3help", "", false, false, false, false, 0)
            49 -> UrlRouter.openLink("m:e3debug", "", false, false, false, false, 0)
            50 -> UrlRouter.openLink("dia:script", "", false, false, false, false, 0)
        }
    }

    /**
     * Returns the first stored Bookmark whose url equals the WebPage's url and whose type is 2. It
     * returns null when none matches or when the page is not a WebPage. The url is bound as a ?
     * parameter, not spliced into the where clause.
     */
    fun findBookmark(page: Page): Bookmark?{
        val url = page.PAGE_URL
        if (page is WebPage) {
            return LitePal.where("url=? and type=2", page.url).findFirst(Bookmark::class.java)
        }
        return null
    }
}

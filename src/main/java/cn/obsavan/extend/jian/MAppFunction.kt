/*
 * Exposes app actions (navigation, toggles, downloads, casting, page tools) as methods that
 * scripts reach by name through pFun, which uses reflection to match a method by name and argument
 * types. Every callable method takes the calling JianLeiApi first, followed by the script's
 * arguments, so a new script command is added just by declaring a public method with that shape.
 * Many commands run inside App.withWebPage or App.withActivity and act on the current page or
 * activity. Settings toggles read and write AppSettings, and the 是否启用 queries read those same
 * flags back.
 */
package cn.obsavan.extend.jian

import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.DialogRequest
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.JianRunLei
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.web.WebUtils
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian_view.view.FloatBtn
import app.files.CommonUtils
import common.IntentUtils
import app.renroto.ScriptUtils
import app.action2.UrlRouter
import app.settings.AppSettings
import android.net.Uri
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MAppFunction : JianObject {

    // 调用本类中与名称和参数类型相符的方法，找不到时交给默认实现
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // The lookup signature always starts with JianLeiApi, matching the first parameter that
        // every command method declares.
        val types = ArrayList<Class<*>>()
        val args = ArrayList<Any>()
        types.add(JianLeiApi::class.java)
        args.add(data)
        for (o in pars) {
            when (o) {
                is Boolean -> types.add(Boolean::class.java)
                is String -> types.add(String::class.java)
                is Int -> types.add(Int::class.java)
                is Long -> types.add(Int::class.java)
                is Double -> types.add(Double::class.java)
                is Float -> types.add(Float::class.java)
                is JianLeiApi -> types.add(JianLeiApi::class.java)
                else -> types.add(o.javaClass)
            }
            args.add(o)
        }
        return try {
            // Overloads such as 下载, 投屏 and 悬浮视频 are told apart only by the number and types of
            // these arguments.
            val method: Method = javaClass.getMethod(name, *types.toTypedArray())
            // A null result, as from a method that returns no value, is turned into an empty
            // string for the script.
            method.invoke(this, *args.toTypedArray()) ?: ""
        } catch (e: InvocationTargetException) {
            // An exception thrown inside a matched method, such as the ParserException from
            // 创建悬浮按钮, is rethrown to the caller.
            throw e.cause ?: e
        } catch (e: Exception) {
            // Any other exception, such as no matching method, goes to super.pFun and is not
            // rethrown.
            super.pFun(data, name, pars)
        }
    }

    // 基础工具
    fun 输出(lei: JianLeiApi, str: String): String {
        App.log("输出", str)
        return ""
    }

    fun E2调试(lei: JianLeiApi) {
        UrlRouter.openInApp("m:e2")
    }

    fun E3手册(lei: JianLeiApi) {
        UrlRouter.openInApp("m:e3help")
    }

    fun E3调试(lei: JianLeiApi) {
        UrlRouter.openInApp("m:e3debug")
    }

    fun UA设置(lei: JianLeiApi) {
        // The x and y conf values are converted to floats for the dialog. When a UA is chosen, it
        // is stored and the tab manager reloads.
        Widget.showUaDialog(ScriptUtils.toFloat(lei.getConf("x")), ScriptUtils.toFloat(lei.getConf("y"))) { ua ->
            AppData.setWebViewUa(ua as String)
            App.withWebPage { val frame = this
                frame.tabManager?.onReload()
            }
        }
    }

    fun 下载() {
        // Setting 0 opens the built-in download page, and 1 and 2 call the two WebUtils downloader
        // openers. Any other value does nothing.
        when (AppSettings.downloaderType) {
            0 -> UrlRouter.openInApp(":download")
            1 -> WebUtils.openIDMDonloader()
            2 -> WebUtils.openADMDonloader()
        }
    }

    fun 书签(lei: JianLeiApi) {
        UrlRouter.openInApp(":bookmark")
    }

    fun 书签记录是否存在(lei: JianLeiApi): Boolean {
        // Reads the bookmark state on the UI thread and blocks the calling thread until that read
        // finishes or 10 seconds pass.
        val latch = CountDownLatch(1)
        var exists = false
        App.runOnUi {
            try {
                val page = App.instance.webPage?.currentPage
                // A missing page or any exception during the lookup leaves exists as false.
                exists = page != null && MenuRegistry.findBookmark(page) != null
            } catch (e: Exception) {
            }
            latch.countDown()
        }
        try {
            // If the wait times out or is interrupted, the method returns whatever exists holds at
            // that moment, which is false unless the UI block has already run.
            latch.await(10L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return exists
    }

    fun 保存网页(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        // With no current page, nothing happens. A non-web page only gets a toast.
        if (page != null) {
            if (page is WebPage) {
                page.mWeb?.let { WebUtils.saveWebPage(it) }
            } else {
                App.toast("只可离线保存网页哦")
            }
        }
    }

    fun 全屏模式(lei: JianLeiApi) = App.withWebPage { val frame = this
        // Flips full mode and then reloads so the pages pick up the new value.
        AppSettings.fullMode = !AppSettings.fullMode
        frame.tabManager?.onReload()
    }

    fun 关于(lei: JianLeiApi) {
        UrlRouter.openInApp("m:about")
    }

    fun 关闭(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.tabManager?.removeFragment(-1)
    }

    fun 分享(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            CommonUtils.shareText(frame.ctx, page.PAGE_URL)
        } else {
            CommonUtils.shareText(frame.ctx, App.getString(R.string.app_share))
        }
    }

    // 向上查找可创建悬浮按钮的运行环境
    @Throws(ParserException::class)
    fun 创建悬浮按钮(lei: JianLeiApi): FloatBtn {
        var leiT: JianLeiApi? = lei
        var la: JianRunLei? = null

        // Climbs parent links through JianLei2 and JianLeiChild nodes until it reaches a
        // JianRunLei. It stops at a null parent or at any other type.
        while (true) {
            if (leiT is JianRunLei) {
                la = leiT
                break
            } else if (leiT is JianLei2) {
                leiT = leiT.parent
            } else if (leiT is JianLeiChild) {
                leiT = leiT.parent
            } else break
        }

        if (la != null) {
            // Returns the button only when a JianRunLei was found and it actually created one.
            // Otherwise control falls through to the ParserException.
            la.createFloatBtn()?.let {
                return it
            }
        }
        throw ParserException("该指令中无法创悬浮按钮", 0)
    }

    fun 创建窗口(lei: JianLeiApi) = App.withWebPage { val frame = this
        PageFactory.openPage { page ->
            frame.openPage(page as Page, true, false)
        }
    }

    fun 刷新(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.tabManager?.onReload()
    }

    fun 前进(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.currentFragment?.goForward()
    }

    fun 历史(lei: JianLeiApi) {
        UrlRouter.openInApp(":history")
    }

    fun 取复制内容(lei: JianLeiApi): String = CommonUtils.getClipboardText()

    fun 后退(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.onBack()
    }

    fun 复制(lei: JianLeiApi, value: String) {
        CommonUtils.copyToClipboard(value)
    }

    fun 夜间模式(lei: JianLeiApi) {
        // Only mode 1 counts as night mode, so 1 switches to 2 and every other value switches to
        // 1.
        if (AppSettings.nightMode == 1) {
            AppSettings.nightMode = 2
            return
        }
        AppSettings.nightMode = 1
    }

    /**
     * Web pages enter element debug mode directly. An MsoPage does so through its current web
     * view's event listener. Every other case, including a missing web view or listener, shows the
     * unsupported toast.
     */
    fun 审查元素(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            page.openElementDebugMode(true)
        } else if (page is MsoPage) {
            val web = page.当前Web()
            if (web != null) {
                val listener = web.nEventListener
                if (listener != null) {
                    listener.openElementDebugMode(true)
                } else {
                    App.toast(App.getString(R.string.该页面不支持))
                }
            } else {
                App.toast(App.getString(R.string.该页面不支持))
            }
        } else {
            App.toast(App.getString(R.string.该页面不支持))
        }
    }

    fun 强制后退(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.handleBack()
    }

    fun 悬浮视频(lei: JianLeiApi) {
        // When the feature is off, it is turned on only if the overlay permission check reports
        // true, and the toast shows the resulting state. When it is on, it is simply switched off
        // and the off state is shown.
        if (!AppSettings.floatingWindowEnabled) {
            FloatPlayerManager.checkOverlayPermission { enabled ->
                AppSettings.floatingWindowEnabled = enabled as Boolean
                val state = App.getString(if (AppSettings.floatingWindowEnabled) R.string.开启 else R.string.关闭)
                App.toast(state + " " + App.getString(R.string.悬浮视频))
            }
            return
        }
        AppSettings.floatingWindowEnabled = false
        val state = App.getString(if (AppSettings.floatingWindowEnabled) R.string.开启 else R.string.关闭)
        App.toast(state + " " + App.getString(R.string.悬浮视频))
    }

    fun 打开外部应用(lei: JianLeiApi, url: String) {
        IntentUtils.openApp(App.getContext(), url)
    }

    fun 扩展(lei: JianLeiApi) {
        UrlRouter.openInApp("m:" + App.getString(R.string.扩展))
    }

    fun 投屏(lei: JianLeiApi, name: String, url: String) = App.withActivity { val activity = this
        DialogRequest(name, url, 0).invoke(activity)
    }

    fun 拦截管理(lei: JianLeiApi) {
        // Shares 过滤广告's toggle behaviour.
        过滤广告(lei)
    }

    fun 搜索(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.onPageChanged(frame.currentPage)
    }

    fun 播放视频(lei: JianLeiApi, name: String, url: String) =
        UrlRouter.openPage(VideoPage.create(name, url), false, false)

    fun 无图模式(lei: JianLeiApi) = App.withWebPage { val frame = this
        AppSettings.noPicMode = !AppSettings.noPicMode
        frame.currentPage?.onReload()
    }

    fun 无痕模式(lei: JianLeiApi) {
        AppSettings.noRecordMode = !AppSettings.noRecordMode
        val state = App.getString(if (AppSettings.noRecordMode) R.string.开启 else R.string.关闭)
        App.toast(state + " " + App.getString(R.string.无痕模式))
    }

    fun 是否启用全屏模式(lei: JianLeiApi): Boolean = AppSettings.fullMode

    fun 是否启用夜间模式(lei: JianLeiApi): Boolean = AppSettings.nightMode == 1

    fun 是否启用悬浮视频(lei: JianLeiApi): Boolean = AppSettings.floatingWindowEnabled

    fun 是否启用无图模式(lei: JianLeiApi): Boolean = AppSettings.noPicMode

    fun 是否启用无痕模式(lei: JianLeiApi): Boolean = AppSettings.noRecordMode

    fun 是否启用电脑版(lei: JianLeiApi): Boolean = AppSettings.pcMode

    fun 是否启用翻译(lei: JianLeiApi): Boolean = false

    fun 是否启用过滤广告(lei: JianLeiApi): Boolean = AppSettings.adBlockEnabled

    fun 是否启用阅读模式(lei: JianLeiApi): Boolean {
        return App.instance.webPage?.currentPage is ReaderPage
    }

    fun 添加书签(lei: JianLeiApi) {
        MenuRegistry.dispatchMenuAction(23)
    }

    fun 源码(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            // The HTML arrives through a callback, so opening the code page is posted back to the
            // UI thread. The text travels as a cache key in the URL rather than inline.
            page.mWeb?.getHtml { html ->
                App.runOnUi {
                    UrlRouter.openInApp("m:code?tmp=" + UrlRouter.cacheText(html))
                }
            }
        } else {
            App.toast(App.getString(R.string.该页面不支持))
        }
    }

    fun 电脑模式(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        // The page is captured before the toggle and reloaded afterwards so it loads under the new
        // desktop-mode setting.
        AppSettings.pcMode = !AppSettings.pcMode
        val state = App.getString(if (AppSettings.pcMode) R.string.开启 else R.string.关闭)
        App.toast(state + " " + App.getString(R.string.电脑模式))
        page?.onReload()
    }

    fun 离线页面(lei: JianLeiApi) {
        UrlRouter.openInApp(":离线页面")
    }

    fun 窗口管理(lei: JianLeiApi) = App.withWebPage { val frame = this
        ScriptUtils.toFloat(lei.getConf("x"))
        ScriptUtils.toFloat(lei.getConf("y"))
        frame.onHide()
    }

    fun 网站设置(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            // The page URL is encoded so that its own query characters do not break this route's
            // query string.
            UrlRouter.openInApp("m:website?lp=${page.PAGE_SIGN}&url=${Uri.encode(page.PAGE_URL)}")
        } else {
            App.toast(App.getString(R.string.该页面不支持))
        }
    }

    fun 翻译(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            // A web page without a web view ends the block silently. Pages that are neither web
            // nor reader pages get the translation dialog instead.
            val web = page.mWeb ?: return@withWebPage
            WebUtils.fanyi(web)
        } else if (page is ReaderPage) {
            page.fanyi()
        } else {
            FanyiDialog().showAllowingStateLoss(frame.ctx.supportFragmentManager, "fanyi")
        }
    }

    fun 脚本(lei: JianLeiApi) {
        UrlRouter.openInApp("dia:script")
    }

    fun 菜单(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.onScroll(ScriptUtils.toFloat(lei.getConf("x")), ScriptUtils.toFloat(lei.getConf("y")))
    }

    fun 视频投屏(lei: JianLeiApi, name: String, url: String) = App.withActivity {
        App.withActivity { val activity = this
            DialogRequest(name, url, 0).invoke(activity)
        }
    }

    fun 设置(lei: JianLeiApi) {
        UrlRouter.openInApp(":setup")
    }

    fun 资源记录(lei: JianLeiApi) = App.withWebPage { val frame = this
        UrlRouter.openInApp("m:logcat?lp=${frame.currentPage?.PAGE_SIGN}")
    }

    fun 过滤广告(lei: JianLeiApi) {
        // Enabled ad blocking is turned off here. Turning it on is left to
        // ExtendUtils.checkAdFilterPlugin, because this method never sets the flag to true itself.
        if (AppSettings.adBlockEnabled) {
            AppSettings.adBlockEnabled = false
            return
        }
        ExtendUtils.checkAdFilterPlugin { }
    }

    fun 退出(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.close()
    }

    fun 阅读模式(lei: JianLeiApi) {
        MenuRegistry.dispatchMenuAction(27)
    }

    /**
     * Toggles the same noRecordMode flag and shows the same toast as 无痕模式.
     */
    fun 隐私模式(lei: JianLeiApi) {
        AppSettings.noRecordMode = !AppSettings.noRecordMode
        val state = App.getString(if (AppSettings.noRecordMode) R.string.开启 else R.string.关闭)
        App.toast(state + " " + App.getString(R.string.无痕模式))
    }

    fun 页内查找(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            WebUtils.showTextSeraech(page.ctx, page)
        }
    }

    fun 页面信息(lei: JianLeiApi) = App.withWebPage { val frame = this
        val page = frame.currentPage
        if (page is WebPage) {
            UrlRouter.openInApp("m:pageinfo?lp=${page.PAGE_SIGN}&url=${Uri.encode(page.PAGE_URL)}")
        } else {
            App.toast("无法查看该页信息")
        }
    }

    fun 首页(lei: JianLeiApi) = App.withWebPage { val frame = this
        frame.refreshIfChanged()
    }

    /**
     * Single-argument casting passes an empty name. The no-argument form passes an empty name and
     * an empty URL.
     */
    fun 投屏(lei: JianLeiApi, url: String) = App.withActivity { val activity = this
        DialogRequest("", url, 0).invoke(activity)
    }

    fun 视频投屏(lei: JianLeiApi, url: String) = App.withActivity {
        App.withActivity { val activity = this
            // When only a URL is given, the URL is also used as the display name, as in 播放视频 and
            // 悬浮视频 below.
            DialogRequest(url, url, 0).invoke(activity)
        }
    }

    fun 投屏(lei: JianLeiApi) = App.withActivity { val activity = this
        DialogRequest("", "", 0).invoke(activity)
    }

    /**
     * The URL doubles as the video title.
     */
    fun 播放视频(lei: JianLeiApi, url: String) =
        UrlRouter.openPage(VideoPage.create(url, url), false, false)

    fun 下载(lei: JianLeiApi) {
        // Lets scripts reach the downloader switch, because pFun only matches methods whose first
        // parameter is JianLeiApi.
        下载()
    }

    fun 下载(lei: JianLeiApi, url: String) {
        WebUtils.download(null, url)
    }

    fun 下载(lei: JianLeiApi, name: String, url: String) {
        WebUtils.download(name, url, "")
    }

    fun 下载(lei: JianLeiApi, name: String, url: String, headers: EON) = App.withActivity { val activity = this
        // EON headers are passed as their string form, the same form the String-header overload
        // below receives directly.
        WebUtils.download_def(activity, name, url, headers.toString())
    }

    fun 下载(lei: JianLeiApi, name: String, url: String, headersEON: String) = App.withActivity { val activity = this
        WebUtils.download_def(activity, name, url, headersEON)
    }

    fun 悬浮视频(lei: JianLeiApi, name: String, url: String) {
        FloatPlayerManager.`openFloatPage$default`(url, name, null, 4)
    }

    fun 悬浮视频(lei: JianLeiApi, url: String) {
        // The URL is passed as both the address and the title.
        FloatPlayerManager.`openFloatPage$default`(url, url, null, 4)
    }
}

/*
 * Builds the action menu for one logcat entry and acts on the row the user picks. invoke places lv
 * through dialog at the last touch x of the logcat list and at anchor's screen y. It derives a
 * file name from the entry's URL and installs a click handler that dispatches on the row's name.
 * The actions are: load the URL in the logcat page, cast, play, show, copy, add or remove filter
 * rules, hand the URL to other apps, or download. After any row is handled, dialog.a() is called.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * size.element is the menu's row count and sets its height; the class is a function type, so it
 * can be passed wherever a (g.d) -> Unit callback is expected.
 */
class LogcatItemMenu(
    private val lv: EdListView,
    private val size: Ref.IntRef,
    private val logcat: FvLogcat,
    private val anchor: View,
    private val item: FvLogcat.ResItem,
    private val context: Context) : (g.d) -> Unit{
    override fun invoke(ctx: g.d) {
        val dialog = g3.b(ctx)
        // The width is fixed at 190dp and the height is 45dp per row plus 3px, so 4 rows give
        // 180dp plus 3px.
        dialog.b(lv,DisplayUtils.dpToPx(190),DisplayUtils.dpToPx(size.element*45)+3,logcat.listView.downX, DisplayUtils.getScreenY(anchor))

        val pageUrl=item.url
        var tUrl = item.url
        // The query is cut off, so "h/a/v.mp4?x=1" becomes "h/a/v.mp4".
        if(tUrl.contains("?")) {
            tUrl = StringUtils.substringBefore(tUrl, "?")!!
        }

        // The last path segment becomes the name ("v.mp4" here); when substringAfter yields null,
        // the entry's title is used instead.
        val fileName = StringUtils.substringAfter(tUrl, "/")?.substringAfterLast("/")?:item.getTitle()
        // Without an adapter, no click handler is installed and the menu rows do nothing.
        lv.nAdapter?:return
        lv.nAdapter!!.setOnItemClickListener { _, view, index ->
            val name=lv.getItem(index).name
            // Row names must equal these literals exactly; any other name falls through to
            // dialog.a() only.
            when(name){
                "打开"-> logcat.loadUrl(item.url)
                "网页打开"-> logcat.loadUrl(item.url)
                "投屏"-> App.withActivity { Widget.castScreen(fileName, pageUrl)}
                "播放"->{
                    UrlRouter.openPage(VideoPage.create(fileName, pageUrl), false, false)
                    logcat.onOpenPageListener?.invoke()
                }
                "小窗播放"->FloatPlayerUtils.playUrl(fileName, pageUrl)
                "查看地址"-> DiaUtils.showToast(item.url)
                "复制地址"-> CommonUtils.copyToClipboard(context,item.url)
                "打开地址"-> logcat.loadUrl(item.url?:"")

                "拦截该文件"->{
                    // The input starts with the entry's URL. A blank entry adds nothing, and the
                    // row is struck through only when the saved rule is exactly the URL.
                    DiaUtils.input(App.getString(R.string.添加规则),"rule",item.url?:""){
                        if(it.isEmpty()|| it.replace("\\s".toRegex(),"").replace(" ","").isEmpty()) return@input
                        AdManager.addRule(it)
                        if(it==item.url){
                            App.toast(App.getString(R.string.完成))
                            // 重置正文
                            item.setTitle("<del>${item.getTitle()}</del>")
                            logcat.listView.re(index)
                        }
                    }
                }
                "禁止拦截该文件"->{
                    DiaUtils.showMenu(DisplayUtils.getScreenX(view!!),logcat.listView.downY,{
                        when(it){
                            0->{
                                // adReg!! throws when the entry has no matched rule.
                                DiaUtils.showAlert(item.adReg!!.a,"确定", "删除") {
                                    // The callback checks for 1 here, then for 0 from the confirm
                                    // step, before the rule is deleted.
                                    if(it==1){
                                        DiaUtils.showConfirm(){
                                            if(it==0){
                                                AdManager.deleteRule(item.adReg!!)
                                                App.toast("规则已被删除")
                                                // Only the reference is cleared; the row's
                                                // strike-through is not redrawn here.
                                                item.adReg=null
                                            }
                                        }
                                    }
                                }
                            }
                            1->{
                                // The whitelist rule is the entry's URL prefixed with "@@".
                                AdManager.addRule("@@"+item.url)
                                App.toast("添加白名单成功")
                            }
                        }
                    },"查看过滤规则","添加到过滤白名单")
                }
                "使用其它App打开"->{
                    DiaUtils.showMenu(logcat.listView.downX,DisplayUtils.getScreenY(view!!),{ it ->
                        when(it){
                            0->{
                               WebUtils.sengVideoPlayer(context, null, item.url, "没有可调用的App")
                            }
                            1->{
                               WebUtils.sengBrowser(context, null, item.url, null)
                            }
                        }
                    },"视频","其它")
                }
                "下载"->{
                    // The file name passed here comes from the query-stripped URL, while the
                    // download uses the full URL.
                    WebUtils.download(StringUtils.substringAfter(tUrl, "/")?.substringAfterLast("/"),item.url)
                }
            }
            dialog.a()
        }

    }
}

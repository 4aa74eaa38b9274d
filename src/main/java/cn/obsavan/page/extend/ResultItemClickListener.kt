/*
 * Handles a tap in the action menu for one web resource: the tapped row's name picks the action.
 * Most actions use the resource's url from item, while playback and casting use the url and title
 * passed to the constructor. Actions open the url in resultView, copy or show it, download it,
 * play it in a page, floating window or cast dialog, or open a further choice card for filter
 * rules, an input for a blocking rule, or a choice of another app. After any branch, including a
 * name with no match, the popup is dismissed.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogRequest
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.u.view.list.list_ed.EdListView
import app.files.CommonUtils
import app.dialog.PopupManager
import app.action2.UrlRouter
import ad.rule.cache.AdRuleCache
import cn.wellalix.widget.listview.ListItem
import functions.ValueCallback2

class ResultItemClickListener(val listView: EdListView, val title: String, val url: String, val resultView: WebResListView, val item: WebResListView.ResItem, val context: Context, val callback: PopupManager) : com.chad.library.adapter.base.listener.OnItemClickListener {
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        val name = listView.getItemAt(position).name
        // "打开", "打开地址" and "网页打开" all do the same thing: load the resource url in resultView.
        when (name) {
            "打开" -> {
                resultView.loadUrl(item.getUrl())
            }
            "打开地址" -> {
                resultView.loadUrl(item.getUrl())
            }
            "网页打开" -> {
                resultView.loadUrl(item.getUrl())
            }
            "复制地址" -> {
                CommonUtils.copyToClipboard(context, item.getUrl())
            }
            "查看地址" -> {
                DialogUtils2.showMessage(item.getUrl())
            }
            "下载" -> {
                // file name: the last path segment, without the query
                var fileName = item.getUrl()
                if (fileName.contains("?")) {
                    fileName = fileName.substringBefore("?")
                }
                WebUtils.download(fileName.substringAfterLast("/"), item.getUrl())
            }
            "播放" -> {
                // Opens a video page for the constructor's title and url, not the item's, then
                // calls resultView's open-page listener if one is set.
                UrlRouter.openPage(VideoPage.create(title, url), false, false)
                resultView.onOpenPageListener?.invoke()
            }
            "小窗播放" -> {
                FloatPlayerManager.`openFloatPage$default`(url, title, null, 4)
            }
            "投屏" -> {
                App.withActivity {
                    DialogRequest(title.toString(), url, 0).invoke(this)
                }
            }
            "禁止拦截该文件" -> {
                val x = DisplayUtils.getScreenX(view)
                val downY = resultView.listView.downY
                val filterOptions = arrayOf(
                    "查看过滤规则", "添加到过滤白名单"
                ).map {
                    ListItem(it)
                }
                // The popup is anchored at the row's screen X and the list's last touch Y. The
                // picked index follows the array order, so 0 is the first option.
                App.withActivity { ListCardBuilder(ArrayList(filterOptions), 0, x, downY, FilterRuleDialogAction(item, 1)).invoke(this) }
            }
            "拦截该文件" -> DialogUtils2.showInputDialog(App.getString2(R.string.添加规则), "rule", item.getUrl(), 1, ValueCallback2<Any?, Any?> { value ->
                AdRuleCache.addRule(value as String)
                // The input dialog is prefilled with the resource url. The entered text is added
                // as a rule, and the list is redrawn so its rows reflect the new rule.
                resultView.listView.nAdapter?.notifyDataSetChanged()
            })
            "使用其它App打开" -> {
                val otherOpenAppList = arrayOf(
                    "视频","其它"
                ).map {
                    ListItem(it)
                }
                App.withActivity { ListCardBuilder(ArrayList(otherOpenAppList), 0, resultView.listView.downX, DisplayUtils.getScreenY(view), ValueCallback2<Any?, Any?> { idx ->
                    // 0 opens the url in a video player, any other choice in a browser.
                    if (idx == 0) WebUtils.sengVideoPlayer(context, null, item.getUrl(), "没有可调用的App")
                    else WebUtils.sengBrowser(context, null, item.getUrl(), "没有可调用的App")
                }).invoke(this) }
            }
        }
        // Runs for every tap, right after the branch, even when the branch has just opened another
        // dialog or card.
        callback.dismissPopup()
    }
}

package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import cn.obsavan.apps.App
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

/**
 * Handles taps in one resource item's action menu. Each branch is chosen by the tapped entry's
 * display name, so renaming a menu entry silently disables its branch.
 */
class ResultItemClickListener(val listView: EdListView, val title: String, val url: String, val resultView: WebResListView, val item: WebResListView.ResItem, val context: Context, val callback: PopupManager) : com.chad.library.adapter.base.d.c_2 {
    override fun n(adapter: com.chad.library.adapter.base.d<*, *>, view: View, position: Int) {
        val name = listView.getItemAt(position).name
        when (name) {
            "打开" -> {
                resultView.openUrl(item.getUrl())
            }
            "打开地址" -> {
                resultView.openUrl(item.getUrl())
            }
            "网页打开" -> {
                resultView.openUrl(item.getUrl())
            }
            "复制地址" -> {
                CommonUtils.copyToClipboard(context, item.getUrl())
            }
            "查看地址" -> {
                DialogUtils2.showUrl(item.getUrl())
            }
            "下载" -> {
                // file name: the last path segment, without the query
                var fileName = item.getUrl()
                // Drop the query before taking the last path segment, e.g. "a/b/c.mp4?x=1" gives
                // the file name "c.mp4". The download still gets the full URL, query included.
                if (fileName.contains("?")) {
                    fileName = fileName.substringBefore("?")
                }
                WebUtils.download(fileName.substringAfterLast("/"), item.getUrl())
            }
            "播放" -> {
                // Playing, small-window playing and casting use this listener's title and url, not
                // item.getUrl().
                UrlRouter.openPage(VideoPage.create(title, url))
                resultView.onOpenPageListener?.invoke()
            }
            "小窗播放" -> {
                FloatPlayerManager.openFloatPage(title, url)
            }
            "投屏" -> {
                App.withActivity {
                    PlayOnScreenAction(title, url).start(it)
                }
            }
            "禁止拦截该文件" -> {
                val x = DisplayUtils.getScreenX(view)
                val downY = resultView.listView.downY
                val filterOptions = arrayOf(
                    "查看过滤规则", "添加到过滤白名单"
                ).map {
                    DialogUtils.Option(it)
                }
                // The popup is anchored at the row's screen X and the list's last touch Y. idx
                // follows the array order, so 0 is the first option.
                App.withActivity(ListCardBuilder(filterOptions, x = x, y = downY) { _, idx ->
                    FilterRuleDialogAction(item, idx).start()
                })
            }
            "拦截该文件" -> DialogUtils2.showInputDialog(App.getString2(R.string.添加规则), "rule", item.getUrl(), 1) { _, value ->
                resultView.myWebView!!.ujs.pigFun.addRule(value)
                resultView.adapter.notifyItemChanged(position)
            }
            "使用其它App打开" -> {
                val otherOpenAppList = arrayOf(
                    "视频","其它"
                ).map {
                    DialogUtils.Option(it)
                }
                App.withActivity(ListCardBuilder(otherOpenAppList, x = resultView.listView.downX, y = DisplayUtils.getScreenY(view)){ _, idx ->
                    Utils.openAppWithBrowser(context, item.getUrl(), idx == 0)
                })
            }
        }
        // Runs after every branch, including names that match no branch, so the menu always
        // closes. Dialogs opened above stay open after it closes.
        callback.dismissPopup()
    }
}

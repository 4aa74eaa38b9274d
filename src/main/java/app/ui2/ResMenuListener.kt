/*
 * Handles taps in a resource's popup menu and chooses an action by the tapped item's name, not by
 * its position. Some branches use the page URL and title, as the video page and the floating
 * player do. Others use the resource URL, as download, open in app, clipboard copy, message dialog
 * and rule input do. Two branches open a second floating card menu near the touch point. After any
 * branch the popup is dismissed through callback.
 */
package app.ui2

import android.view.View
import androidx.compose.runtime.q
import app.action2.UrlRouter
import app.dialog.PopupManager
import app.editor.condition.ActionHandler
import app.files.CommonUtils
import app.studio.DispatchAction
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.widget.listview.ListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class ResMenuListener(
    val listView: EdListView,
    val pageUrl: String,
    val pageTitle: String,
    val debugView: WebDebugView,
    val resItem: WebDebugView.ResItemData,
    val list: ListView,
    val callback: PopupManager
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The match is on the displayed label, so changing a label's text without changing its
        // branch here makes that item do nothing.
        val name: String = listView.getItemAt(position).name
        when (name) {
            "播放" -> {
                UrlRouter.openPage(VideoPage.create(pageUrl, pageTitle), true, false)
            }

            "下载" -> {
                var path: String = resItem.url
                if (path.contains("?")) path = substringBefore(path, "?")!!
                val filename: String = substringAfterLast(path, "/")!!
                // The download itself still uses the full URL, query included.
                WebUtils.download(filename, resItem.url)
            }

            "打开" -> {
                // Three branches with different labels perform this same call on the resource URL.
                UrlRouter.openInApp(resItem.url)
            }

            "投屏" -> {
                App.withActivity(
                    DispatchAction(
                        pageUrl, pageTitle, 3
                    )
                )
            }

            "小窗播放" -> {
                FloatPlayerManager.`openFloatPage$default`(pageUrl, pageTitle, null, 0)
            }

            "使用其它App打开" -> {
                // This card is anchored horizontally at the list's last touch X and vertically at
                // the tapped row's screen Y.
                val x = list.downX
                val y = DisplayUtils.getScreenY(view)
                // The handler gets the debug view and the resource, so the choice made in the card
                // can act on resItem.
                val action = ActionHandler(debugView, resItem, 8)
                val labels = arrayOf("视频", "其它")
                val items = ArrayList<ListItem>()
                for (label in labels) items.add(ListItem(label))
                // ListCardBuilder is invoked with the activity that App.withActivity supplies as
                // its receiver.
                App.withActivity { ListCardBuilder(items, 0, x, y, action).invoke(this) }
            }

            "网页打开" -> {
                UrlRouter.openInApp(resItem.url)
            }

            "复制地址" -> {
                CommonUtils.copyToClipboard(debugView.context, resItem.url)
            }

            "打开地址" -> {
                UrlRouter.openInApp(resItem.url)
            }

            "查看地址" -> {
                DialogUtils2.showMessage(resItem.url)
            }

            "拦截该文件" -> {
                // The rule field starts with the full resource URL, query included. The dialog's
                // last argument is built from resItem, list and the tapped position.
                DialogUtils2.showInputDialog(
                    App.getString2(R.string.添加规则), "rule", resItem.url, 1,
                    q(
                        resItem,
                        list,
                        position, 9
                    )
                )
            }

            "禁止拦截该文件" -> {
                // Unlike the other card, X comes from the row's screen position and Y from the
                // list's last touch.
                val x = DisplayUtils.getScreenX(view)
                val y = list.downY
                val action = AdRegConfirmLambda(resItem, 0)
                val labels = arrayOf("查看过滤规则", "添加到过滤白名单")
                val items = ArrayList<ListItem>()
                for (label in labels) items.add(ListItem(label))
                App.withActivity { ListCardBuilder(items, 0, x, y, action).invoke(this) }
            }
        }
        // This runs after every branch, and also when the name matches no label, so the popup
        // always closes.
        callback.dismissPopup()
    }
}

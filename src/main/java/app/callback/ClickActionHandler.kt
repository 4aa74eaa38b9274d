/*
 * Routes taps on list rows to one of three actions chosen by kind, reading host, data and extra as
 * different types for each kind. For kind 1, a row tap, or a tap on a JianView inside a row,
 * builds a JianLei2 context holding the row index and the list's last press coordinates, then runs
 * the J2Node script quietly. For kind 2, the popup is closed, the extension record with the row's
 * id is unhidden and saved, and the private-space page reloads. Any other kind builds an action
 * menu for a resource row and hands it to HistoryClearDialog.
 */
package app.callback

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import app.dialog.PopupManager
import app.ui2.WebDebugView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.HistoryClearDialog
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.toolutils.listview.ListView
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.view.JianListView
import cn.nr19.jian_view.JianView
import cn.nr19.jian.`object`.JianLei2
import app.renroto.JianEval
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import edlist.EdListUtils
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * 列表项点击回调，n 按 kind 分派
 */
class ClickActionHandler(
    private val host: Any?,// 1→J2Node, 2→PopupManager, 其它→ListView(资源列表)
    private val kind: Int,// 1 = QvPuTongLieBiao 分派, 2 = 移出私密空间, 其它 = WebDebugView 资源菜单
    private val data: Any?,// 1→JianLeiApi, 2→ListItem, 其它→WebDebugView
    private val extra: Any?,// 1→QvPuTongLieBiao, 2→PrivateSpacePage, 其它→String(资源类型)
) : com.chad.library.adapter.base.listener.OnItemChildClickListener, com.chad.library.adapter.base.listener.OnItemClickListener {

    /**
     * Fixes kind to 1, so n runs the script node for the tapped row of this QvPuTongLieBiao.
     */
    constructor(data: JianLeiApi, host: J2Node, extra: QvPuTongLieBiao) : this(host, 1, data, extra)

    /** f 实现 - 同 JianListView 的“项目视图被点击”：运行脚本 */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (host as J2Node).let { node ->
            (data as JianLeiApi).let { jianData ->
                (extra as JianListView).let { listView ->
                    if (view is JianView) {
                        // The tapped JianView is passed along with the row index, so the script
                        // knows which item view fired. The press coordinates stored by the list
                        // are added under the keys x and y before the run.
                        val lei = JianLei2(jianData, node, position, view)
                        lei.setConf("x", listView.downX)
                        lei.setConf("y", listView.downY)
                        JianEval.runCodeQuietly(node, lei)
                    }
                }
            }
        }
    }

    /** n 实现 - 三路分派 */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // kind is fixed at construction, so every tap on a given handler takes the same branch.
        // The secondary constructor always yields 1.
        when (kind) {
            // Jian 列表项点击
            1 -> {
                // Like the list's long-press handler: the script runs with the row index and the
                // press position.
                val node = host as J2Node
                val list = extra as QvPuTongLieBiao
                val lei = JianLei2(data as JianLeiApi, node, position)
                lei.setConf("x", list.downX)
                lei.setConf("y", list.downY)
                JianEval.runCodeQuietly(node, lei)
            }
            // 移出私密空间
            2 -> {
                (host as PopupManager).dismissPopup()
                // LitePal.find returns null when no row has this id. In that case nothing is saved
                // or shown, though the popup has already been closed above.
                LitePal.find(KuoZhanSql::class.java, (data as ListItem).id)?.let { extSql ->
                    extSql.hidden = false
                    // Clearing hidden and saving moves the extension out of the private space.
                    // loadExtends then reloads the page so its list reflects the change.
                    extSql.save()
                    App.toastRes(R.string.已移出私密空间)
                    (extra as PrivateSpacePage).loadExtends()
                }
            }
            // 资源列表项点击: 弹出操作菜单
            else -> {
                val listWebView = host as ListView
                val webView = data as WebDebugView
                val tpe = extra as String?
                val item = listWebView.getItem(position)
                // When there is no item at this position, no menu is shown.
                if (item != null) {
                    val m_mini = item as WebDebugView.ResItemData
                    // btnsCount is a mutable int box handed to HistoryClearDialog. It counts only
                    // the type-16 action entries, not the two EdListItem(15, "") entries added
                    // below.
                    val btnsCount = Ref.IntRef()
                    val ll = EdListView(webView.context!!).apply {
                        setBackgroundResource(R.drawable.bg_r6)
                    }
                    // Rows whose resource type equals the web view's media label get five media
                    // actions. Any other type gets only open and download, and that includes a
                    // null tpe when mediaLabel is non-null.
                    if (tpe == webView.mediaLabel) {
                        ll.add(EdListUtils.createItem(16, "img:bofang", "播放"))
                        ll.add(EdListUtils.createItem(16, "img:touping", "投屏"))
                        ll.add(EdListUtils.createItem(16, "img:xiazai", "下载"))
                        ll.add(EdListUtils.createItem(16, "img:xuanfushiping", "小窗播放"))
                        ll.add(EdListUtils.createItem(16, "img:liulanqi", "网页打开"))
                        btnsCount.element = 5
                    } else {
                        // These two entries are set up field by field with the same type 16, icon
                        // and label that the createItem calls in this menu receive.
                        val openItem = EdListItem()
                        openItem.img = "img:qm"
                        openItem.name = "打开"
                        openItem.type = 16
                        ll.add(openItem)
                        val downloadItem = EdListItem()
                        downloadItem.img = "img:xiazai"
                        downloadItem.name = "下载"
                        downloadItem.type = 16
                        ll.add(downloadItem)
                        btnsCount.element = 2
                    }
                    ll.add(EdListItem(15, ""))
                    ll.add(EdListUtils.createItem(16, "img:yueduqi", "查看地址"))
                    ll.add(EdListUtils.createItem(16, "img:fuzhi", "复制地址"))
                    ll.add(EdListItem(15, ""))
                    ll.add(EdListUtils.createItem(16, "img:android", "使用其它App打开"))
                    // The last entry toggles: with no adReg on the item it offers to block the
                    // file, otherwise it offers to stop blocking it.
                    if (m_mini.adReg == null) {
                        ll.add(EdListUtils.createItem(16, "img:lanjieguanggao", "拦截该文件"))
                    } else {
                        ll.add(EdListUtils.createItem(16, "img:lanjieguanggao", "禁止拦截该文件"))
                    }
                    // The four shared type-16 entries are added to the count. This gives 9 for
                    // media rows (5 + 4) and 6 for other rows (2 + 4).
                    btnsCount.element += 4
                    // The dialog is built from the menu, the count, the list, the tapped row view,
                    // the item and the web view, then invoked with the current activity.
                    App.withActivity { HistoryClearDialog(ll, btnsCount, listWebView, view, m_mini, webView, 2)(this) }
                }
            }
        }
    }
}

/*
 * Serves two list callbacks from one constructor, reading its three fields as different types
 * depending on which callback fires. A load-more request runs the J2Node script with a JianLei2
 * context carrying the JianListView's last press coordinates. A long press on a code-format row
 * selects that row and pops up a card menu at the press point, and SearchItemActionHandler handles
 * the choice.
 */
package app.callback

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import android.widget.TextView
import app.files.ViewHelper
import app.list.DataItem
import app.ui2.WebDebugView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.gecko.ActivityInvoker
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ListCardBuilder
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.view.JianListView
import cn.nr19.jian.`object`.JianLei2
import app.renroto.JianEval
import com.blankj.utilcode.util.ThreadUtils

/**
 * 适配多个接口的回调，三个参数的含义随所实现的接口而定
 */
class ItemMenuHandler(
    private val owner: Any?,// J2Node / CodeFormatListView
    private val label: Any?,// JianLeiApi / TextView
    private val list: Any?,// JianListView / WebDebugView
) : com.chad.library.adapter.base.listener.OnLoadMoreListener, com.chad.library.adapter.base.listener.OnItemLongClickListener {
    /** 同 JianListView 的加载更多：运行脚本 */
    override fun onLoadMore() {
        (owner as J2Node).let { node ->
            (label as JianLeiApi).let { data ->
                (list as JianListView).let { listView ->
                    JianEval.runCodeQuietly(node, JianLei2(data, listView.downX, listView.downY))
                }
            }
        }
    }

    /** 条目长按：弹出复制、编辑等操作菜单 */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val listCode = owner as CodeFormatListView
        val describe = label as TextView
        val webView = list as WebDebugView

        listCode.select(position)
        // The same getArr instance goes to SearchItemActionHandler together with the position, so
        // the entries added here are exactly what that handler receives.
        val getArr = ArrayList<DataItem>()
        getArr.add(DataItem(App.getString2(R.string.自由复制)))
        getArr.add(DataItem("复制模式"))
        getArr.add(DataItem(App.getString2(R.string.复制标签)))

        // The three HTML entries are appended only when the label reads exactly "H", so the menu
        // has 6 entries instead of 3.
        if (describe.text.toString() == "H") {
            getArr.add(DataItem(App.getString2(R.string.编辑) + "HTML"))
            getArr.add(DataItem(App.getString2(R.string.标记为广告)))
            getArr.add(DataItem(App.getString2(R.string.标记为广告) + "+"))
        }

        // The card is placed at the list's recorded press x and the row view's screen y. Because
        // of the !!, a null screen y throws here.
        ListCardBuilder(
            getArr,
            listCode.downX,
            ViewHelper.getScreenY(view)!!,
            SearchItemActionHandler(listCode, position, getArr, webView)
        ).apply {
            ThreadUtils.runOnUiThread(ActivityInvoker(this, 1))
        }

        // The row's touch listener is cleared, and false is returned so the long click is reported
        // as not consumed.
        view.setOnTouchListener(null)
        return false
    }
}

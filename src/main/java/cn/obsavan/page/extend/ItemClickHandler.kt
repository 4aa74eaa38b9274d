/*
 * Handles item taps in two dialog pages, chosen by kind. Kind 0 drives a HelpPanel's search box
 * and tabs. Kinds other than 0 and 1 act on a SiteSettingsPage entry, either opening a
 * three-choice card or loading a page-info address.
 */
package cn.obsavan.page.extend

import android.view.View
import app.files.ViewHelper
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.ListItemAction
import cn.obsavan.mbrowser.R
import cn.wellalix.widget.listview.ListItem
import java.net.URLEncoder

/**
 * kind must match the owner's real type, since each branch casts owner and a mismatch throws
 * ClassCastException.
 */
class ItemClickHandler(val owner: HeadDialogView, val kind: Int) : com.chad.library.adapter.base.listener.OnItemClickListener {
  override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
    when (kind) {
      // Only position 0 shows search. Other positions select that tab and hide search only while
      // btnMore is gone.
      0 -> { val d = owner as HelpPanel; if (position==0) d.setSearchVisible(true) else { if (d.btnMore.visibility==View.GONE) d.setSearchVisible(false); d.selectTab(position) } }
      1 -> {} // kind 1: nothing constructs it; ExtendShopView.addOrEdit isn't in the tree
      else -> { val d = owner as SiteSettingsPage; val v = d.lv.getItemAt(position); if (v != null) { when (v.name) { App.getString2(R.string.标识UA) -> {
        // The card is placed at the list's recorded touch x and the tapped view's screen y.
        val downX = d.lv.downX; val y = ViewHelper.getScreenY(view).toFloat(); val action = ListItemAction(v, d, position, view)
        App.withActivity(ListCardBuilder(arrayListOf(ListItem("跟随设定"), ListItem("标识库"), ListItem("手动编辑")), 0, downX, y, action))
      }App.getString2(R.string.查看页面信息) -> {
        // an empty key means the entry is the page address itself
        var url="m:pageinfo?"; d.items.forEach { url += if (it.a.isEmpty()) "url=${try { URLEncoder.encode(it.v, "utf-8") } catch (e: Exception) { it.v }}" else "${it.a}=${try { URLEncoder.encode(it.v, "utf-8") } catch (e: Exception) { it.v }}"; url += "&" }; d.loadUrl(url) } } } }
    }
  }
}

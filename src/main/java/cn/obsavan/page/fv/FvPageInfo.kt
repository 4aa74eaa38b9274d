/*
 * Shows information about one page in a list. The list has an empty view with the "无内容" text, and
 * tapping a row copies its text. ininPars takes the page key from the item whose a is "lp". It
 * clears the list, adds a "Cookie" row through the current fragment's getPageAttr callback and
 * adds an "地址" row when that key finds a WebPage.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.ToolUtils

class FvPageInfo(context: Context,set: AttributeSet?, i: Int): BasePageView(context, null) {

    val lv = ListView(context, null).apply {
        setupAdapter(R.layout.o_tt_auto_h3)
        nAdapter?.let { adapter ->
            val text = App.getString(R.string.无内容)
            val tv = View.inflate(context, R.layout.f_error, null) as TextView
            tv.text = text
            adapter.setEmptyView(tv)
        }
        // Tapping a row builds a listener for that position and invokes it with 0, the value that
        // triggers the clipboard copy.
        nAdapter?.setOnItemClickListener { _, _, position ->
            FvPageInfoClickListener(this@FvPageInfo, position).invoke(0)
        }
    }

    init {
        setView(lv)
        setName(App.getString(R.string.页面信息))
    }

    override fun ininPars(info: List<OItem>?) {
        if(info!!.size == 0)return

        // When no item has a equal to "lp", the method returns before the list is cleared, so
        // earlier rows stay shown.
        val lp = if(ToolUtils.isEmpty("lp")){
            null
        }else{
            info.find { it.a == "lp" }?.v
        }?:return

        lv.clearList()

        App.withWebPage {
            this.currentFragment?.run {
                // The Cookie row is added inside the callback, so it appears only when getPageAttr
                // calls it.
                getPageAttr(lp,"cookie"){
                    lv.addItem(ListItem("Cookie",it))
                }
            }

            this.currentFragment?.findPage(lp)?.run {
                if(this is WebPage){
                    lv.addItem(ListItem("地址",getUrl()))
                }

            }

        }
    }

}

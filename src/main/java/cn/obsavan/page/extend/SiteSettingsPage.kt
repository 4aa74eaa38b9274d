/*
 * Edits per-host browsing settings stored as WebsiteSql rows. init builds a fixed EdListView: row
 * 0 is the UA text, rows 1–8 are boolean toggles, and a final row opens page info. Every toggle
 * writes all nine values back to sql and saves it. loadParams derives a host from the OItem list,
 * loads the row for that host or creates an unsaved one, and copies its values into rows 0–8.
 * init, loadParams and the callback share the same row order, so a row must be moved in all three
 * together.
 */
package cn.obsavan.page.extend

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class SiteSettingsPage(context: Context): HeadDialogView(context, null) {
    /**
     * Stays null until loadParams finds or creates a row; until then the toggle callback saves
     * nothing.
     */
    var sql: WebsiteSql? = null

    val lv = EdListView(context)

    /**
     * list must be non-null; an empty list returns before any view or row is set.
     */
    override fun loadParams(list: ArrayList<OItem>?){
        if(list!!.size == 0) return

        items.addAll(list)

        // A single item gives its v directly. Otherwise the last item whose a is "url", or whose a
        // is empty while v is not, is used, and "" if there is none.
        var url: String? = if(list.size == 1){
            list[0].v
        }else{
            list.filter { it.a == "url" || (it.a.isEmpty() && it.v.isNotEmpty()) }.let {
                it.lastOrNull()?.v ?: ""
            }
        }
        if(url!!.contains("/")){
            url = if(url.isEmpty()){
                null
            }else{
                // The text after "://" is cut at the first "/". If that piece is null, empty or
                // only whitespace, the whole text after "://" is used as the host.
                url.substringAfter("://")
                    .let { after ->
                        val u = after.substringBefore("/")
                        // keep the host part only when it has visible characters
                        if(u != null && u.isNotEmpty() && u.replace(Regex("\\s"), "").replace(Regex(" "), "").length != 0) u
                        else after
                    }
            }
        }else{
            // An address with neither "/" nor "." is rejected with a message, and the page is left
            // without a view or row.
            if(!url!!.contains(".")){
                DialogUtils2.showMessage("地址无效 $url")
                return
            }
        }

        setName(url)
        setView(lv)
        sql = LitePal.where("host=?",url)
            .findFirst(WebsiteSql::class.java)

        if(sql == null){
            // A new row is first written by save() when a toggle fires.
            sql = WebsiteSql()
            sql?.host = url!!
        }

        // An empty ua is shown as 跟随软件设定, and the callback maps that text back to "".
        lv.setValueAt(0,sql!!.ua.ifEmpty {
            "跟随软件设定"
        })
        lv.setValueAt(1,sql!!.pcMode.toString())
        lv.setValueAt(2,sql!!.invisible.toString())
        lv.setValueAt(3,sql!!.noPic.toString())
        lv.setValueAt(4,sql!!.disableJavascript.toString())
        lv.setValueAt(5,sql!!.disableAdblock.toString())
        lv.setValueAt(6,sql!!.disableScriptExtend.toString())
        lv.setValueAt(7,sql!!.disableOpenThirdApp.toString())
        lv.setValueAt(8,sql!!.disAppTouch.toString())
    }

    val items = ArrayList<OItem>()

    init {
        val lv = lv
        // Rows 0–8 are read by index in loadParams and in checkedCallback, so their order here
        // fixes which field each row edits.
        lv.add(EdListItem(10,App.getString2(R.string.标识UA),"跟随软件设定"))
        lv.add(EdListItem(14,App.getString2(R.string.强制电脑模式),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.强制隐私模式),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.强制无图模式),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.禁用全部脚本),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.禁用广告过滤),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.禁止注入脚本),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.禁止唤醒外部应用),"false"))
        lv.add(EdListItem(14,App.getString2(R.string.禁用手势前进后退),"false"))
        lv.add(EdListItem(5,App.getString2(R.string.查看页面信息)))
        lv.nAdapter?.setOnItemClickListener(ItemClickHandler(this, 2))
        // n is the new value and v the row index. After storing the value, all nine fields are
        // rebuilt from the rows, so a single toggle saves the whole row state.
        lv.nAdapter?.checkedCallback = { n, v ->
            lv.getItemAt(v).value = n.toString()
            sql?.run {
                ua = lv.getItemAt(0).value.let {
                    if(it=="跟随软件设定") ""
                    else it
                }
                pcMode = lv.getItemAt(1).value.toBoolean()
                invisible = lv.getItemAt(2).value.toBoolean()
                noPic = lv.getItemAt(3).value.toBoolean()
                disableJavascript = lv.getItemAt(4).value.toBoolean()
                disableAdblock = lv.getItemAt(5).value.toBoolean()
                disableScriptExtend = lv.getItemAt(6).value.toBoolean()
                disableOpenThirdApp = lv.getItemAt(7).value.toBoolean()
                disAppTouch = lv.getItemAt(8).value.toBoolean()
                save()
            }
        }

        setName(App.getString2(R.string.网站设置))
    }
}

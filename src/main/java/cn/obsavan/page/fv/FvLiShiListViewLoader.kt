/*
 * Loads history rows into the owning FvLiShiListView. It queries at most 500 HistorySql records,
 * newest first, optionally filtered by a name or url match and by contentType. Each record becomes
 * an FListItem with an icon chosen by its type, and a date header item is inserted whenever the
 * day text changes. Both itemList and lastDateText belong to the view, and the refresh is posted
 * to the UI thread once the loop ends.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.utils.ViewUtils
import org.litepal.LitePal

internal class FvLiShiListViewLoader(private val this0: FvLiShiListView, private val key:String) : (() -> Unit){

    override fun invoke() {

        val setting = LitePal
            .select("id", "url", "type", "time", "name")
            .order("time desc")
            .limit(500)

        // A contentType of 0 means no type filter, while for example 8 yields "type=8", which is
        // joined with AND to any key filter.
        val sType = if(this0.contentType != 0) "type=${this0.contentType}" else ""
        // A key of "abc" becomes "%abc%", which is bound as a parameter for both name and url so
        // that either column may contain it anywhere.
        val keyLike = "%${key}%"


        if(key.isNotEmpty()){
            if(sType.isEmpty()){
                setting.where("name like ? or url like ?",keyLike,keyLike)
            }else{
                setting.where("(name like ? or url like ?) AND $sType",keyLike,keyLike)
            }
        }else{
            if(sType.isNotEmpty()){
                setting.where(sType)
            }
        }

        val hs = setting.find(HistorySql::class.java)
        for (item in hs) {


            val name = item.name
            val it = FListItem(name)
            it.msg = item.url
            it.id = item.id
            it.url = item.url
            it.t2 = item.type
            it.styleType = 0
            // Types 5, 8, 9 and 15 have their own icons, and every other type falls back to the
            // browser icon.
            it.imgId = when(it.t2){
                5-> R.mipmap.qm
                8-> R.mipmap.shiping
                9-> R.mipmap.yueduqi
                15-> R.mipmap.wenjianjia
                else -> R.mipmap.browser
            }

            // insert a date header whenever the day changes
            val dataTxtNow = ViewUtils.时间戳到文本(item.time,"MM月dd日")
            // Because records arrive newest first, a header is added before the first record of
            // each new day. lastDateText is kept on the view, so no header is repeated for a day
            // it already holds.
            if(dataTxtNow != this0.lastDateText){
                if (dataTxtNow != null) {
                    this0.lastDateText = dataTxtNow
                    val data = FListItem()
                    data.styleType = 1
                    data.name = dataTxtNow
                    this0.itemList.add(data)
                }
            }
            if(it.name!=null){
                // Names longer than 50 characters are cut to their first 50, with "..." appended.
                if(it.name!!.length>50){
                    it.name = it.name!!.substring(0,50)+"..."
                }


            }
            this0.itemList.add(it)
        }
        // The list is filled on the calling thread, and only refreshView is posted through
        // App.runOnUi.
        App.runOnUi { this0.refreshView() }
    }

}

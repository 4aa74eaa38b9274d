/*
 * Maps a switch change at pos to a setting by the row's displayed name. Three rows update both an
 * AppConfigUtils field and ConfStore. The other four write only the ConfStore key that
 * FvSetSearchLoad reads back. A name that matches no branch changes nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetSearchToggle(
    private val listView: EdListView,
) : (Boolean, Int) -> Unit {
    override fun invoke(v1: Boolean, pos: Int) {
        val data = listView.getNameAt(pos)
        // FvSetSearchLoad reads this and the next two rows from AppConfigUtils, so the in-memory
        // field must be set for the change to show.
        if(data == App.getString2(R.string.同时搜索时手势切换)){
            AppConfigUtils.gestureSwitchOnSearch = v1
            ConfStore.putBoolean("同时搜索时手势切换",v1)
        }
        else if(data == App.getString2(R.string.提示搜索剪辑版内容)){
            AppConfigUtils.soSearchTips = v1
            ConfStore.putBoolean("so提示搜索剪辑版内容",v1)
        }
        else if(data == App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.大数据)){
            AppConfigUtils.openSearchTips = v1
            ConfStore.putBoolean("openSearchTips",v1)
        }
        else if(data == App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.书签)){
            // From here on, the keys must equal those FvSetSearchLoad reads with a default of
            // true.
            ConfStore.putBoolean("searchBookmarkRecord",v1)
        }
        else if(data == App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.历史)){
            ConfStore.putBoolean("search2History",v1)
        }
        else if(data == App.getString2(R.string.输入时点击空白位置退出搜索)){
            ConfStore.putBoolean("clickNullContentExitSearch",v1)
        }
        else if(data == App.getString2(R.string.点击补全词直接搜索)){
            ConfStore.putBoolean("clickRecord2Search",v1)
        }
    }
}

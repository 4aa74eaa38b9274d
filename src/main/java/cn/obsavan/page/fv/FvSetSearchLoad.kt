/*
 * Builds the search settings list. The first row shows the engine-list position as a label, and
 * seven boolean rows follow. Their values come from AppConfigUtils fields or from ConfStore keys
 * that default to true. Row names must match the comparisons in FvSetSearchToggle, and a redraw is
 * scheduled at the end.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.SearchSettingsPage
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetSearchLoad(
    private val listView: EdListView,
    private val outer: SearchSettingsPage,
) : () -> Unit {
    override fun invoke() {
        // The shown value is the label at the stored index; for example, index 1 shows the second
        // entry of searchEngineListPosition.
        listView.add(EdListItem(6, App.getString2(R.string.聚搜引擎列表位置),outer.searchEngineListPosition.get(AppConfigUtils.msoListPosition)))

        listView.add(EdListItem(14, App.getString2(R.string.同时搜索时手势切换),AppConfigUtils.gestureSwitchOnSearch.toString()))
        listView.add(EdListItem(14, App.getString2(R.string.提示搜索剪辑版内容),AppConfigUtils.soSearchTips.toString()))

        // Composite "name - name" labels are built the same way in FvSetSearchToggle, so both
        // sides must stay identical.
        listView.add(EdListItem(14, App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.大数据) ,AppConfigUtils.openSearchTips.toString() ))
        // A key that was never saved shows as true.
        listView.add(EdListItem(14, App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.书签) ,ConfStore.getBoolean("searchBookmarkRecord", true).toString() ))
        listView.add(EdListItem(14, App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.历史) ,ConfStore.getBoolean("search2History", true).toString() ))
        listView.add(EdListItem(14, App.getString2(R.string.输入时点击空白位置退出搜索) ,ConfStore.getBoolean("clickNullContentExitSearch", true).toString() ))
        listView.add(EdListItem(14, App.getString2(R.string.点击补全词直接搜索) ,ConfStore.getBoolean("clickRecord2Search", true).toString() ))

        App.withActivity(FvSetSearchRefresh(listView))
    }
}

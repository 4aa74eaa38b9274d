/*
 * Builds the search settings dialog page around an editable list. Item clicks go to
 * MenuClickHandler code 5, and checkbox toggles go to SwitchToggleListener code 1. The list rows
 * are filled by a DispatchLambda run through runOnNormalThread.
 */
package cn.obsavan.page.extend;

import android.content.Context;

import app.task.DispatchLambda;
import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickHandler;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;
import app.ui.edlist.EdListAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import kotlin.collections.CollectionsKt;

public final class SearchSettingsPage extends HeadDialogView {
    @NotNull
    public final List<String> positions;

    public SearchSettingsPage(Context context) {
        super(context, null);

        // Holds two labels, top then bottom, so index 0 means top and index 1 means bottom.
        // getSearchEngineListPosition returns this list.
        positions = CollectionsKt.listOf(new String[]{App.Companion.getString2(R.string.顶部), App.Companion.getString2(R.string.底部)});
        EdListView listView = new EdListView(context);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = listView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new MenuClickHandler(listView, this, 5));
        }
        EdListAdapter edAdapter = listView.getNAdapter();
        if (edAdapter != null) {
            edAdapter.checkedCallback = (kotlin.jvm.functions.Function2) new SwitchToggleListener(listView, 1);
        }
        App.Companion companion = App.Companion;
        setName(companion.getString2(R.string.搜索设置));
        setView(listView);
        // Filling the list is started last, after the handlers, the title and the view are in
        // place.
        companion.runOnNormalThread(new DispatchLambda(listView, this, 25));
    }

    @NotNull
    public final List<String> getSearchEngineListPosition() {
        return positions;
    }
}

/*
 * Dialog page that shows web settings in an EdListView. Item taps go to a ListActionHandler and
 * checkbox changes to a SettingToggleHandler, both bound to the same list. The list is filled by a
 * task handed to App.Companion.runOnNormalThread. webCores holds the two engine choices, and
 * getUaName turns a stored user-agent value into its saved display name.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.callback.ListActionHandler;
import app.ui.edlist.EdListAdapter;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.UaSql;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import kotlin.collections.CollectionsKt;

/**
 * The annotation makes lint require API level 24 at every place this page is created.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public final class WebCoreSettingPage extends HeadDialogView {

    @NotNull
    public final List<String> webCores;

    public WebCoreSettingPage(Context context) {
        super(context, null);
        this.webCores = CollectionsKt.listOf("System", "火狐内核");
        EdListView listView = new EdListView(context);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = listView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ListActionHandler(listView, 2, this, context));
        }
        EdListAdapter nAdapter1 = listView.getNAdapter();
        if (nAdapter1 != null) {
            nAdapter1.checkedCallback = (kotlin.jvm.functions.Function2) new SettingToggleHandler(listView);
        }

        setName("网页设置(修改后刷新页面生效)");
        setView(listView);
        // The title and list view are set before the fill task is handed off, so the task works on
        // a page that is already assembled.
        App.Companion.runOnNormalThread(new androidx.camera.camera2.config.b_2(listView, this, 23));
    }

    @NotNull
    public final List<String> getWebCores() {
        return this.webCores;
    }

    @NotNull
    public final String getUaName(@NotNull String entity) {
        // The first UaSql row whose value equals the argument is used. If there is no row, or its
        // name is null, the localized default label is returned.
        UaSql use = LitePal.where("value=?", entity).findFirst(UaSql.class);
        return use != null && use.getName() != null ? use.getName() : App.Companion.getString2(R.string.默认);
    }
}

/*
 * Builds a user agent settings dialog whose title comes from the general-settings string. A
 * coroutine fills its EdListView, and a click handler that also receives the context and a switch
 * callback are attached to the adapter. names holds the built-in choices, and findNameByValue maps
 * a stored user agent string to its saved name.
 */
package cn.obsavan.page.nv;

import android.content.Context;

import app.browser.ListClickHandler;
import app.ui.edlist.EdListAdapter;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.UaSql;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.HeadDialogView;
import cn.obsavan.page.extend.SwitchToggleListener;
import cn.nr19.u.view.list.list_ed.EdListView;

import java.util.List;


import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import kotlin.collections.CollectionsKt;

public final class UserAgentPage extends HeadDialogView {
    
    /**
     * Only the first name is localized, and only when the page is built; the other two are fixed
     * labels.
     */
    @NotNull
    public final List<String> names = CollectionsKt.listOf(new String[]{
            App.Companion.getString2(R.string.默认),
            "IDM","ADM"});
    
    public UserAgentPage(@NotNull Context context) {
        super(context, null);
        final EdListView edListView = new EdListView(context);
        setName(App.Companion.getString2(R.string.通用设置));
        
        setView(edListView);
        // The list is filled in GlobalScope, so rows can arrive after the constructor returns.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE,kotlin.coroutines.EmptyCoroutineContext.INSTANCE,kotlinx.coroutines.CoroutineStart.DEFAULT,new DefaultUaSetupTask(this,edListView,null));
        
        final com.chad.library.adapter.base.BaseQuickAdapter adapter = edListView.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new ListClickHandler(edListView,2,this,context));
        }
        
        EdListAdapter adapter1 = edListView.getNAdapter();
        if (adapter1 != null) {
            adapter1.checkedCallback = (kotlin.jvm.functions.Function2) new SwitchToggleListener(edListView,2);
        }
    }
    
    @NotNull
    public final List<String> getDs() {
        return names;
    }
    
    @NotNull
    public final String findNameByValue(@NotNull String value) {
        // Matches the value column exactly and takes the first matching record. If nothing
        // matches, or the record has no name, the localized default label is returned.
        UaSql uaSql = LitePal.where("value=?",value)
                .findFirst(UaSql.class);
        if (uaSql != null && uaSql.getName() != null) {
            return uaSql.getName();
        }
        return App.Companion.getString2(R.string.默认);
    }
}

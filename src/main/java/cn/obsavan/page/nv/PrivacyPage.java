/*
 * Builds the security and privacy settings dialog around an EdListView: a coroutine fills its
 * rows, and switch toggles and item clicks are wired through its adapter. It also looks up the
 * display name of the user agent currently in use, and opens a confirm-or-edit dialog for changing
 * the disguise package name.
 */
package cn.obsavan.page.nv;

import android.content.Context;

import androidx.camera.core.z;
import androidx.compose.foundation.layout.v_2;

import app.ui.edlist.EdListAdapter;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.UaSql;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.extend.jian.ActionParams;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.HeadDialogView;
import cn.nr19.u.view.list.list_ed.EdListView;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class PrivacyPage extends HeadDialogView {
    
    public PrivacyPage(@NotNull Context context) {
        super(context, null);
        final EdListView edListView = new EdListView(context);
        
        setName("安全与隐私");
        setView(edListView);
        
        // The task runs in GlobalScope, so rows can arrive after the constructor returns, and the
        // task is not cancelled when the dialog closes.
        BuildersKt.launch(GlobalScope.INSTANCE,EmptyCoroutineContext.INSTANCE,CoroutineStart.DEFAULT,new PrivacySetupTask(this,edListView,null));
        
        EdListAdapter adapter = edListView.getNAdapter();
        // getNAdapter may return null, so each handler is attached only when an adapter exists.
        if (adapter != null) {
            adapter.checkedCallback = (kotlin.jvm.functions.Function2) new v_2(edListView,9);
        }
        
        final com.chad.library.adapter.base.BaseQuickAdapter adapter1 = edListView.getNAdapter();
        if (adapter1 != null) {
            adapter1.setOnItemClickListener(new z(edListView,this,5));
        }
    }
    
    @NotNull
    public final String getCurUaName() {
        // Matches stored user agent records by exact value; if no record matches, or the matching
        // record has no name, the localized default label is returned.
        UaSql uaSql = LitePal.where("value=?",AppData.webViewUa)
                .findFirst(UaSql.class);
        if(uaSql != null && uaSql.getName() != null){
            return uaSql.getName();
        }
        return App.Companion.getString2(R.string.默认);
    }
    
    public final void showDisguisePackageDialog() {
        String title = App.Companion.getString2(R.string.伪装包名更改);
        ActionParams params = new ActionParams(11);
        // The dialog is built against the current activity, with localized confirm and cancel
        // labels.
        App.Companion.withActivity(new ConfirmOrEditAction(null,title,App.Companion.getString2(R.string.确定),App.Companion.getString2(R.string.取消),params,0));
    }
}

/*
 * Builds the display and preference settings dialog around one EdListView, which the other setting
 * callbacks redraw through getListView. The constructor prepares the localized option names that
 * those callbacks and the rows use, starts a coroutine that fills the list, and attaches click and
 * switch handlers. getLayoutName turns a stored theme id into its display name by looking up the
 * extension record in the database.
 */
package cn.obsavan.page.nv;

import android.content.Context;

import app.settings.AppSettings;
import app.ui.DispatchListener;
import app.ui.edlist.EdListAdapter;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.LambdaDispatcher;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.HeadDialogView;
import cn.nr19.u.view.list.list_ed.EdListView;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class UiSetupPage extends HeadDialogView {
    
    
    /**
     * Names for page animation values 0, 1 and 2, in that order; HomeUrlCallback indexes it with
     * the chosen value, so the order must match the stored values.
     */
    @NotNull
    public final String[] pageAnimList;
    /**
     * Four gesture mode names, at indexes 0 to 3.
     */
    @NotNull
    public final String[] touchEnableModeNames;
    /**
     * Three night mode names, at indexes 0 to 2.
     */
    @NotNull
    public final String[] nightModeNames;
    
    @NotNull
    public final EdListView listView;
    
    public UiSetupPage(@NotNull Context context) {
        super(context, null);
        String[] strArr = new String[3];
        strArr[0] = App.Companion.getString2(R.string.平滑);
        strArr[1] = App.Companion.getString2(R.string.翻页);
        strArr[2] = App.Companion.getString2(R.string.无动画);
        this.pageAnimList = strArr;
        String[] strArr2 = new String[4];
        strArr2[0] = App.Companion.getString2(R.string.智能识别);
        strArr2[1] = App.Companion.getString2(R.string.反半屏);
        strArr2[2] = App.Companion.getString2(R.string.边缘);
        strArr2[3] = App.Companion.getString2(R.string.关闭手势);
        this.touchEnableModeNames = strArr2;
        String[] strArr3 = new String[3];
        strArr3[0] = App.Companion.getString2(R.string.跟随系统);
        strArr3[1] = App.Companion.getString2(R.string.暗色);
        strArr3[2] = App.Companion.getString2(R.string.亮色);
        this.nightModeNames = strArr3;
        // The list is created before setView and the loading task, because both use it.
        this.listView = new EdListView(context);
        
        setName(App.Companion.getString2(R.string.显示与偏好));
        setView(listView);
        // The list is filled in GlobalScope, so rows can appear after construction; the task holds
        // a reference to this page.
        BuildersKt.launch(GlobalScope.INSTANCE,EmptyCoroutineContext.INSTANCE,CoroutineStart.DEFAULT,new UiSetupTask(this,null));
        
        final com.chad.library.adapter.base.BaseQuickAdapter adapter = this.listView.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new DispatchListener(this,15));
        }
        
        // The same adapter, read as an EdListAdapter, gets the switch callback.
        EdListAdapter edListAdapter = this.listView.getNAdapter();
        if(edListAdapter != null) {
            edListAdapter.checkedCallback = (kotlin.jvm.functions.Function2) new LambdaDispatcher(this, 9);
        }
    }
    
    // Ids -1 and 0 stand for the single-column layout; an id whose record is gone resets the theme
    public static String getLayoutName(int id) {
        String layoutName;
        if (id == -1 || id == 0) {
            layoutName = App.Companion.getString2(R.string.单栏);
        } else {
            // LitePal.find returns null when no row has this id.
            KuoZhanSql kuoZhanSql = LitePal.find(KuoZhanSql.class, id);
            if (kuoZhanSql == null) {
                // The stored theme is reset to -1 so later lookups take the single-column case
                // directly; the recursive call then returns that label. For example, id 7 with no
                // record yields the single-column name.
                AppSettings.setTheme(-1);
                layoutName = getLayoutName(-1);
            } else {
                layoutName = kuoZhanSql.getName();
            }
        }
        return layoutName;
    }
    @NotNull
    public final EdListView getListView() {
        return listView;
    }
    
    @NotNull
    public final String[] getNightModeS() {
        return nightModeNames;
    }
    
    @NotNull
    public final String[] getPageAnimList() {
        return pageAnimList;
    }
    
    @NotNull
    public final String[] getTouchEnableModeNameList() {
        return touchEnableModeNames;
    }
}

/*
 * A HeadDialogView that hosts an EdListView of settings, with label arrays of three, four and
 * three strings for page animation, touch modes and night mode. The constructor fills the arrays,
 * attaches the adapter's click and check callbacks, sets the title and content, and finally hands
 * this view to BackgroundAction on a normal thread. getExtendName turns a stored extension id into
 * a display name from the KuoZhanSql table.
 */
package cn.obsavan.page.extend;

import android.content.Context;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;
import app.ui.edlist.EdListAdapter;
import app.settings.AppSettings;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class ReaderSettingsView extends HeadDialogView {

    @NotNull
    public final EdListView listView;

    @NotNull
    public final String[] nightModeS;

    @NotNull
    public final String[] pageAnimList;

    @NotNull
    public final String[] touchEnableModeNameList;

    public ReaderSettingsView(@NotNull Context mContext) {
        super(mContext, null);
        App.Companion companion = App.Companion;
        String[] strArr = new String[3];
        strArr[0] = companion.getString2(R.string.平滑);
        strArr[1] = companion.getString2(R.string.翻页);
        strArr[2] = companion.getString2(R.string.无动画);
        this.pageAnimList = strArr;
        String[] strArr2 = new String[4];
        strArr2[0] = companion.getString2(R.string.智能识别);
        strArr2[1] = companion.getString2(R.string.反半屏);
        strArr2[2] = companion.getString2(R.string.边缘);
        strArr2[3] = companion.getString2(R.string.关闭手势);
        this.touchEnableModeNameList = strArr2;
        String[] strArr3 = new String[3];
        strArr3[0] = companion.getString2(R.string.跟随系统);
        strArr3[1] = companion.getString2(R.string.暗色);
        strArr3[2] = companion.getString2(R.string.亮色);
        this.nightModeS = strArr3;
        EdListView edListView = new EdListView(mContext);
        this.listView = edListView;
        // Each adapter hook is set only if the list already has an adapter, and both the click
        // listener and the check callback receive this view.
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = edListView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new BookmarkAdapterListener(this, 6));
        }
        EdListAdapter nAdapter2 = edListView.getNAdapter();
        if (nAdapter2 != null) {
            nAdapter2.checkedCallback = new androidx.compose.runtime.snapshots.f(this, 11);
        }
        setName(companion.getString2(R.string.个性化设置));
        setView(edListView);
        // BackgroundAction receives this view, so it is started last, after every field and the
        // list content are set.
        companion.runOnNormalThread(new BackgroundAction(this, 6));
    }

    @NotNull
    public final EdListView getListView() {
        return this.listView;
    }

    @NotNull
    public final String[] getNightModeS() {
        return this.nightModeS;
    }

    @NotNull
    public final String[] getPageAnimList() {
        return this.pageAnimList;
    }

    @NotNull
    public final String[] getTouchEnableModeNameList() {
        return this.touchEnableModeNameList;
    }

    // Falls back to the single-column name and resets the stored id when the extension is gone
    public static String getExtendName(int id) {
        // Ids -1 and 0 skip the database lookup entirely.
        if (id == -1 || id == 0) {
            return App.Companion.getString2(R.string.单栏);
        }
        KuoZhanSql kuoZhanSql = LitePal.find(KuoZhanSql.class, id);
        if (kuoZhanSql != null) {
            return kuoZhanSql.getName();
        }
        // After the theme is reset to -1, the recursive call takes the first branch, so it goes at
        // most one level deep. For example, a deleted id 7 clears the setting and returns the 单栏
        // string.
        AppSettings.setTheme(-1);
        return getExtendName(-1);
    }
}

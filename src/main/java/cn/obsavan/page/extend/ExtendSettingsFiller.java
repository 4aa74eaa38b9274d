/*
 * Adds or updates rows of an EdListView when invoked. Mode 0 adds two toggle rows whose values
 * come from the "config_extend" shared preferences (default true). It then adds rows for the
 * script and plugin features and asks the activity to refresh the list through
 * ListRefreshCallback. Mode 1 sets the web core row to the Firefox label or to "WebView".
 */
package cn.obsavan.page.extend;

import android.content.Context;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.WebScriptCache;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.nv.UserAgentPage;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import app.settings.AppSettings;

import java.util.Iterator;

/**
 * The mode comes from the constructor used. The ExtendSettingsView one fills the extension
 * settings, and the UserAgentPage one updates the web core row.
 */
public final class ExtendSettingsFiller implements Function0 {
    /**
     * Fixed by the chosen constructor to 0 or 1; no other value can occur.
     */
    public final int mode;
    public final EdListView listView;

    /** Mode 0 for the extension settings page (PageFactory "set-extend"). */
    public ExtendSettingsFiller(EdListView edListView, ExtendSettingsView activityResultHandler) {
        this.mode = 0;
        this.listView = edListView;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        EdListView edListView = this.listView;
        switch (mode) {
            case 0:
                Iterator it = CollectionsKt.listOf("展示最近使用", "展示最近安装").iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    boolean enabled = true;
                    try {
                        // If reading the key throws, for example because it holds a non-boolean
                        // value, the key is removed and the row shows the default true.
                        enabled = App.Companion.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).getBoolean(key, true);
                    } catch (Exception e) {
                        App.Companion.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit().remove(key).apply();
                    }
                    // Row values are strings, so each toggle is stored as "true" or "false".
                    edListView.add(new EdListItem(14, key, String.valueOf(enabled), null));
                }
                App.Companion companion = App.Companion;
                // The script row reflects WebScriptCache.loaded, the current load state, rather
                // than a stored preference.
                edListView.add(new EdListItem(14, companion.getString2(R.string.启用脚本功能), String.valueOf(WebScriptCache.loaded), null));
                edListView.add(new EdListItem(14, companion.getString2(R.string.启用插件功能), String.valueOf(AppSettings.pluginExtendEnabled), null));
                companion.withActivity(new ListRefreshCallback(edListView, 0));
                return Unit.INSTANCE;
            default:
                App.Companion companion2 = App.Companion;
                String string2 = companion2.getString2(R.string.网页内核);
                // setValueByName finds the row by its displayed name, so this only has an effect
                // if the list already holds a row named with the same localized string.
                edListView.setValueByName(string2, AppSettings.isUsingFirefox() ? companion2.getString2(R.string.内核_火狐) : "WebView");
                return Unit.INSTANCE;
        }
    }

    /**
     * Mode 1 for UserAgentPage; only the list is kept.
     */
    public ExtendSettingsFiller(UserAgentPage userAgentPage, EdListView edListView) {
        this.mode = 1;
        this.listView = edListView;
    }
}

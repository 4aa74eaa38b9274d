/*
 * Runs a click action that needs no captured state, chosen by kind. Kinds 0 and 1 notify the web
 * page only while the clickNullContentExitSearch setting is true, which it is by default. Kind 2
 * opens an in-app route, and kind 4 asks for a backup name with a time-stamped default. Any kind
 * above 4, or below 0, calls MultiActionFunction kind 21 on the web page.
 */
package app.browser;

import android.view.View;

import androidx.camera.camera2.impl.w_2;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.MultiActionFunction;
import cn.obsavan.extend.studio.mk._theme.nav.QvNav;
import cn.obsavan.factory.BackupManager;
import cn.obsavan.mbrowser.R;

import app.files.CommonUtils;
import app.settings.SetupPrefs;
import app.ui.SwitchConsumer;

/**
 * Click listener that captures no values and runs one of several actions,
 * chosen by {@link #kind}.
 */
public final class SimpleClickListener implements View.OnClickListener {

    public final int kind;

    public SimpleClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
        case 0:
            if (SetupPrefs.getSetupBoolean("clickNullContentExitSearch", true))
                App.Companion.withWebPage((kotlin.jvm.functions.Function1) new CallbackDispatcher(1));
            break;
        case 1:
            if (SetupPrefs.getSetupBoolean("clickNullContentExitSearch", true))
                App.Companion.withWebPage(new w_2(23));
            break;
        case 2:
            // Opens the search settings through UrlRouter's in-app route.
            app.action2.UrlRouter.INSTANCE.openInApp(":搜索设置");
            break;
        case 3:
            // kind 3: nothing constructs it; QvNav.onSearchEntryClick isn't in the tree
            break;
        case 4: {
            BackupManager man = new BackupManager();
            // The default name is liulanqi followed by the current time formatted as
            // yyyy-MM-dd_HHmmss, so default names sort by creation time.
            String defval = "liulanqi" + CommonUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss");
            // The entered name is handled by SwitchConsumer kind 11, which holds the new
            // BackupManager.
            DialogUtils2.showInputDialog(App.Companion.getString2(R.string.创建备份), App.Companion.getString2(R.string.名称), defval, 1, new SwitchConsumer(man, 11));
        } break;
        default:
            App.Companion.withWebPage(new MultiActionFunction(21));
            break;
        }
    }
}

/*
 * Runs a WebDAV bookmark upload in two steps. Mode 0 schedules a mode-1 action for the same page
 * through App.Companion.globalScope. Any other mode posts CallbackDispatcher code 7 to the
 * activity, calls uploadBookmarks(true), and then posts ActionInvoker code 19.
 */
package cn.obsavan.page.extend;

import app.files.WebDavBookmarkSync;
import app.ui.ActionInvoker;
import app.ui.CallbackDispatcher;
import cn.obsavan.apps.App;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsAction implements Function0 {
    public final int mode;
    public final WebDavBookmarkSync page;

    public SettingsAction(WebDavBookmarkSync page, int i) {
        this.mode = i;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        Unit result;
        switch (this.mode) {
            case 0:
                // Mode 0 does no upload itself. It only hands a mode-1 copy for the same page to
                // globalScope.
                SettingsAction settingsAction = new SettingsAction(page, 1);
                App.Companion.globalScope(settingsAction);
                result = Unit.INSTANCE;
                break;
            default:
                String[] noArgs = new String[0];
                App.Companion companion2 = App.Companion;
                companion2.withActivity(new CallbackDispatcher(noArgs, 7));
                page.uploadBookmarks(true);
                companion2.withActivity(new ActionInvoker(19));
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}

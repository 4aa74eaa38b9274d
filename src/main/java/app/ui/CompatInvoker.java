/*
 * Maps an integer kind, fixed at construction, to a one-argument action on the value passed to
 * invoke. Every kind returns Unit.INSTANCE, and the argument's expected type changes with the
 * kind.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.factory.VersionFactory;
import cn.obsavan.mbrowser.R;
import app.fragment2.BaseTabFragment;
import app.action2.UrlRouter;
import functions.ValueCallback2;

import java.util.HashMap;

import kotlin.Unit;

// Shared one-argument callback; kind selects which action runs on the argument.
public final class CompatInvoker implements ValueCallback2 {
    public final int kind;

    public CompatInvoker(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // Saves the string as the WebView user agent, then runs ActionInvoker kind 0 through
            // withActivity, which reloads the current fragment's tab manager when it has one.
            case 0: String str = (String) obj; str.getClass(); String webViewCoreUa = AppData.webViewCoreUa; AppData.setWebViewUa(str); App.Companion companion = App.Companion; app.ui.ActionInvoker action = new app.ui.ActionInvoker(0); companion.getClass(); companion.withActivity(new WrappedCallbackFunction(action, 2)); return Unit.INSTANCE;
            // Kinds 1 to 26 were Compose and camera library lambdas calling members no release has; they
            // are mended out.
            // Same action as ActionInvoker kind 21.
            case 27: BaseTabFragment fragment = (BaseTabFragment) obj; fragment.getClass(); fragment.onShow(); return Unit.INSTANCE;
            // The Integer is only null-checked. The action runs an update check with true, then
            // opens the app_url string resource inside the app.
            case 28: ((Integer) obj).getClass(); new VersionFactory().checkUpdate(true); HashMap<String, Boolean> tempFiles = UrlRouter.tempFiles; UrlRouter.openInApp(App.Companion.getString2(R.string.app_url)); return Unit.INSTANCE;
            // Every kind not matched above expects an AppCompatActivity and shows the same fixed
            // message.
            default: ((AppCompatActivity) obj).getClass(); DialogUtils2.showMessage("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"); return Unit.INSTANCE;
        }
    }
}
